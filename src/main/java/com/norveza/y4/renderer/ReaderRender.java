package com.norveza.y4.renderer;

public class ReaderRender {
}
