package com.norveza.events;

/**
 * Posted on the event bus when a book's catalog has been saved anew.
 */
public class CatalogUpdateEvent {
}
