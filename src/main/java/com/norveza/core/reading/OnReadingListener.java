package com.norveza.core.reading;

import com.norveza.core.catalog.CatalogSyncer;
import com.norveza.core.provider.ChapterProvider;

/**
 * What the reading core offers the chapter sources that BookSourceHandlerFactory creates.
 */
public interface OnReadingListener extends ChapterProvider, CatalogSyncer {
}
