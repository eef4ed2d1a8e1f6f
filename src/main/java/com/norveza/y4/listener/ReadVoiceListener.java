/*
 * Extends ReadCloseListener, so any implementation can also be told to finish the screen. Most
 * methods are void commands or events. The few that return values are the state queries
 * (auto-scroll, auto-stop, voice open, animation end), the three speed controls that return an
 * int, the permission check that takes a Runnable, and getReadViewManager, which hands back the
 * page view as a plain View.
 */
package com.norveza.y4.listener;

import android.view.View;

import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.service.MoreReadSettingData;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.util.List;

/**
 * What the reader presenter and the menu ask of the reading screen: panels, settings, automatic
 * turning, read-aloud and the page view.
 */
public interface ReadVoiceListener extends ReadCloseListener {

    void onBookFormatError(Y4BookInfo y4BookInfo);

    void getChapterInfo();

    void onJumpCatalogView();

    void showToast(String msg);

    void changeSetting(MoreReadSettingData d);

    void startAutoTurningPage(boolean fromSetting);

    boolean chekcSettingPermission(Runnable runnable);

    void stopAutoTurningPage();

    void setAutoMode(AutoPageTurningMode modeIndex, boolean restoreAutoRead);

    boolean isAutoScroll();

    int reduceSpeed();

    int gainSpeed();

    int getCurSpeed();

    void setAutoScrollOffset(int offset);

    boolean isAutoStop();

    void onJumpBatchDownloadPage();

    void onMenuTopShowStateChanged(boolean isShow);

    void resetFullScreenAttr();

    void onCatalogViewOpen();

    void onCatalogViewClose();

    void onBack();

    /**
     * Same signature as ReadCatalogListener.isVoiceOpen, so a class implementing both answers both
     * with one method.
     */
    boolean isVoiceOpen();

    void openVoiceModeView();

    void closeVoiceModeView();

    void showDownloadVoiceDialog(String voiceType);

    void onVoiceReadFinish();

    void onVoicePlayCurrentPage();

    void onVoiceRefreshCurrentPage();

    View getReadViewManager();

    void onVoicePlugUninstall();

    /** The speakers that the voice service offers, for the voice panel. */
    void setSpeechItems(List<VoiceSpeechItem> speechItems);

    void onRefreshPagePlayButtonState();

    void requestRender();

    void changeTurnPageMode(PageTurningMode mode);

    boolean isAnimationEnd();

    void onTimeRun(int progress, int currentTime);
}
