package com.norveza.model.bean;

/** The words an author adds under a chapter, as the author-words URL returns them. */
public class AuthorWordsBean {
    private String authorWords;

    public String getAuthorWords() {
        return authorWords;
    }
}
