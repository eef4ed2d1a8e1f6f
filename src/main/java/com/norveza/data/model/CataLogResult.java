package com.norveza.data.model;

import com.norveza.database.model.BookCataLog;

import java.util.List;

/**
 * A paid catalogue as loaded for the classic reader.
 */
public class CataLogResult {
    private List<BookCataLog> cataLogList;

    public CataLogResult(List<BookCataLog> cataLogList) {
        this.cataLogList = cataLogList;
    }

    public List<BookCataLog> getCataLogList() {
        return cataLogList;
    }
}
