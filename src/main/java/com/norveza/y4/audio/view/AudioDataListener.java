/*
 * Declares callbacks that hand over an updated catalog list and ask for the loading view to be
 * dismissed.
 */
package com.norveza.y4.audio.view;

import com.norveza.y4.model.domain.Y4CatalogInfo;

import java.util.List;

public interface AudioDataListener {

    /**
     * catalogInfoList is updated.
     */
    void setCatalogList(final List<Y4CatalogInfo> infoList);

    /**
     * Dismiss loading view.
     */
    void dismissLoadingView();
}
