/*
 * Shows the signed-in user's collected book lists (collection type 6) in a list, building on
 * FavoritBaseState for empty texts, totals, editing and deletion. Local data comes from
 * collectionModel.getCollections and remote data from syncCollections with this state as the
 * callback, and both feed the shared list that the nested adapter renders. Opening a row leads
 * either to a browser page for the list or to a toast. deleteSelected turns the rows flagged with
 * isDelete 1 into a bookId-to-type map for collectionModel, then leaves edit mode.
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
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏的书单
 */
public class FavoriteBooklistState extends FavoritBaseState {

    public static final String TAG = "FavoritBooklistState";

    public FavoriteBooklistState(Activity context, CollectionListener collectionListener) {
        super(context, collectionListener);
    }

    @Override
    protected FavoritBaseState.FavoritBaseAdapter createAdapter() {
        return new FavoriteBooklistAdapter(getCollectionActivity(), mHandler);
    }

    @Override
    protected String getEmptyButtonText() {
        return mResources.getString(R.string.my_favorit_go_shucheng);
    }

    @Override
    protected String getEmptyText() {
        return mResources.getString(R.string.my_favorit_booklist_no_data_text);
    }

    @Override
    public void loadLocalData() {
        // Without a model nothing can be read, so the collection activity's tabs are refreshed
        // instead; the instanceof test is false when getCollectionActivity returns null, which
        // skips the call.
        if (collectionModel != null) {
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
            // With no signed-in user the view gets an empty list instead of a query, so it still
            // receives a load result.
            if (userInfo == null) {
                onDataLoaded(new ArrayList<CollectionInfo>());
            } else {
                // Only collections of type 6 for the current user's id are requested; the writer
                // state asks the same model for type 4.
                onDataLoaded(collectionModel.getCollections(userInfo.getUserId(), 6));
            }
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
            // The sync reports back through this state, which is passed as the listener; with a
            // null model this does nothing.
            collectionModel.syncCollections(this, 6);
        }
    }

    @Override
    protected String getDeleteConfirmText() {
        return mResources.getString(R.string.my_favorit_booklist_delete_sure);
    }

    @Override
    protected String buildTotalText() {
        // The count is the size of the shared list at call time. For example, three loaded book
        // lists put 3 in the first format argument, followed by the ending text and an empty
        // string as the last argument.
        String startString = mResources.getString(R.string.my_favorit_total_num_start, mList.size(), mResources
                .getString(R.string.my_favorit_booklist_total_num_end), "");
        return startString;
    }

    @Override
    protected void openItem(CollectionInfo info) {
        String targetUrl = null;
        // Status 2 or type 7 only shows a toast and leaves targetUrl null, so no page opens. Type
        // 6 gets a book-list URL built from the book id, and any other type is logged and also
        // opens nothing.
        if (info.getStatus() == 2 || info.getType() == 7) {
            showToast(false, mResources.getString(R.string.my_favorit_booklist_close));
        } else {
            if (info.getType() == 6) {
                targetUrl = NorvezaUrls.getBooklistUrl(info.getBookId());
            } else {
                LogUtils.error(TAG, "error Type: " + info.getType());
            }
        }

        // The page opens with the list's name as its title and menu mode "1". super.openItem runs
        // afterwards on every path, including the toast and error paths.
        if (!TextUtils.isEmpty(targetUrl)) {
            BrowserParams params = new BrowserParams();
            params.setUrl(targetUrl);
            params.setTitle(info.getBookName());
            params.setMenuMode("1");
            BrowserActivity.open(getActivity(), params);
        }
        super.openItem(info);
    }
    

    @Override
    public void deleteSelected() {
        // Keys are book ids, so two flagged entries with the same id collapse to one and the later
        // type wins. With no flagged rows the map stays empty and is still passed on.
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

        // onDeleteSuccess and endEdit run right after deleteCollections returns, in that order;
        // this state is also given to the model as the callback.
        onDeleteSuccess();
        getCollectionActivity().endEdit();
    }

    static class FavoriteBooklistAdapter extends FavoritBaseAdapter {
        public FavoriteBooklistAdapter(Context context, Handler mHandler) {
            super(context, mHandler);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CollectionInfo info = mList.get(position);
            BooklistViewHolder hodler;
            if (convertView != null) {
                hodler = (BooklistViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_my_favorit_booklist, parent, false);
                hodler = new BooklistViewHolder();
                hodler.checkBox = (ImageView) convertView.findViewById(R.id.item_favorite_booklist_remove);
                hodler.titleView = (TextView) convertView.findViewById(R.id.item_favorite_title);
                hodler.descView = (TextView) convertView.findViewById(R.id.item_favorite_des);
                hodler.coverView = (NetImageView) convertView.findViewById(R.id.item_favorite_booklist_cover);
                hodler.timeView = (TextView) convertView.findViewById(R.id.item_favorite_tip);
                convertView.setTag(hodler);
            }

            // A null entry leaves the row showing whatever a recycled view last held.
            if (info != null) {
                hodler.titleView.setText(info.getBookName());
                hodler.descView.setText(info.getInfo());
                // The collection time is turned into a string before formatting. Status 2 appends
                // the close text directly after the formatted date, with no separator.
                String updateTime = DateFormatUtils.formatDate(String.valueOf(info.getCollectionTime()),
                        DateFormatUtils.DateFormatType.FORMAT_3);
                String status = "";
                if (2 == info.getStatus()) {
                    status = convertView.getContext().getString(R.string.my_favorit_close);
                }
                hodler.timeView.setText(updateTime + status);

                // The default cover is set first so a recycled row never keeps the previous item's
                // cover when this item has no URL.
                hodler.coverView.setImageResource(R.drawable.icon_def_bookimg);
                if (!TextUtils.isEmpty(info.getCoverUrl())) {
                    hodler.coverView.setImageUrl(info.getCoverUrl());
                }

                // The selected state mirrors the isDelete flag that deleteSelected reads, and the
                // box is visible only in edit mode.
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
            }
            return convertView;
        }

        static class BooklistViewHolder {
            ImageView checkBox;
            TextView titleView;
            TextView descView;
            TextView timeView;
            NetImageView coverView;
        }
    }
}
