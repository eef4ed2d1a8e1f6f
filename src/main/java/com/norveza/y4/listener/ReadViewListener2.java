package com.norveza.y4.listener;

/**
 * Told by the reading engine what happens on its view.
 */
public interface ReadViewListener2 {
}
