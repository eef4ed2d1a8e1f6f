package com.norveza.activity.viewport;

import android.app.Activity;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.reader.model.BuyInfo;

/**
 * The classic reader's purchase sheet: hands the order for the book's current chapter to the
 * payment services' purchase dialog; a bought chapter is marked paid in the stored catalogue and
 * the reader shows it.
 */
public class PurchaseView {
    /** The reader screen: its buy button, and the chapter shown again once bought. */
    public interface PurchaseListener {
        void enableBuyButton();

        void restartChapter();
    }

    private final Activity activity;
    private final BuyInfo info;
    private final boolean landscape;
    private PurchaseListener listener;
    private boolean showing;

    public PurchaseView(Activity activity, BuyInfo info, boolean landscape, boolean night) {
        this.activity = activity;
        this.info = info;
        this.landscape = landscape;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void show() {
        String uid = AccountUtils.getUserId();
        BookCataLog chapter = CataLogDao.getInstance().getCataLog(uid, info.getBookId(), "", info.getChapterId());
        OrderInfo order = PaymentHelper.buildOrderInfo(info.getBookId(), info.getChapterId(), info.getBookName(),
                info.getPayType(), chapter == null ? null : chapter.getChapterPrice(),
                chapter == null ? null : chapter.getChapterName(), 0);
        showing = true;
        PaymentHelper.startFullBookPurchase(activity, !landscape, order, 0, new PaymentListener<BookInfo2>() {
            @Override
            public void onSuccess(BookInfo2 result, Object data) {
                close();
                if (result != null && result.getType() == 2 && listener != null) {
                    listener.restartChapter();
                }
            }

            @Override
            public void onFail(BookInfo2 result) {
                close();
            }

            @Override
            public void onCancel() {
                close();
            }

            @Override
            public void isDialogShowing(boolean shown) {
                if (!shown) {
                    close();
                }
            }
        }, new CallExternalListenerImpl() {
            @Override
            public void getUserMessage(UserSessionAdapter listener) {
                // the user and balance the payment dialog prices the order against
                UserInfo user = AccountManager.getInstance().getCurrentUser();
                listener.setUserId(user.getUserId());
                listener.setUserName(user.getBalance());
            }

            @Override
            public void fillUserWalletInfo(BuyBookInfo buyBookInfo) {
                AccountManager.getInstance().updateBuyBookInfo(buyBookInfo);
            }

            @Override
            public void updateCatalogToPaid(String bookId, String userId, String chapterId) {
                BookCatalogDataHelper.getInstance().updateCatalogToPaid(bookId, "", userId, chapterId);
            }
        });
    }

    private void close() {
        showing = false;
        if (listener != null) {
            listener.enableBuyButton();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** The order is the payment dialog's own; nothing is kept here to show again. */
    public void refresh(boolean reload) {
    }
}
