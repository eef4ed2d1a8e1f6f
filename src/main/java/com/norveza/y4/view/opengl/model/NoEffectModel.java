package com.norveza.y4.view.opengl.model;

/**
 * Page turning without an effect: the page is drawn in place and the new one replaces it once
 * the edge has crossed the view.
 */
public class NoEffectModel extends PageModel {
}
