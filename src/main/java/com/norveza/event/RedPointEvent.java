package com.norveza.event;

/**
 * Posted when a red point (a new-item mark) should be shown again.
 */
public class RedPointEvent {
}
