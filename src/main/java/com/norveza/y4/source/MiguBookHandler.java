package com.norveza.y4.source;

import com.norveza.core.provider.ChapterProvider;
import com.norveza.core.reader.ReadCoreImpl;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * The chapter source of Migu books (type 10): their catalog and chapters are kept like the app's
 * own online books, from Migu through the reading core; buying them goes through
 * {@link MiguSourcePayHandler}.
 */
public class MiguBookHandler extends ChapterSourceHandler {

    public MiguBookHandler(Y4BookInfo bookInfo, ChapterProvider chapterProvider) {
        super(bookInfo, chapterProvider);
        if (chapterProvider instanceof ReadCoreImpl) {
            ((ReadCoreImpl) chapterProvider).setMiguBookId(bookInfo.getBookExternalId());
        }
    }
}
