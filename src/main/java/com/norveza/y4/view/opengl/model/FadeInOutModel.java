package com.norveza.y4.view.opengl.model;

/**
 * Fade page turning: the page stays in place while the edge position tells how far the new page
 * has faded in.
 */
public class FadeInOutModel extends PageModel {
}
