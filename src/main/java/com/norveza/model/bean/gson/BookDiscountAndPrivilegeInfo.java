package com.norveza.model.bean.gson;

import java.util.List;

/**
 * The privilege server's answer: one entry a book.
 */
public class BookDiscountAndPrivilegeInfo {

    private List<BookDiscountAndPrivilegeData> data;

    public List<BookDiscountAndPrivilegeData> getData() {
        return data;
    }
}
