package com.norveza.android.utils.event;

/**
 * A plain event whose arrival alone tells subscribers that user data changed.
 */
public class EventMessage {
}
