/*
 * Adapts a list of free chapter batches for a list view. Each row shows a completed-download
 * message, a waiting or progress message, or, when idle, the chapter count and package size; the
 * row is enabled only in that last case. setData supplies both the row list and a map keyed by
 * chapter id. updateDownloadState looks a download task up in that map, writes its percent and
 * state into the item, and redraws the list, so the map values must be the same objects held in
 * the list for progress to show.
 */
package com.norveza.payment.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.controller.main.R;
import com.norveza.payment.batch.ChapterBatchData.ChapterBatchItem;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.download.bean.ChapterDownloadTask;

import java.util.List;
import java.util.Map;

public class AudioChapterBatchAdapter extends BaseAdapter {

    private static final String TAG = "AudioFreeChapterBatchAdapter";

    private Context mContext;
    /**
     * Row source, which stays null until setData; while null, getCount reports zero rows.
     */
    List<ChapterBatchItem> items = null;

    /**
     * Lookup by task chapter id, read only by updateDownloadState; while null, updates are
     * ignored.
     */
    private Map<String, ChapterBatchData.ChapterBatchItem> chapterMap = null;

    public AudioChapterBatchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores both references as given and does not call notifyDataSetChanged, so callers must
     * refresh the list themselves after setting new data.
     */
    public void setData(List<ChapterBatchItem> items, Map<String, ChapterBatchItem> chapterMap) {
        this.items = items;
        this.chapterMap = chapterMap;
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != items ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {
            // The holder is kept as the view tag so that recycled rows skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio_free_chapter_batch, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChapterBatchItem item = items.get(position);

        // Type 3 picks the string variants that take only the free count instead of the free and
        // total counts.
        boolean isLastBatch = (3 == item.getType());

        if (isLastBatch) {
            holder.chapterCount.setText(mContext.getString(R.string.batch_download_item_last_free_tip, item.getFreeChapterCount()));
        } else {
            holder.chapterCount.setText(mContext.getString(R.string.batch_download_item_free_tip, item.getFreeChapterCount(), item.getTotalChapterCount()));
        }
        holder.bargainInfo.setText(mContext.getString(R.string.batch_download_item_free));
        final long fileSize = item.getFileSize();
        // A zero size gives an empty string, which later hides the size line in the idle branch.
        String fileSizeString = fileSize != 0 ? String.valueOf(BookTypeUtils.formatFileSize(fileSize)) : "";

        // Every row starts from this hidden and disabled baseline because convert views are
        // recycled. Only the idle branch below reveals and re-enables views, so state from a
        // previously bound row does not carry over.
        holder.chapterCount.setVisibility(View.GONE);
        holder.chapterBagSize.setVisibility(View.GONE);
        holder.chapterDesc.setVisibility(View.VISIBLE);

        holder.chapterBatchRel.setEnabled(false);
        holder.chapterRel.setEnabled(false);
        holder.chapterDesc.setEnabled(false);

        final float percent = item.getPercent();
        final String chapterIds = item.getChapterIds();

        // A null or empty id string is treated as finished, just like state 5.
        if (chapterIds == null || chapterIds.isEmpty() || item.getDownloadState() == 5) {
            // 章节已经下载过
            String string;
            if (isLastBatch) {
                string = mContext.getString(R.string.batch_download_item_last_free_done, item.getFreeChapterCount());
            } else {
                string = mContext.getString(R.string.batch_download_item_free_done, item.getFreeChapterCount(), item.getTotalChapterCount());
            }
            holder.chapterDesc.setText(string);
        } else {
            // 章节未下载
            if (item.getDownloadState() == 0) {
                holder.chapterDesc.setText(mContext.getString(R.string.batch_download_wait));
            } else if ((item.getDownloadState() == 1) && (percent != -1)) {
                // State 1 shows progress only when the percent is not -1. State 1 with -1 falls
                // through to the idle layout below.
                holder.chapterDesc.setText(mContext.getString(R.string.batch_download_run, String.valueOf
                        (NetworkUtils.formatDecimal(percent, 1))));
            } else {
                // Every other state, including state 1 with percent -1, gets the interactive
                // layout: description hidden, count shown and row views enabled.
                holder.chapterDesc.setVisibility(View.GONE);
                holder.chapterCount.setVisibility(View.VISIBLE);
                holder.chapterBatchRel.setEnabled(true);
                holder.chapterRel.setEnabled(true);
                holder.chapterDesc.setEnabled(true);

                if (TextUtils.isEmpty(fileSizeString)) {
                    holder.chapterBagSize.setVisibility(View.GONE);
                } else {
                    // When some chapters are already downloaded, their count is appended to the
                    // size text. For example, num 4 adds the downloaded-count tip after the size
                    // tip, while num 0 leaves the size tip alone.
                    final int num = item.getDownloadedChapterCount();
                    holder.chapterBagSize.setVisibility(View.VISIBLE);
                    String sizeString = mContext.getString(R.string.batch_download_item_size_tip, fileSizeString);
                    if (num > 0) {
                        sizeString += mContext.getString(R.string.batch_download_item_has_download_chapter_count_tip, num);
                        holder.chapterBagSize.setText(sizeString);
                    } else {
                        holder.chapterBagSize.setText(sizeString);
                    }
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {

        public ViewHolder(View root) {
            chapterDesc = (TextView) root.findViewById(R.id.chapter_desc);
            chapterCount = (TextView) root.findViewById(R.id.chapter_count);
            chapterBagSize = (TextView) root.findViewById(R.id.chapter_bag_size);
            bargainInfo = (TextView) root.findViewById(R.id.bargin_info);

            chapterBatchRel = (RelativeLayout) root.findViewById(R.id.item_chapter_batch_rel);
            chapterRel = (RelativeLayout) root.findViewById(R.id.chapter_rel);
        }

        private TextView chapterDesc;
        private TextView chapterCount;
        private TextView chapterBagSize;
        private TextView bargainInfo;
        private RelativeLayout chapterBatchRel;
        private RelativeLayout chapterRel;
    }

    /**
     * Ignores a null task, a missing map or a chapter id that maps to no row. Otherwise it mutates
     * the shared item and redraws the whole list rather than one row.
     */
    protected void updateDownloadState(ChapterDownloadTask task) {
        if (task == null || chapterMap == null) {
            return;
        }
        ChapterBatchItem item = chapterMap.get(task.getChapterId());
        if (item == null) {
            return;
        }
        // 更新下载进度和状态
        item.setPercent(task.getPercent());
        item.setDownloadState(task.getDownloadState());

        notifyDataSetChanged();
    }
}
