package com.norveza.y4.common.contants;

/**
 * Why a book could not be opened; the ordinal is handed back to the shelf, the code carries the
 * engine's status where there is one.
 */
public enum BookErrorType {
    TYPE_BOOKOPEN_ERROR,
    TYPE_BOOK_NOTEXISTS,
    TYPE_BOOKFORMAT_ERROR,
    TYPE_BOOKCONTENT_EMPTY,
    TYPE_SDKINIT_ERROR;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
