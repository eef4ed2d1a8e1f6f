/*
 * Receives what the user does on the pay and download parts of a page. Each pay-button handler
 * gets the settings snapshot, the book, the chapter and an int buttonType. onBuyButtonClick also
 * gets the page's DrawType, and onSecondButtonClick gets a drawResult string in its place. Month,
 * bargain-count and turn-stop calls work by chapter id alone.
 */
package com.norveza.y4.listener;

import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * The reader screen's answers to the buttons drawn on pay pages and to the download and month
 * menus.
 */
public interface ReadPageListener {

    void onInit(Y4BookInfo bookInfo);

    void onBuyButtonClick(Constant.DrawType drawType, ReadSettings.SettingsData settings, Y4BookInfo bookInfo,
            Y4ChapterInfo chapterInfo, int buttonType);

    void onSecondButtonClick(ReadSettings.SettingsData settings, String drawResult, Y4BookInfo bookInfo,
            Y4ChapterInfo chapterInfo, int buttonType);

    void onDownLoadAllBtnClick(ReadSettings.SettingsData settings, Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo);

    void onBatchDownloadButtonClick(ReadSettings.SettingsData settings, Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo);

    void onMonthClick(String cid, boolean isStop);

    int getCurChapterBatchBarginCount(String cid);

    void onJumpToCover(String bookName);

    boolean onBackClick();

    void onPageTurnStoped(String cid);

    void resetBookPayType(Y4BookInfo bookInfo);
}
