package com.norveza.y4.comics.reader;

import com.norveza.y4.comics.data.ComicBuyData;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * The reader engine of comics: a reader engine whose pages are pictures, and that feeds the
 * purchase page of its paid chapters.
 */
public interface ComicReaderEngine extends ReaderEngine, ComicBuyData {

    /** Keeps the list's bottom margin at the given chapter while it reloads. */
    void setMarginBottom(int chapterIndex);
}
