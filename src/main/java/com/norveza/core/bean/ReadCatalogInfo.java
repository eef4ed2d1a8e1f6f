package com.norveza.core.bean;

/**
 * A chapter picked from a catalog for reading, with the book's hide states.
 */
public class ReadCatalogInfo {
    public BookCatalogBean chapter;
    public String hide;
    public int readHideState;
}
