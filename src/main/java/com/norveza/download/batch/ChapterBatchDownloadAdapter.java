/*
 * Feeds a grid of chapter download options, one cell per ChapterBatch; each cell is a
 * BookDownItemViewHolder frame, and the frame itself is the item view. getView creates or reuses a
 * cell and calls bind, which posts its work to the main handler, so a cell's batch and texts
 * change only after that runnable runs. refreshItem finds the visible cell whose batch matches a
 * download key from getKey and binds it again, reading the state held in that same batch object.
 * For type 4, getKey uses the stored download type, so setDownloadType must be called before those
 * keys are built.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.bean.WrapChapterBatchBarginInfo.ChapterBatch;
import com.norveza.controller.main.R;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.y4.common.utils.BookTypeUtils;

import java.util.List;

public class ChapterBatchDownloadAdapter extends BaseAdapter {

    private final Context mContext;

    private List<ChapterBatch> batches;

    private WrapContentGridView gridView;

    private String bookId;

    private String downloadType;

    private PaymentBookType mPaymentBookType;

    public ChapterBatchDownloadAdapter(Context context, WrapContentGridView gridView, String bookId,
            List<ChapterBatch> batches, PaymentBookType paymentBookType) {

        this.mContext = context;
        this.gridView = gridView;
        this.batches = batches;
        this.bookId = bookId;
        this.mPaymentBookType = paymentBookType;
    }

    @Override
    public int getCount() {

        // Null and empty lists both give 0, so the grid requests no cells.
        return (batches == null || batches.isEmpty()) ? 0 : batches.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null only for a null or empty list; otherwise an out-of-range position still
        // throws from List.get.
        return (batches == null || batches.isEmpty()) ? null : batches.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookDownItemViewHolder viewHolder = null;

        ChapterBatch batch = batches.get(position);

        // New cells get full width and wrap-content height. A recycled convertView is cast
        // directly, so any view passed back must be a cell this adapter made.
        if (convertView == null) {
            viewHolder = new BookDownItemViewHolder(mContext);
            viewHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            viewHolder = (BookDownItemViewHolder) convertView;
        }

        // bind only posts its work, so the returned cell may briefly show the previous batch's
        // content.
        viewHolder.bind(batch, mPaymentBookType);

        return viewHolder;
    }

    public List<ChapterBatch> getBatches() {

        return batches;
    }

    public void setDownloadType(String downloadType) {

        this.downloadType = downloadType;

    }

    /**
     * 更新某一个Item下载数据
     * 
     * @param key
     *            键
     */
    public boolean refreshItem(String key) {

        // Only cells attached to the grid are scanned, so a key whose cell is scrolled off returns
        // false, and the next getView shows its state.
        for (int i = 0; i < gridView.getChildCount(); i++) {

            View itemView = gridView.getChildAt(i);
            if (itemView instanceof BookDownItemViewHolder) {
                BookDownItemViewHolder viewHolder = (BookDownItemViewHolder) itemView;

                ChapterBatch batch = viewHolder.getBatch();
                // The loop stops at the first cell whose key matches.
                // A cell whose posted bind has not run yet has no batch, and that bind will show
                // the current state when it runs.
                if (batch != null && key.equals(getKey(batch.getType()))) {
                    // Binds again with the batch object the cell already holds, so the caller must
                    // have updated that object's state and percent.
                    viewHolder.bind(batch, mPaymentBookType);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 根据节点类型获取下载key
     * 
     * @return 下载key，类型不匹配时为空串
     */
    public String getKey(int type) {

        // Only types 1 and 4 have download keys; any other type, including 2 and 3, yields the
        // empty string.
        String keyStr = "";

        /** 免费 */
        if (1 == type) {

            keyStr = DownloadKeyUtils.buildKey(bookId, "free");
        }
        /** 分章下载类 */
        else if (4 == type) {

            // Uses whatever setDownloadType last stored, or null if it was never called.
            keyStr = DownloadKeyUtils.buildKey(bookId, downloadType);
        }

        return keyStr;
    }

    /**
     * 批量下载item的ViewHolder
     * 
     */
    private static class BookDownItemViewHolder extends FrameLayout {

        /**
         * 最大进度整数100
         */
        private static final int MAX_PERCENT_INT = 100;

        /**
         * 折扣基数10f
         */
        private static final float DISCOUNT_BASE = 10f;

        /**
         * 上下文
         */
        private Context mContext;

        /**
         * 分章列表节点数据
         */
        private ChapterBatch mBatch;

        /**
         * 章节数量
         */
        private TextView countView;

        /**
         * 章节包大小
         */
        private TextView bagSizeView;

        /**
         * 折扣描述
         */
        private TextView bargainView;

        /**
         * 下载状态描述
         */
        private TextView descView;

        /**
         * 节点界面
         */
        private View rootView;

        public BookDownItemViewHolder(Context context) {

            super(context);
            init(context);
        }

        public BookDownItemViewHolder(Context context, AttributeSet attrs) {

            super(context, attrs);
            init(context);
        }

        public BookDownItemViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {

            super(context, attrs, defStyleAttr);
            init(context);
        }

        public ChapterBatch getBatch() {

            return mBatch;
        }

        /**
         * 初始化
         * 
         * @param context
         *            上下文
         */
        private void init(Context context) {

            this.mContext = context;

            // Inflated unattached and then added as the only child; the lookups below work only
            // after this addView.
            rootView = LayoutInflater.from(mContext).inflate(R.layout.item_chapter_batch, this, false);

            addView(rootView);

            bargainView = (TextView) findViewById(R.id.bargin_info);

            countView = (TextView) findViewById(R.id.chapter_count);

            bagSizeView = (TextView) findViewById(R.id.chapter_bag_size);

            descView = (TextView) findViewById(R.id.chapter_desc);
        }

        /**
         * 绑定数据
         * 
         * @param batch
         *            分章下载列表数据
         * @param paymentBookType
         *            书籍付费类型
         */
        private void bind(final ChapterBatch batch, final PaymentBookType paymentBookType) {

            // All of this, including storing mBatch, runs later on the main thread; until then
            // getBatch returns the previous batch, or null for a new cell.
            AppContextHolder.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {

                    mBatch = batch;

                    long bagFileSize = batch.getBatchBagSize();
                    /** 文件大小 */
                    String bookSize = "";
                    // A zero size leaves bookSize empty, and then showDesc hides the count and
                    // size pair and shows only the description.
                    if (bagFileSize != 0) {
                        bookSize = BookTypeUtils.bytesToMegabytes(bagFileSize) + "M";
                    }

                    /** 折扣 */
                    float discount = batch.getDiscount();
                    /** 无有效折扣时 */
                    if (discount >= MAX_PERCENT_INT || discount <= 0) {
                        /** 隐藏折扣买点 */
                        bargainView.setVisibility(View.GONE);
                    } else {
                        /** 设置折扣买点显示 */
                        bargainView.setVisibility(View.VISIBLE);
                        /** 设置折扣买点文案 */
                        bargainView.setText(discount / DISCOUNT_BASE + "\u6298");
                    }

                    // The discount above is shown only strictly between 0 and 100: 85 divided by
                    // 10f prints "8.5" plus the fixed suffix, and 80 prints "8.0". Comic books use
                    // the comic variant of each text below.
                    boolean isComic = PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentBookType;
                    /** 免费区域 */
                    if (1 == batch.getType()) {
                        /** 当type==1时,下载免费的章节 */

                        String countText =
                                isComic ? mContext.getString(R.string.batch_download_item_free_text_comic,
                                        batch.getChapterCount()) : mContext.getString(R.string.batch_download_item_free_text,
                                        batch.getChapterCount());

                        /** 展示章节包描述 */
                        showDesc(bookSize, countText);

                        // A free batch always shows the badge with a fixed label, replacing any
                        // discount text set above.
                        bargainView.setVisibility(View.VISIBLE);

                        bargainView.setText("\u514d\u8d39");
                    }
                    /** 批量下载 */
                    else if (4 == batch.getType()) {
                        /** 当type=4时,下载章节 */

                        String countText =
                                isComic ? mContext.getString(R.string.purchase_history_menu_item_download_chapter_comic)
                                        : mContext.getString(R.string.purchase_history_menu_item_download_chapter);

                        /** 展示章节数量描述 */
                        showDesc(bookSize, countText);
                    }
                    /** 分章下载 */
                    else if (2 == batch.getType()) {
                        /** 当type=2时,部分下载 */

                        String countText =
                                isComic ? mContext.getString(R.string.batch_download_item_text_comic,
                                        batch.getChapterCount()) : mContext.getString(R.string.batch_download_item_text,
                                        batch.getChapterCount());

                        /** 展示章节包描述 */
                        showDesc(bookSize, countText);
                    }
                    /** 全本下载 */
                    else if (3 == batch.getType()) {
                        /** 当type=3时,全本下载 */

                        String countText =
                                isComic ? mContext.getString(R.string.batch_download_item_all_comic)
                                        : mContext.getString(R.string.batch_download_item_all);

                        /** 展示章节包描述 */
                        showDesc(bookSize, countText);

                    } else {
                        // An unknown type only hides the badge; the count, size and description
                        // keep what this reused cell showed before.
                        bargainView.setVisibility(View.GONE);
                    }

                    /** 更新状体显示 */
                    updateProgress(mBatch.getType(), mBatch.getDownLoadState(),
                            mBatch.getDownLoadpercent(), batch.getChapterCount(), paymentBookType);
                }
            });
        }

        /**
         * 展示章节包描述
         * 
         * @param bookSize
         *            书籍大小
         * @param countText
         *            书籍描述文案
         */
        private void showDesc(final String bookSize, final String countText) {

            /** 章节包大小不为空时 */
            if (!TextUtils.isEmpty(bookSize)) {
                /** 隐藏描述 */
                descView.setVisibility(View.GONE);

                // When a size is known, count and size share the row and the description stays
                // GONE.
                countView.setVisibility(View.VISIBLE);
                countView.setText(countText);

                bagSizeView.setVisibility(View.VISIBLE);
                bagSizeView.setText(bookSize);
            } else {
                /** 显示描述 */
                descView.setVisibility(View.VISIBLE);
                // Without a size, the count text moves into the description and the count and size
                // pair is hidden.
                descView.setText(countText);

                countView.setVisibility(View.GONE);
                bagSizeView.setVisibility(View.GONE);
            }
        }

        /**
         * 更新状体显示
         * 
         * @param type
         *            节点类型
         * @param state
         *            下载状态
         * @param percent
         *            下载百分比
         * @param totalCount
         *            总数量
         * @param paymentBookType
         *            书籍付费类型
         */
        private void updateProgress(int type, int state, float percent, int totalCount,
                final PaymentBookType paymentBookType) {

            switch (state) {
            /**
             * 等待
             */
            case 0:
                /**
                 * 下载中
                 */
            case 1:
            case 3: {
                // Truncates the percent, so 57.8 passes "57" to the running text. Both the count
                // view and the description get the same text, so whichever one showDesc left
                // visible shows the status, replacing the count text chosen in bind.
                int pro = (int) percent;
                String text =
                        mContext.getString(R.string.batch_download_run, String.valueOf(pro));
                /**
                 * 等待
                 */
                if (state == 0) {
                    // Code 0 replaces the running text with the wait text.
                    text = mContext.getString(R.string.batch_download_wait);
                }

                /** 显示状态区域 */
                countView.setText(text);

                /** 显示描述区域 */
                descView.setText(text);
            }

                break;
            /**
             * 已下载
             */
            case 5: {
                String text;

                // Code 5 means downloaded. Type 1 shows the done text with the total chapter
                // count, types 3 and 4 show the plain downloaded text, and type 2 keeps the text
                // bind chose.
                boolean isComic = PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentBookType;
                int totalTextResId;
                int downloadedTextResId;

                if (isComic) {
                    totalTextResId = R.string.batch_download_done_comic;
                    downloadedTextResId = R.string.purchase_history_menu_item_downloaded_chapter_comic;
                } else {
                    totalTextResId = R.string.batch_download_done;
                    downloadedTextResId = R.string.purchase_history_menu_item_downloaded_chapter;
                }

                /** 当type=1时，免费 */
                if (1 == type) {
                    text = mContext.getString(totalTextResId, totalCount);

                    /** 显示状态区域 */
                    countView.setText(text);

                    /** 显示描述区域 */
                    descView.setText(text);

                }
                else if (3 == type || 4 == type) {
                    text = mContext.getString(downloadedTextResId);
                    /** 显示状态区域 */
                    countView.setText(text);

                    /** 显示描述区域 */
                    descView.setText(text);
                }
            }
                break;
            // Codes other than 0, 1, 3 and 5 leave the texts from bind unchanged.
            default:
                break;
            }

            // Enabled state is set both ways because cells are reused: a downloaded batch disables
            // the root and all three texts, and any other code enables them again.
            if (5 == state) {

                /** 已下载，则将按钮设置为不可点击 */
                rootView.setEnabled(false);
                descView.setEnabled(false);
                countView.setEnabled(false);
                bagSizeView.setEnabled(false);
            } else {

                rootView.setEnabled(true);
                descView.setEnabled(true);
                countView.setEnabled(true);
                bagSizeView.setEnabled(true);
            }
        }
    }
}
