package com.norveza.model;

/** Posted when a book's purchase or privilege state was refreshed from the server. */
public class BookStateEvent {
}
