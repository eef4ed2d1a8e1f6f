/*
 * Mutable holder of a page's name, category, start/end times and enabled flag.
 */
package com.norveza.base.statistics.event;

public class PageEvent {

    public String name;

    public long startTime;

    public long endTime;

    public boolean enabled = true;
    
    public String category;
}
