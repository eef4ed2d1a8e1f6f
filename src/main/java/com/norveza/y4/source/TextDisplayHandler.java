package com.norveza.y4.source;

import android.app.Activity;
import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The buy handler of the app's own text books (types 1 and 8): the reader's payment runs the
 * order itself; this handler shows its loading dialog, hands the results to the reader and keeps
 * the stored catalog's pay states.
 */
public class TextDisplayHandler implements ReadBuyHandler {

    private LoadingDialog mLoadingDialog;

    @Override
    public void setPayListener(ReadPayListener.PayListener payListener) {
        if (payListener instanceof ReadPayListener.PayResultListener) {
            ((ReadPayListener.PayResultListener) payListener).onReadPayBookSuccess();
        }
    }

    @Override
    public void onDestroy() {
        dismissLoading();
    }

    @Override
    public NetResponse<BuyBookInfo> getBuyBookInfo(Context context, BuyInfo buyInfo) {
        // Only Migu books ask their source for the book's price; text books have it in the catalog.
        return null;
    }

    @Override
    public void buyChapter(Y4BookInfo y4BookInfo, Y4ChapterInfo y4ChapterInfo, boolean isSubscript,
                           PayResultCallback payResultCallback, Activity activity) {
        // Text books are bought through the reader's own payment.
    }

    @Override
    public void onBuyChapterResult(ReadPayListener.PayListener payListener, BuyChapterInfo buyData) {
        dismissLoading();
        if (payListener != null && buyData != null) {
            payListener.onReadPayChapterSuccess(buyData.getCid());
        }
    }

    @Override
    public void onBuyBookResult(ReadPayListener.PayListener payListener, BuyErrorInfo buyState) {
        dismissLoading();
        if (payListener instanceof ReadPayListener.PayResultListener) {
            ((ReadPayListener.PayResultListener) payListener).onBuyFail(buyState);
        }
    }

    @Override
    public void showBuyDialog(String type, Activity activity) {
        dismissLoading();
        mLoadingDialog = new LoadingDialog(activity);
        mLoadingDialog.setLoadingCancelable(false);
        mLoadingDialog.showLoading(type);
    }

    @Override
    public void showRecharge(Context context) {
        dismissLoading();
    }

    /** Marks the chapters of a finished batch order paid in the stored catalog. */
    @Override
    public void batchBuyChapters(String bookId, String userId, String[] chapterIds) {
        List<String> ids = new ArrayList<String>();
        for (String id : chapterIds) {
            if (id != null) {
                ids.add(id);
            }
        }
        if (!ids.isEmpty()) {
            BookCatalogDataHelper.getInstance().updateCatalogListToPaid(bookId, "", userId, ids);
        }
    }

    @Override
    public List<BookCatalogBean> getAllChapterCatalog(String userId, String bookId, String format) {
        return BookCatalogDataHelper.getInstance().getAllCatalog(userId, bookId, "");
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
}
