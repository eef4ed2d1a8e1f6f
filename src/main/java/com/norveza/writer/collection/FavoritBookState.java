/*
 * Book-collection tab of the collection screen. It fills the base list with the current user's
 * stored collections, asks the server for the same selection, and draws each row with cover,
 * title, author, collection time, a closed-book note, an edit check mark and an update dot.
 * Tapping a row opens either a browser page or the book's cover page, depending on its type and
 * status, and clears the book's update marker. Deleting the selection sends a map from book id to
 * type to the model and then updates the list locally.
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
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.sync.CollectionSync;

import java.util.HashMap;
import java.util.List;

public class FavoritBookState extends FavoritBaseState {

	public static final String TAG = "FavoritBookState";

	static class FavoritBookAdapter extends FavoritBaseAdapter {

		static class ViewHolder {
			public NetImageView coverImage;
			public TextView titleView;
			public TextView authorView;
			public TextView tipView;
			public ImageView checkView;
 		}

		public FavoritBookAdapter(Context context,Handler handler) {
			super(context,handler);
		}

		/**
		 * Reuses the holder stored in the view's tag; a freshly inflated view gets a new holder
		 * only when it has no tag yet.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CollectionInfo info = mList.get(position);
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.item_my_favorit, parent, false);
				holder = (ViewHolder) convertView.getTag();
				if(holder == null){
					holder = new ViewHolder();
					holder.coverImage = (NetImageView) convertView.findViewById(R.id.item_favorite_book_cover);
					holder.titleView = (TextView) convertView.findViewById(R.id.item_favorite_title);
					holder.authorView = (TextView) convertView.findViewById(R.id.item_favorite_des);
					holder.tipView = (TextView) convertView.findViewById(R.id.item_favorite_tip);
					holder.checkView = (ImageView) convertView.findViewById(R.id.item_favorite_book_check);
					convertView.setTag(holder);
				}
			}
			if (info != null) {
				holder.titleView.setText(info.getBookName());
				holder.authorView.setText(info.getBookAuthor());
                String time = DateFormatUtils.format(String.valueOf(String.valueOf(info.getCollectionTime())), DateFormatUtils.DateFormatType.FORMAT_3);
				String status = "";
				// Status 2 appends the closed-book text after the time, and openItem routes the
				// same status to the closed-book page.
				if(2 == info.getStatus()){
					status = NorvezaApplication.getContext().getString(R.string.my_favorit_close);
				}
				holder.tipView.setText(time + status);
				// A placeholder is set on every bind, so a recycled row without a cover URL never
				// keeps the previous book's image; type 8 gets its own placeholder.
				if (8 == info.getType()) {
					holder.coverImage.setImageResource(R.drawable.icon_def_migu);
				} else {
					holder.coverImage.setImageResource(R.drawable.icon_def_bookimg);
				}
				if (!TextUtils.isEmpty(info.getCoverUrl())) {
					holder.coverImage.setImageUrl(info.getCoverUrl());
				}

				if (isEditMode()) {
					holder.checkView.setVisibility(View.VISIBLE);
				} else {
					holder.checkView.setVisibility(View.GONE);
				}
				if ((info.getIsDelete() == 1)) {
					holder.checkView.setSelected(true);
				} else {
					holder.checkView.setSelected(false);
				}
				// A red dot shows at the right of the title while CollectionSync reports an
				// update; openItem and the adapter's remove clear that marker.
				if (CollectionSync.hasUpdate(info.getUserId(), info.getBookId())) {
					holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.red_point, 0);
				} else {
					holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

			}
			return convertView;
		}

	}

	/**
	 * Acts only outside edit mode. Type 3 opens a browser page whose URL is built from the book
	 * name and author. Other types open the cover page, except status 2, which opens the
	 * closed-book URL in the browser.
	 */
	@Override
	protected void openItem(CollectionInfo info) {
		if (info != null) {
			if (!adapter.isEditMode()) {
				if (3 == info.getType()) {
					String bookAuthor = info.getBookAuthor();
					String url=	NorvezaUrls.getBookUrl(info.getBookName(),bookAuthor);
					BrowserParams brwParams = new BrowserParams();
					brwParams.setUrl(url);
					brwParams.setTitle(	getString(R.string.app_name));
					brwParams.setMenuMode("1");
					BrowserActivity.open(getActivity(), brwParams);
				} else {
					if (2 != info.getStatus()){
						BookCoverWebActivity.open(getCollectionActivity(), info.getBookId(), "1", "", info.getmTopClass());
					}else{
						String url=	NorvezaUrls.getClosedBookUrl(info.getBookName());
						BrowserParams brwParams = new BrowserParams();
						brwParams.setUrl(url);
						brwParams.setTitle(	getString(R.string.app_name));
						brwParams.setMenuMode("1");
						BrowserActivity.open(getActivity(), brwParams);
					}
				}

				// Clearing the marker and then refreshing the rows, the header and the listener
				// removes the red dot right away.
				if (CollectionSync.hasUpdate(info.getUserId(), info.getBookId())) {
					CollectionSync.clearUpdate(info.getUserId(), info.getBookId());
					adapter.notifyDataSetChanged();
					updateTopText();
					stateListener.onDataChanged();
				}
				//点击统计
				EventStatistics.onEvent(getCollectionActivity(), "267");
				StatisticsAgent.onEvent("MainActivity", "my_s5");
				EntrManager.recordEntry("cl");
			}
		}
		super.openItem(info);
	}

	@Override
	protected String getEmptyButtonText() {
		return mResources.getString(R.string.my_favorit_go_shucheng);
	}

	public FavoritBookState(Activity activity,CollectionListener l) {
		super(activity,l);
	}

	@Override
	public void onDestroy() {
		EntrManager.clear();
		super.onDestroy();
	}

	/**
	 * With no current user the list stays null, and onDataLoaded turns it into an empty list that
	 * shows the empty view; loadRemoteData sends the same three arguments, so the local and remote
	 * results cover the same set.
	 */
	@Override
	public void loadLocalData() {
		UserInfo info = AccountManager.getInstance().getCurrentUser();
		List<CollectionInfo> list = null;
		if (info != null && collectionModel != null) {
			list = collectionModel.getCollections(info.getUserId(),
					1,
					8, 3);
		}
		onDataLoaded(list);
	}

	@Override
	protected void loadRemoteData() {
		if (collectionModel != null) {
			collectionModel.requestCollections(this, 1,
					8, 3);
		}
	}

	/**
	 * The map is keyed by book id, so two selected items with the same id send one entry and the
	 * later type wins. As with a single delete, the list is updated right after the request is
	 * issued, and then edit mode ends.
	 */
	@Override
	protected void deleteSelected() {
		HashMap<String, String> deleteMap = new HashMap<String, String>();
		List<CollectionInfo> list = adapter.getList();
		if (list != null && !list.isEmpty()) {
			for (CollectionInfo collectionInfo : list) {
				if (1 == collectionInfo.getIsDelete()) {
					deleteMap.put(collectionInfo.getBookId(), String.valueOf(collectionInfo.getType()));
				}
			}
		}

		collectionModel.deleteCollections(deleteMap, this);

		onDeleteSuccess();
		getCollectionActivity().endEdit();

	}


	/**
	 * Passing mHandler lets the adapter's requestDelete post MSG_REMOVE back to this state.
	 */
	@Override
	protected FavoritBaseAdapter createAdapter() {
		return new FavoritBookAdapter(getCollectionActivity(),mHandler);
	}

}
