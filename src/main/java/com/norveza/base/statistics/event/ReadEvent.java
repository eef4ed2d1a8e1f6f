/*
 * Mutable holder of an event id, start/end times and an enabled flag, true by default.
 */
package com.norveza.base.statistics.event;

/**
 * 阅读事件
 */
public class ReadEvent {

    public String eventId;

    public long startTime;

    public long endTime;

    public boolean enabled = true;
}
