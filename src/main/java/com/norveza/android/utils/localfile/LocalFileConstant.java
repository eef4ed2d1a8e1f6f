package com.norveza.android.utils.localfile;

/**
 * Constants of the local-file import.
 */
public class LocalFileConstant {

    /** The kinds of entry the import lists: folders, books and archives. */
    public enum FileType {
        DIR, TXT, EPUB, UMD, ZIP, RAR, OTHER
    }
}
