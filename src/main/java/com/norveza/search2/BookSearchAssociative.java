package com.norveza.search2;

import java.util.List;

/** The suggest server's answer: status "1" and the suggested words for the typed keyword. */
public class BookSearchAssociative {

    public String status;

    public List<String> data;
}
