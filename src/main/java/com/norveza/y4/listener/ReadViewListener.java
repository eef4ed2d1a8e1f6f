package com.norveza.y4.listener;

import android.content.Context;
import android.view.ViewGroup;

import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.view.CatalogView;
import com.norveza.y4.view.ReadViewCallback;
import com.norveza.y4.view.SettingView;

/**
 * Builds the reader's panels: the catalog, the settings menu and the voice plug-in install view.
 */
public interface ReadViewListener {

    CatalogView getCatalogView(ViewGroup parent, Y4BookInfo bookInfo);

    SettingView getSettingView(ViewGroup parent, Y4BookInfo bookInfo);

    ReadViewCallback getVoiceInstallView(Context context, String backImgUrl);
}
