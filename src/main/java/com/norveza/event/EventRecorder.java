package com.norveza.event;

import android.content.Context;

import com.norveza.statistics.PageStatistics;

/** Records a screen's event in the page statistics. */
public class EventRecorder {

    public static void record(Context context, String eventId) {
        PageStatistics.onEvent(context, eventId);
    }
}
