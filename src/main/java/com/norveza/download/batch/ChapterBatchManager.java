package com.norveza.download.batch;

import android.content.Context;

import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;

import java.util.List;

/**
 * The chapter batches of one book as the payment answer lists them. A tap on a free batch
 * (type 1) or on one that costs nothing asks for a download; any other batch becomes the order
 * and asks for a buy.
 */
public class ChapterBatchManager {

    private final Context mContext;
    private final PaymentInfo paymentInfo;
    private BatchDownloadListener listener;
    private int selectedPosition = -1;

    public ChapterBatchManager(Context context, PaymentInfo info) {
        mContext = context;
        paymentInfo = info;
    }

    public void setBatchDownloadListener(BatchDownloadListener l) {
        listener = l;
    }

    public List<WrapChapterBatchBarginInfo.ChapterBatch> getChapterBatchList() {
        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo info = paymentInfo.getChapterBatchBarginInfo();
        if (info == null || info.getBatchInfo() == null) {
            return null;
        }
        return info.getBatchInfo().getInfo();
    }

    public void setSelectedPosition(int position) {
        List<WrapChapterBatchBarginInfo.ChapterBatch> list = getChapterBatchList();
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        selectedPosition = position;
        WrapChapterBatchBarginInfo.ChapterBatch batch = list.get(position);
        if (listener == null) {
            return;
        }
        if (1 == batch.getType() || batch.getCurPrice() <= 0) {
            listener.onDownloadClick(batch.getType());
        } else {
            // the order to pay is the chosen batch (comics type 2), bought as a batch
            OrderInfo order = PaymentHelper.buildBatchOrderInfo(position, paymentInfo.getChapterBatchBarginInfo(),
                    PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType() ? 2 : 0);
            order.setBatchBuyBook(true);
            paymentInfo.setOrderInfo(order);
            listener.onBuyClick();
        }
    }

    /** Downloads the selected batch of a text book; the batch key is the dialog's key for type 4. */
    public void startDownload(int buyChapterType, String downloadKey, DownloadBookManager.ResultCallback callback) {
        GeneralDownloadObject object = buildObject(buyChapterType, downloadKey);
        if (object != null) {
            DownloadBookManager.getInstance().startDownload("1", object, callback, true);
        }
    }

    /** Downloads the selected batch of a comic book and shows it waiting at once. */
    public void startComicsDownload(int buyChapterType, ChapterBatchDownloadAdapter adapter, String downloadKey) {
        GeneralDownloadObject object = buildObject(buyChapterType, downloadKey);
        if (object == null) {
            return;
        }
        WrapChapterBatchBarginInfo.ChapterBatch batch = getChapterBatchList().get(selectedPosition);
        batch.setDownLoadState(0);
        if (adapter != null) {
            adapter.refreshItem(object.getDownloadKey());
        }
        DownloadBookManager.getInstance().startDownload("3", object, new DownloadBookManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
            }
        }, true);
    }

    private GeneralDownloadObject buildObject(int buyChapterType, String downloadKey) {
        OrderInfo order = paymentInfo.getOrderInfo();
        List<WrapChapterBatchBarginInfo.ChapterBatch> list = getChapterBatchList();
        if (order == null || list == null || selectedPosition < 0 || selectedPosition >= list.size()) {
            return null;
        }
        WrapChapterBatchBarginInfo.ChapterBatch batch = list.get(selectedPosition);
        GeneralDownloadObject object = new GeneralDownloadObject();
        object.setUserId(order.getUserId());
        object.setBookId(order.getBookId());
        object.setBookName(order.getBookName());
        object.setStartCid(order.getChapterId());
        object.setFirstChapterId(order.getChapterId());
        object.setEndCid(batch.getLastChapterId());
        // Type 4 batches are keyed by this dialog, the others by "free", as the dialog matches them.
        boolean own = 4 == buyChapterType;
        object.setDownLoadType(own ? 3 : 1);
        object.setDownloadKey(DownloadKeyUtils.buildKey(order.getBookId(), own ? downloadKey : "free"));
        return object;
    }
}
