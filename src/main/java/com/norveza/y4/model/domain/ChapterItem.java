package com.norveza.y4.model.domain;

/**
 * An image of a chapter to fetch: where it is served, its place in the chapter, its size, and
 * the local file it is saved to.
 */
public class ChapterItem {

    public String bookId;
    public String downloadUrl;
    public String innerPath;
    public String localPath;
    public int byteSize;
}
