package com.norveza.y4.listener;

import android.app.Activity;

import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * Told when the reader comes to the front and when it leaves, for the reading statistics.
 */
public interface ReadStatisticsListener {

    void onResume(Activity activity, Y4BookInfo y4BookInfo, String userId, String from);

    void onPause(Activity activity, Y4BookInfo y4BookInfo, String userId, String from);
}
