/*
 * Chooses the reading-data handler and the purchase or display handler for a book, using its sub
 * type and type. create() checks the sub type first and falls back to the type only when the sub
 * type is not 2, 3 or 4. createDisplayHandler() looks at the type alone. Both return null for a
 * null book or an unmatched value.
 */
package com.norveza.y4.source;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.reader.ReadCoreImpl;
import com.norveza.core.reading.OnReadingListener;
import com.norveza.developer.QaConfigLoader;
import com.norveza.y4.audio.AudioCatalogDataSource;
import com.norveza.y4.comics.ComicsBookHandler;
import com.norveza.y4.model.domain.Y4BookInfo;

public class BookSourceHandlerFactory {
    private static final String TAG = "BookSourceHandlerFactory";

    public static SourceDataHandler create(Y4BookInfo bookInfo, OnReadingListener mOnReadingListener) {
        SourceDataHandler handler = null;
        if (bookInfo != null) {
            int type = bookInfo.getBookType();
            int sub = bookInfo.getBookSubType();
            // The sub type takes precedence over the type: a book with sub type 4 gets
            // AudioCatalogDataSource whatever its type is.
            if (sub == 2) {
                handler = new ComicsBookHandler(bookInfo, mOnReadingListener);
            } else if (sub == 3) {
                handler = new EpubSourceDataHandler(bookInfo, mOnReadingListener);
            } else if (sub == 4) {
                handler = new AudioCatalogDataSource(bookInfo, mOnReadingListener);
                // When the listener is a ReadCoreImpl, it is also flagged with setAudio(true)
                // before the handler is returned.
                if (mOnReadingListener instanceof ReadCoreImpl) {
                    ((ReadCoreImpl) mOnReadingListener).setAudio(true);
                }
            } else {
                switch (type) {
                    case 1:
                    // Types 1 and 8 share the chapter handler; type 10 is the value
                    // BookSourceUtils.getBookTypeForChannel returns for "migu".
                    case 8:
                        handler = new ChapterSourceHandler(bookInfo, mOnReadingListener);
                        break;
                    case 10:
                        handler = new MiguBookHandler(bookInfo, mOnReadingListener);
                        break;
                    default:
                        // Unknown types leave the handler null and are logged only when
                        // QaConfigLoader.DEBUG is set.
                        if (QaConfigLoader.DEBUG) {
                            LogUtils.debug(TAG, "type:" + type);
                        }
                        break;
                }
            }
        }
        return handler;
    }

    public static ReadBuyHandler createDisplayHandler(Y4BookInfo bookInfo) {
        ReadBuyHandler handler = null;
        if (bookInfo != null) {
            int type = bookInfo.getBookType();
            switch (type) {
                case 1:
                case 8:
                    handler = new TextDisplayHandler();
                    break;
                case 10:
                    handler = new MiguSourcePayHandler(bookInfo);
                    break;
                default:
                    if (QaConfigLoader.DEBUG) {
                        LogUtils.debug(TAG, "type:" + type);
                    }
                    break;
            }
        }
        return handler;
    }
}
