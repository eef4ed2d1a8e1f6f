package com.norveza.model;

/** Posted when the shelf's update check has stored new states (updated, ended) of books. */
public class BookStateEvent {
}
