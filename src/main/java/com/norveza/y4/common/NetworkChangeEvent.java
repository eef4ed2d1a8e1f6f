package com.norveza.y4.common;

/**
 * Posted on the event bus whenever the device's network connection changes.
 */
public class NetworkChangeEvent {
}
