/*
 * Declares what the reader's settings menu must offer: attaching to a parent, showing and hiding,
 * the visibility of each panel, voice and auto-scroll controls, guides and layout values. It holds
 * no state or logic of its own; callers set the presenter and listeners through it and read panel
 * states back.
 */
package com.norveza.y4.view;

import android.view.View;
import android.view.ViewGroup;

import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.util.List;

/**
 * The reader's settings menu: the top and bottom bars with the font, page, voice and auto-scroll
 * panels.
 */
public interface SettingView {

    /** What the top bar shows. */
    enum TopType {
        TOP_TITLE,
        TOP_SOURCE_URL
    }

    /**
     * Called back when the menu closes.
     */
    interface OnCloseListener {
        void onClose();
    }

    void attachTo(ViewGroup parent);

    View getView();

    void setReaderPresenter(ReaderPresenter readerPresenter);

    void setReadPayActListener(ReadPageListener readPayActListener);

    void setOnCloseListener(OnCloseListener listener);

    void show();

    void hide();

    void hideSettings();

    boolean isShown();

    boolean isMenuTopShown();

    boolean isFontPanelShowing();

    void setFontPanelVisible(boolean visible);

    boolean isPagePanelShowing();

    void setPagePanelVisible(boolean visible);

    boolean isVoicePanelShowing();

    void setVoicePanelVisible(boolean visible);

    void showVoicePanel();

    void applyVoiceParams(String voiceType);

    boolean isAutoScrollPanelShowing();

    void showAutoScrollMenu();

    void setAutoScrollSpeed(int speed);

    void setCatalogBottomBarStatus(CatalogBottomBarStatus status);

    void onTimeRun(int min, int second);

    void onRefreshPagePlayButtonState();

    void onSettingViewStatusChanged();

    void refreshBrightness();

    void refreshTopView();

    boolean isBottomMenuShown();

    void onKeepTimeSelected(boolean keepTimeSelected);

    boolean isKeepTimeSelected();

    void showSkinGuide(boolean isShow);

    boolean isSkinGuideShowing();

    void updateMonthTicketGuide(boolean isShow);

    boolean isMonthTicketGuideShowing();

    void setSpeechItems(List<VoiceSpeechItem> speechItems);

    /**
     * The chapter id, begin position and offset all arrive as strings.
     */
    void onJumpToPosition(String chapterId, String beginPos, String offSet);

    void updateStatusBar(boolean visibility);

    void setTopMargin(int topMargin);

    void onDestroy();
}
