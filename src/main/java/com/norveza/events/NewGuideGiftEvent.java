package com.norveza.events;

/**
 * Posted when the newcomer's gift has been taken, so that open pages learn the result.
 */
public class NewGuideGiftEvent {
}
