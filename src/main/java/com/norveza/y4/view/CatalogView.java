package com.norveza.y4.view;

import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReaderPresenter;

import java.util.List;

/**
 * The reader's catalog panel as the reading screen drives it: show and hide, the download bar and
 * the catalog's changes while chapters are found or downloaded.
 */
public interface CatalogView {

    void setReaderPresenter(ReaderPresenter presenter);

    void setReadPayActListener(ReadPageListener listener);

    void showCatalog();

    void hide();

    boolean isShown();

    CatalogBottomBarStatus getCatalogBottomBarStatus();

    void setCatalogBottomBarStatus(CatalogBottomBarStatus status);

    void onBookDownloading(int state, float progress);

    void onNewChapterDownloading(int state, float progress);

    void onCatalogListChanged();

    /** Shows the catalog's state again after a purchase or a whole-book download. */
    void refreshCatalog(boolean afterDownload);

    void onLocalBookCatalogBreaking(List<Y4CatalogInfo> catalogInfos);

    void onChapterBreaking(int oid);

    void onChapterBreakEnd();
}
