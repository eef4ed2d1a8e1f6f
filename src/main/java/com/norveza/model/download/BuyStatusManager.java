package com.norveza.model.download;

import android.text.TextUtils;

import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.payment.bean.PaymentBookType;

/**
 * Keeps a finished whole-book purchase: every chapter of the book turns paid in the local catalog,
 * and a trial downloaded before is dropped.
 */
public class BuyStatusManager {

    public static void buyBookIsFinished(String bookId, String chapterId, String userId, String bookStatus,
                                         PaymentBookType bookType) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(userId, bookId, "");
        // the trial kept under the book's "free" key makes way for the whole book's download
        DownloadBookManager.getInstance().cancelDownload(userId, bookId, 1, DownloadKeyUtils.buildDownloadKey(bookId, "free"));
    }
}
