package com.norveza.interfaces;

/**
 * What a category page (SortFragment) hands its swipes to; its GestureListener takes a horizontal
 * fling only while one is set.
 */
public interface SortListener {
}
