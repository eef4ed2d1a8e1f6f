package com.norveza.data.model;

/**
 * Held by the cover page; it reads no member of it.
 */
public class BookDetail {
}
