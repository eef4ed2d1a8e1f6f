package com.norveza.event;

/** Posted when a book's description and title-page intro were updated in the book table. */
public class ChapterUpdateEvent {
}
