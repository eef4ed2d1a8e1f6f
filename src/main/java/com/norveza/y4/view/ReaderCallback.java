/*
 * Presenters read settings and report download status and progress through it.
 */
package com.norveza.y4.view;

import com.norveza.y4.model.domain.ReadSettings;

public interface ReaderCallback {

    ReadSettings.SettingsData getSettingsData();

    void onBookDownloading(int status, float progress);

}
