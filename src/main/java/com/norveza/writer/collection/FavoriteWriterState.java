/*
 * Shows the current user's collections of type 4 as writer works, on top of FavoritBaseState.
 * Local data is read with collectionModel.getCollections and remote data is synced with
 * syncCollections, both for type 4. The nested adapter draws a red point on a row when
 * CollectionSync reports an update for that user and book. Opening an item first clears that
 * marker and refreshes the list, top text and listener, then either shows a toast or starts
 * WriterReadActivity. The total line gains a suffix counting entries with updates, and deletion
 * sends the flagged rows to the model, leaves edit mode and logs a statistics event.
 */
package com.norveza.writer.collection;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.MainActivity;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.sync.CollectionSync;
import com.norveza.writer.read.WriterReadActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 写手作品收藏
 */
public class FavoriteWriterState extends FavoritBaseState {

    public static final String TAG = "FavoritWriterState";

    public FavoriteWriterState(Activity context, CollectionListener collectionListener) {
        super(context, collectionListener);
    }

    @Override
    protected FavoritBaseAdapter createAdapter() {
        return new FavoriteWriterAdapter(getCollectionActivity(), mHandler);
    }

    @Override
    protected String getEmptyButtonText() {
        return mResources.getString(R.string.my_favorit_go_writer);
    }

    @Override
    protected void openBookstore() {
        super.openBookstore();
        MainActivity.openTab(getCollectionActivity(), "tag_writer");
    }


    @Override
    public void loadLocalData() {
        // Collections of type 4 are requested for the current user's id. Without a model the
        // collection activity's tabs are refreshed instead, and the instanceof test skips that
        // when the activity is null.
        if (collectionModel != null) {
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
            onDataLoaded(collectionModel.getCollections(userInfo.getUserId(), 4));
        } else {
            CollectionActivity topActivity = getCollectionActivity();
            if (topActivity instanceof Activity) {
                topActivity.refreshTabs();
            }
        }
    }

    @Override
    protected void loadRemoteData() {
        if (collectionModel != null) {
            // The sync reports back through this state; without a model nothing happens.
            collectionModel.syncCollections(this, 4);
        }
    }
    

    @Override
    protected void openItem(CollectionInfo info) {
        // 判断收藏界面更新标记
        if (CollectionSync.hasUpdate(info.getUserId(), info.getBookId())) {
            // The marker is cleared before the list, top text and listener are refreshed, so the
            // redraw no longer sees an update for this book.
            CollectionSync.clearUpdate(info.getUserId(), info.getBookId());
            adapter.notifyDataSetChanged();
            updateTopText();
            stateListener.onDataChanged();
        }

        // Status 2 only shows a toast. Other items open WriterReadActivity for the book id with
        // request code 104, and super.openItem runs on both paths.
        if (info.getStatus() == 2) {
            showToast(false, mResources.getString(R.string.my_favorit_book_close));
        } else {
            // 跳转到书籍详情阅读
            WriterReadActivity.startForResult(getCollectionActivity(),info.getBookId(), 104);
        }
        super.openItem(info);
    }

    @Override
    protected String getTotalSuffix() {
        // Updates are counted for the current account's id over the whole shared list. For
        // example, 2 entries with updates give a suffix formatted with 2 and the ending text.
        String adminCode = AccountUtils.getCurrentUserId();
        int count = CollectionSync.getUpdateCount(adminCode, mList);
        String suffix = mResources.getString(R.string.my_favorit_update_num_start, count,
                mResources.getString(R.string.my_favorit_update_num_end));
        return suffix;
    }
    

    @Override
    public void deleteSelected() {
        // Only rows with isDelete 1 are added, keyed by book id with their type as a string; a
        // repeated id keeps the last type.
        HashMap<String, String> map = new HashMap<String, String>();
        List<CollectionInfo> list = adapter.getList();
        if (list != null && !list.isEmpty()) {
            for (CollectionInfo each : list) {
                if (1 == each.getIsDelete()) {
                    map.put(each.getBookId(), String.valueOf(each.getType()));
                }
            }
        }

        // 删除选中的收藏
        collectionModel.deleteCollections(map, this);

        // Local success handling, leaving edit mode and the statistics event run in this order,
        // right after the delete request is issued.
        onDeleteSuccess();
        getCollectionActivity().endEdit();
        StatisticsAgent.onEvent("ColletionActivity", "wr_c_cc_wc50");
    }

    static class FavoriteWriterAdapter extends FavoritBaseAdapter {

        public FavoriteWriterAdapter(Context context, Handler h) {
            super(context, h);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WriterViewHolder hodler;
            CollectionInfo info = mList.get(position);
            if (convertView != null) {
                hodler = (WriterViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_writer_myfavoritwriter, parent, false);
                hodler = new WriterViewHolder();
                bindViews(hodler, convertView);
                convertView.setTag(hodler);
            }
            if (info != null) {
                hodler.titleView.setText(info.getBookName());
                // The description line shows the author. The time line is the formatted collection
                // time, plus the close text when status is 2.
                hodler.descView.setText(info.getBookAuthor());
                String status = "";
                String updateTime = DateFormatUtils.formatDate(String.valueOf(String.valueOf(info.getCollectionTime())),
                        DateFormatUtils.DateFormatType.FORMAT_3);
                if (2 == info.getStatus()) {
                    status = convertView.getContext().getString(R.string.my_favorit_close);
                }
                hodler.timeView.setText(updateTime + status);

                // Resetting to the default cover first keeps a recycled row from showing the
                // previous item's cover when this item has no URL.
                hodler.coverView.setImageResource(R.drawable.icon_def_bookimg);
                if (!TextUtils.isEmpty(info.getCoverUrl())) {
                    hodler.coverView.setImageUrl(info.getCoverUrl());
                }

                if (info.getIsDelete() == 1) {
                    hodler.checkBox.setSelected(true);
                } else {
                    hodler.checkBox.setSelected(false);
                }

                if (isEditMode()) {
                    hodler.checkBox.setVisibility(View.VISIBLE);
                } else {
                    hodler.checkBox.setVisibility(View.GONE);
                }
                
                // The red point sits at the end of the title and has to be cleared explicitly,
                // because a recycled row may still carry it from another item.
                if (CollectionSync.hasUpdate(info.getUserId(), info.getBookId())) {
                    hodler.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.red_point, 0);
                } else {
                    hodler.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            return convertView;
        }

        /**
         * Looks up the five holder views in the inflated row by id; a row without these views
         * leaves the matching holder fields null.
         */
        private void bindViews(WriterViewHolder holder, View baseView) {
            holder.checkBox = (ImageView) baseView.findViewById(R.id.my_favorite_remove_ImageView);
            holder.titleView = (TextView) baseView.findViewById(R.id.item_favorite_title);
            holder.descView = (TextView) baseView.findViewById(R.id.item_favorite_des);
            holder.timeView = (TextView) baseView.findViewById(R.id.item_favorite_tip);
            holder.coverView = (NetImageView) baseView.findViewById(R.id.my_favorite_bookcover);
            holder.checkBox = (ImageView) baseView.findViewById(R.id.my_favorite_remove_ImageView);
        }

        static class WriterViewHolder {
            ImageView checkBox;
            TextView titleView;
            TextView descView;
            TextView timeView;
            NetImageView coverView;
        }
    }
}
