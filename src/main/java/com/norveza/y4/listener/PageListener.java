package com.norveza.y4.listener;

import com.norveza.y4.model.domain.ComicPage;

/**
 * Told which comic page the reader now shows.
 */
public interface PageListener {

    void onPageChanged(ComicPage page);
}
