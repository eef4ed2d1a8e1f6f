/*
 * Holds a book name, which is exposed through a getter and has no setter.
 */
package com.norveza.search2;

public class SearchBookInfo {
    private String bookname;

    public String getBookName() {
        return bookname;
    }

}
