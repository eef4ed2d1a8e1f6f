/*
 * Shows a user's collection list inside a tab. It loads the list first from local storage and then
 * from the server until a reply with code 200 arrives, and it reveals the list 20 items at a time
 * as the user scrolls. Server results come back through onResult and are posted as messages to
 * mHandler, and handleMessage then updates the views. Subclasses supply the local query, the
 * remote request, the adapter and the texts. mList holds the full data, while the nested adapter
 * shows either mList or a prefix of it. Selection lives in each item's isDelete flag, which edit
 * mode, single delete and removal all read.
 */
package com.norveza.writer.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.MainActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.app.NorvezaApplication;
import com.norveza.app.BaseTabState;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.listener.ModelListener;
import com.norveza.controller.main.R;
import com.norveza.database.model.CollectionInfo;
import com.norveza.model.sync.CollectionSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FavoritBaseState extends BaseTabState implements View.OnClickListener, UiHandler.HandlerCallback,
        ModelListener {

    /**
     * These are values for Message.what, except MSG_DATA_LOADED and DELETE, which travel in arg1
     * of an INIT_SUCCESS message; MSG_REMOVE and NEED_LOGIN are public, so code outside this class
     * may post them.
     */
    private static final int INIT_SUCCESS = 1;
    private static final int MSG_NONE = 0;
    private static final int MSG_REFRESH = 2;
    private static final int MSG_NET_ERROR = 3;
    public static final int MSG_REMOVE = 4;
    public static final int NEED_LOGIN = 5;
    private static final int MSG_DATA_LOADED = 6;
    private static final int DELETE = 7;
    private CollectionActivity activity;

    /**
     * Receives messages from onResult and from the adapter's requestDelete, and hands them to
     * handleMessage through the HandlerCallback this class implements; subclasses pass it to their
     * adapter.
     */
    protected Handler mHandler = new UiHandler(this);

    protected CollectionListener stateListener;

    protected CollectionManager collectionModel;

    private View rootView;

    private PullToRefreshListView refreshListView;
    protected ListView listView;

    protected FavoritBaseAdapter adapter;

    private TextView topText;
    private LinearLayout topBanner;

    private EmptyView mEmptyView;
    private AlertDialog2 deleteDialog;

    private LoadingDialog mToastDialog;

    protected Resources mResources;
    /**
     * Next page to reveal, starting at 1; loadNextPage advances it and resetList leaves it as it
     * is.
     */
    private int pageIndex = 1;

    /**
     * Full data set; the adapter holds either this list or a subList view starting at index 0, so
     * an adapter position is also an mList position.
     */
    protected List<CollectionInfo> mList;

    /**
     * A float so that size / PAGE_SIZE in resetList divides without truncation before Math.ceil
     * rounds up.
     */
    protected static final float PAGE_SIZE = 20.0f;

    protected int pageCount;
    /**
     * Stays true until a server reply with code 200; while it is true, loadData also asks the
     * server.
     */
    private boolean initLoaded = true;
    /**
     * Set just before a remote request and cleared in onResult, so loadData cannot start a second
     * request while one is pending.
     */
    private boolean loading = false;

    /**
     * The activity is cast to CollectionActivity, so passing any other Activity throws
     * ClassCastException.
     */
    public FavoritBaseState(Activity activity, CollectionListener l) {
        this.activity = (CollectionActivity)activity;
        this.stateListener = l;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case INIT_SUCCESS:
                // arg1 tells which kind of success this is; only a loaded list carries data, as a
                // List<CollectionInfo> in obj.
                if (msg.arg1 == MSG_DATA_LOADED) {
                    @SuppressWarnings("unchecked")
					List<CollectionInfo> list = (List<CollectionInfo>) msg.obj;
                    onDataLoaded(list);
                } else if (msg.arg1 == DELETE){
                }
                dismissLoadingView();
                break;
            // This is a failure while no data is shown: checkDataState finds the list empty and
            // shows the error view.
            case MSG_REFRESH:
                dismissToast();
                dismissLoadingView();
                checkDataState(mList);
                break;
            // This is a failure with data already on screen: the list stays visible and only a
            // message is shown.
            case MSG_NET_ERROR:
                dismissToast();
                dismissLoadingView();
                checkDataState(mList);
                getCollectionActivity().showMsg("网络异常");
                break;
            case MSG_REMOVE:
                handleDeleteMessage(msg);
                break;
            // Starts the login flow from the collection activity and then finishes that activity,
            // so the collection screen closes.
            case NEED_LOGIN :
                dismissToast();
                LoginParams loginParams = new LoginParams.LoginRequestBuilder().setLoginType(200).setFlag(true).build();
                AccountManager.getInstance().login(getCollectionActivity(), loginParams, null, -1);
                getCollectionActivity().finish();
                break;
            default:
                break;
        }
    }

    private void checkDataState(List<CollectionInfo> list) {
        if (list == null || list.isEmpty()) {
            showNetErrorView();
        } else {
            updateViewVisibility();
        }
    }

    /**
     * The model must exist before initViews, because initViews calls loadData and the subclasses
     * query collectionModel there; mResources must be set first because the empty-view texts read
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mResources = NorvezaApplication.getContext().getResources();
        initModel();
        rootView = inflateRootView(inflater, container);
        initViews();
        return rootView;
    }

    /**
     * After a successful server reply, initLoaded is false, so a retry reloads only local data.
     */
    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        loadData();
    }

    private View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.act_my_favorit, container, false);
    }

    private void initModel() {
        collectionModel = new CollectionManager();
    }

    /**
     * endEdit runs after the first load so the screen starts outside edit mode.
     */
    private void initViews() {
        topText = (TextView) rootView.findViewById(R.id.act_my_favorit_top_text);
        topBanner = (LinearLayout) rootView.findViewById(R.id.act_my_favorit_top_banner);
        mEmptyView = (EmptyView) rootView.findViewById(R.id.act_favorit_emptyview);
        mEmptyView.setIconImage(R.drawable.icon_collection_no_data);
        mEmptyView.setEmptyText(getEmptyText());
        mEmptyView.setButtonText(getEmptyButtonText());
        mEmptyView.setButtonClickListener(this);
        initListView();
        loadData();
        getCollectionActivity().endEdit();
    }

    protected String getEmptyText() {
        return mResources.getString(R.string.my_favorit_no_data_text);
    }

    /**
     * Only scroll-to-end loading is enabled; reaching the end of the list calls loadNextPage, and
     * both pull gestures stay off.
     */
    private void initListView() {
        adapter = createAdapter();
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.my_favorit_lv);
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(getOnItemClickListener());
        listView.setOnItemLongClickListener(getOnItemLongClickListener());
        listView.setAdapter(adapter);
        NetworkUtils.setFastScrollThumb(getCollectionActivity(), listView, R.drawable.fastscroll_thumb);
    }

    // shows the list page by page, each page adds PAGE_SIZE more items
    protected void loadNextPage() {
        // Ends the footer's loading state on every call, including the call that finds no more
        // pages.
        refreshListView.onPullUpRefreshComplete();

        // With 45 items pageCount is 3: page 1 shows items 0-19, page 2 items 0-39, page 3 the
        // whole list, and at pageIndex 4 the footer reports no more data.
        if (pageIndex > pageCount) {
            refreshListView.setHasMoreData(false);
        } else {
            List<CollectionInfo> list;
            // The last page gives the adapter mList itself; earlier pages give it a subList prefix
            // backed by mList.
            if (pageIndex == pageCount) {
                list = mList;
            } else {
                int end = (int) (pageIndex * PAGE_SIZE);
                int listSize = mList.size();
                // Caps the end at the list size, e.g. 30 items on page 2 give min(40, 30) = 30.
                end = end <= listSize ? end : listSize;
                list = mList.subList(0, end);
            }
            adapter.setData(list);
            pageIndex++;
        }
    }

    /**
     * Empty data hides the banner and the list, shows the empty view, hides the parent's edit
     * button and ends edit mode; otherwise it does the reverse and leaves edit mode as it is.
     */
    protected void updateViewVisibility() {
        updateTopText();
        if (mList == null || mList.isEmpty()) {
            if (topBanner != null) {
                topBanner.setVisibility(View.GONE);
            }
            setEmptyViewVisibility(View.VISIBLE);
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            updateParentState(false);
            getCollectionActivity().endEdit();
        } else {
            if (topBanner != null) {
                topBanner.setVisibility(View.VISIBLE);
            }
            setEmptyViewVisibility(View.GONE);
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            updateParentState(true);
        }
    }

    private void setEmptyViewVisibility(int visibility) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty_action_button) {
            openBookstore();
        }
    }

    protected void openBookstore() {
        MainActivity.openTab(getCollectionActivity(), "tag_bookstore");
    }

    /**
     * Code 200 means success, and the list under the "get" key is posted to the handler rather
     * than applied here. initLoaded is cleared on any 200 reply, even one without data, so later
     * loadData calls stay local. Any other code leaves initLoaded set, so a retry asks the server
     * again.
     */
    @Override
    public void onResult(final int resultCode, Object obj) {
        switch (resultCode) {
            case 200:
                if (obj != null) {
                    ApiResponse apiResponse = (ApiResponse) obj;
                    if (apiResponse.getData("get") != null) {
                        Message msg = Message.obtain();
                        msg.what = INIT_SUCCESS;
                        msg.arg1 = MSG_DATA_LOADED;
                        msg.obj = apiResponse.getData("get");
                        mHandler.sendMessage(msg);
                    }
                }
                initLoaded = false;
                break;
            default:
                if (mList == null || mList.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    mHandler.sendEmptyMessage(MSG_NET_ERROR);
                }

        }
        // Cleared for every outcome so that the next loadData may run.
        loading = false;
    }

    /**
     * Subclasses call this directly for local data, and the handler calls it for server data. A
     * null or empty result becomes a new empty list, so mList is never null afterwards; a
     * non-empty result also reveals the next page.
     */
    protected void onDataLoaded(List<CollectionInfo> mList) {
        if (mList == null || mList.isEmpty()) {
            resetList(new ArrayList<CollectionInfo>());
        } else {
            resetList(mList);
            loadNextPage();
        }
        dismissNetErrorView();
        updateViewVisibility();
    }

    /**
     * Replaces the data and recomputes pageCount, e.g. 41 items give ceil(2.05) = 3; the adapter
     * gets the full list here, and onDataLoaded then narrows it with loadNextPage.
     */
    protected void resetList(List<CollectionInfo> newList) {
        mList = newList;
        pageCount = (int) Math.ceil((mList.size() / PAGE_SIZE));
        if (adapter != null) {
            adapter.setData(mList);
        }
    }

    /**
     * The count is mList.size(), so it covers the whole data set and not just the revealed pages;
     * the text is parsed as HTML, so the string resources may carry markup.
     */
    protected void updateTopText() {
        if (mList != null && !mList.isEmpty()) {
            topBanner.setVisibility(View.VISIBLE);
            String text = buildTotalText();
            topText.setText(Html.fromHtml(text));
        } else {
            if (topBanner != null) {
                topBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the start format string with the item count, the end string and the subclass suffix,
     * which is empty unless a subclass overrides it.
     */
    protected String buildTotalText() {
        return mResources.getString(R.string.my_favorit_total_num_start, mList.size(),
                mResources.getString(R.string.my_favorit_total_num_end), getTotalSuffix());
    }

    protected String getTotalSuffix() {
        return "";
    }

    /**
     * Creates the loading dialog once and reuses it afterwards; it is always cancellable, and its
     * cancel listener does nothing.
     */
    protected void showToast(boolean showProgressDialog, String msg) {

        if (mToastDialog == null) {
            mToastDialog = new LoadingDialog(getCollectionActivity());
            mToastDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        mToastDialog.setCancelEnabled(true);
        mToastDialog.showMessage(showProgressDialog, msg);
    }

    private void dismissToast() {
        if (mToastDialog != null) {
            mToastDialog.dismiss();
        }
    }

    /**
     * Switching the mode either way clears every selection through setEditable.
     */
    public void setEditMode(boolean editable) {
        if (adapter != null) {
            adapter.setEditable(editable);
        }
    }

    public CollectionActivity getCollectionActivity() {
        return activity;
    }

    /**
     * Handles a single-item delete posted by requestDelete: the bundle's book id and source type
     * form a one-entry map for the model, with this state as the listener. onDeleteSuccess runs
     * right after the request is issued, not from a model reply, and it removes every item whose
     * isDelete flag is set.
     */
    protected void handleDeleteMessage(Message msg) {
        String type = msg.getData().getString("source");
        String bookId = msg.getData().getString("bookId");

        HashMap<String, String> deleteMap = new HashMap<>();
        deleteMap.put(bookId, type);
        collectionModel.deleteCollections(deleteMap, this);

        // An extra statistics event is sent only for source type 4.
        if (String.valueOf(4).equals(type)) {
            StatisticsAgent.onEvent("ColletionActivity", "wr_c_cc_wc50");
        }

        onDeleteSuccess();
    }

    /**
     * Adapter removal shrinks mList, because the adapter holds mList or a view of it, so the
     * updateViewVisibility call that follows can find the list empty and switch to the empty view.
     */
    public void onDeleteSuccess() {
        listView.setVisibility(View.VISIBLE);
        dismissNetErrorView();
        dismissToast();
        removeSelectedItems();
        updateViewVisibility();
        ToastUtils.showToast(mResources.getString(R.string.my_favorit_delete_success));
    }

    protected void removeSelectedItems() {
        adapter.remove();
        stateListener.onDataChanged();
    }

    /**
     * Local data is loaded and shown first. The server is asked only while initLoaded is set, and
     * in that case the loading view stays up only if the local list was empty, so any cached items
     * are visible while the request runs.
     */
    protected void loadData() {
        if (loading) {
            return;
        }
        showLoadingView();
        loadLocalData();
        if (initLoaded) {
            if (mList == null || mList.isEmpty()) {
            } else {
                dismissLoadingView();
            }
            loading = true;
            loadRemoteData();
        } else {
            dismissLoadingView();
        }

    }

    public abstract void loadLocalData();

    /**
     * loadData sets loading before this call and only onResult clears it, so an implementation
     * that never reports back blocks every later loadData.
     */
    protected abstract void loadRemoteData();

    protected abstract void deleteSelected();

    protected abstract FavoritBaseAdapter createAdapter();

    /**
     * In edit mode a tap toggles the item's isDelete flag and reports the selection to the
     * listener: onAllSelectedChanged gets false only when every shown item is selected, and the
     * action button is enabled whenever at least one item is. Outside edit mode the tap opens the
     * item.
     */
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectionInfo info = (CollectionInfo) adapter.getList().get(position);
                if (info != null) {
                    if (adapter.isEditMode()) {
                        if (info.getIsDelete() == 1) {
                            info.setIsDelete(0);
                        } else {
                            info.setIsDelete(1);
                        }
                        List<CollectionInfo> list = adapter.getSelectedItems();
                        if (list.isEmpty()) {
                            stateListener.onAllSelectedChanged(true);
                            stateListener.onActionButtonEnabledChanged(false);
                        } else if (list.size() == adapter.getList().size()) {
                            stateListener.onAllSelectedChanged(false);
                            stateListener.onActionButtonEnabledChanged(true);
                        } else {
                            stateListener.onAllSelectedChanged(true);
                            stateListener.onActionButtonEnabledChanged(true);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        openItem(info);
                    }
                }
            }

        };
    }

    protected void openItem(CollectionInfo info) {

    }

    /**
     * Acts only outside edit mode; mList.get(position) matches the pressed row because the
     * adapter's list is mList or a prefix of it. Returning true consumes the long press in both
     * modes, so no click follows it.
     */
    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!adapter.isEditMode()) {
                    CollectionInfo info = mList.get(position);
                    showDeleteConfirm(info, position);
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        };
    }

    /**
     * Builds a new dialog on every call; confirming marks the item and posts its delete through
     * the adapter's requestDelete, and cancelling does nothing.
     */
    protected void showDeleteConfirm(final CollectionInfo info, final int position) {
        if (info != null) {
            String title = info.getBookName();
            if (deleteDialog != null && !deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = new AlertDialog2.AlertDialogBuilder(getCollectionActivity()).setTitle(title)
                    .setMessage(getDeleteConfirmText())
                    .setPositiveButton(mResources.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.requestDelete(info, position);
                        }

                    }).setNegativeButton(mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        }
    }

    protected void updateParentState(boolean visible) {
        stateListener.onEditButtonVisibleChanged(visible);
    }

    protected String getDeleteConfirmText() {
        return mResources.getString(R.string.my_favorit_delete_sure);
    }

    protected abstract String getEmptyButtonText();

    public FavoritBaseAdapter getAdapter() {
        return adapter;
    }
    /**
     * Holds the list the rows show and the edit-mode flag. Selection is stored in each
     * CollectionInfo's isDelete field, where 1 means selected, and getSelectedItems, remove and
     * the row views all read it.
     */
    abstract static class FavoritBaseAdapter extends BaseAdapter {
        protected List<CollectionInfo> mList;
        private boolean editMode = false;
        protected LayoutInflater mInflater;

        protected Handler mHandler;

        public FavoritBaseAdapter(Context context, Handler mHandler) {
            super();
            mInflater = LayoutInflater.from(context);
            this.mHandler = mHandler;
        }

        /**
         * Keeps the given list itself, so removals in remove() also change the list the caller
         * passed, which is mList or a view of it.
         */
        public void setData(List<CollectionInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids shift after a removal.
            return position;
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditable(boolean editable) {
            this.editMode = editable;
            setAllSelected(false);
        }

        /**
         * Drops every item marked with isDelete 1 and clears its pending update marker in
         * CollectionSync; with a null or empty list it only refreshes the view.
         */
        protected void remove() {
            if (mList != null && !mList.isEmpty()) {
                List<CollectionInfo> list = getSelectedItems();
                mList.removeAll(list);
                for (CollectionInfo collectionInfo : list) {
                    if (CollectionSync.hasUpdate(collectionInfo.getUserId(), collectionInfo.getBookId())) {
                        CollectionSync.clearUpdate(collectionInfo.getUserId(), collectionInfo.getBookId());
                    }
                }
            }
            notifyDataSetChanged();
        }

        public List<CollectionInfo> getSelectedItems() {
            List<CollectionInfo> list = new ArrayList<CollectionInfo>();
            if (mList != null && !mList.isEmpty()) {
                for (CollectionInfo info : mList) {
                    if (1 == info.getIsDelete()) {
                        list.add(info);
                    }
                }
            }
            return list;
        }

        public List<CollectionInfo> getList() {
            return mList;
        }

        /**
         * The mark lets remove() drop this item when the handler's delete path calls
         * onDeleteSuccess; of the four bundle keys, handleDeleteMessage reads only source and
         * bookId.
         */
        protected void requestDelete(CollectionInfo info, int position) {
            info.setIsDelete(1);// 状态设置为删除中
            Message msg = Message.obtain();
            msg.what = MSG_REMOVE;
            Bundle bundle = new Bundle();
            bundle.putString("source", String.valueOf(info.getType()));
            bundle.putString("bookId", info.getBookId());
            bundle.putString("bookName", info.getBookName());
            bundle.putString("author", info.getBookAuthor());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * Applies only to the adapter's list, which may be just the revealed pages rather than all
         * of mList.
         */
        public void setAllSelected(boolean isSelected) {
            if (mList != null && !mList.isEmpty()) {
                if (isSelected) {
                    for (CollectionInfo info : mList) {
                        info.setIsDelete(1);
                    }
                } else {
                    for (CollectionInfo info : mList) {
                        info.setIsDelete(0);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
