/*
 * Drives the collect button on a book cover page. The page's JSON state is parsed into a
 * CollectionState, the action bar icon is set from it, and a tap adds or removes the book through
 * CollectionModel. CollectCallback writes the outcome back into the shared state, refreshes the
 * icon, shows a message and closes the progress dialog that toggleCollection opened.
 * toggleCollection builds its request from whatever state refreshState last parsed.
 */
package com.norveza.writer.collection;

import android.text.TextUtils;
import android.view.View;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.listener.ModelListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.norveza.base.common.utils.JsonUtil;
import com.norveza.base.common.utils.NetworkUtils;

/**
 * 图书封面页的MVP模式
 *只负责收藏按钮的业务处理
 *
 */
public class CollectionWebPresenter {

    private final String TAG = "CollectionWebPresenter";
    /**
     * The same id is used to find the existing action bar item and to create it, so updateMenuIcon
     * keeps a single item and updates it in place.
     */
    private static final int MENU_ID_COLLECT = 805;
    private View.OnClickListener clickListener;
    private ActionBarActivity activity;
    private ActionBar actionBar;
    private CollectionState state = new CollectionState();
    /**
     * Defaults to "502". reportCollectClick only checks for "666" and "667", so the default falls
     * through to the source-based events.
     */
    private String mTopClass = "502";

    public void setTopClass(String mTopClass) {
        this.mTopClass = mTopClass;
    }

    public static class CollectionState {
        /** 图书对应的类型 */
        public String source;
        public String id;
        public String topClass;
        /** 是否显示收藏按钮 */
        public boolean showMenu;
        /** 是否已收藏 */
        public boolean collected;

        /** 解析到了json数据 */
        public boolean parsed;

        public String bookName;
        public String author;

        /**
         * Overwrites the fields from the JSON, where missing keys become empty strings or false
         * through the opt methods. If the text is not a JSON object, only parsed is set to false,
         * and the other fields keep their earlier values.
         */
        public void parseStateJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.source = jsonObject.optString("source");
                this.id = jsonObject.optString("id");
                this.showMenu = jsonObject.optBoolean("show");
                this.collected = jsonObject.optBoolean("isCollected");
                this.bookName=JsonUtil.getString(jsonObject, "bookName");
                this.author=JsonUtil.getString(jsonObject, "author");
                this.topClass=JsonUtil.getString(jsonObject, "topClass");
                this.parsed = true;
            } catch (JSONException e) {
                this.parsed = false;
                e.printStackTrace();
            }
        }
    }

    public CollectionWebPresenter(ActionBarActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    /**
     * Fires analytics only while the book is not yet collected, that is, before an add. It checks
     * the mTopClass field set through setTopClass, not state.topClass. "666" and "667" get their
     * own events. Otherwise source "1" or "8" sends col_b_a, "6" sends col_bl_a, and other sources
     * send nothing. A BookCoverWebActivity also sends an event carrying the book id.
     */
    public void reportCollectClick() {
        if (state != null && !state.collected) {
            LogUtils.debug(TAG, "mTopClass === " + mTopClass);
            if (TextUtils.equals(mTopClass, "666")) {
                StatisticsAgent.onEvent("BookCoverWebActivity", "bw_cm_collect_clk");
                
            }else if (TextUtils.equals(mTopClass, "667")) {
                StatisticsAgent.onEvent("BookCoverWebActivity", "bw_nv_collect_clk");               
            }else {
                String source=state.source;
                if (TextUtils.equals(source, String.valueOf(1)) || TextUtils.equals(source, String.valueOf(8))) {
                    StatisticsAgent.onEvent("ColletionActivity",
                            "col_b_a");
                    // 加统计
                } else if (TextUtils.equals(source, String.valueOf(6))) {
                    StatisticsAgent.onEvent("ColletionActivity",
                            "col_bl_a");
                }               
            }
            

            if (activity instanceof BookCoverWebActivity) {
                Map<String, String> loguploadData = new HashMap<String, String>(
                        1);
                loguploadData.put("bid", state.id);
                StatisticsAgent.onEventWithParams(
                        "BookCoverWebActivity",
                        "col_b_c_a", loguploadData);
            }
        }
    }

    /**
     * The icon is refreshed only after a successful parse, so invalid JSON leaves the current icon
     * as it is.
     */
    public void refreshState(String jsonStr) {
        parseStateJson(jsonStr);
        if (state.parsed) {
            updateMenuIcon(state);
        }
    }

    public void parseStateJson(String jsonStr) {
        if (state != null) {
            state.parseStateJson(jsonStr);
        }
    }

    /**
     * Without a connection it shows a network error and leaves state alone. Otherwise it opens a
     * progress dialog that CollectCallback later closes. The action is the opposite of
     * state.collected, and state changes only when the callback receives 200.
     */
    public void toggleCollection() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            showMessageRes(R.string.net_error_text);
        } else if (state != null) {
            boolean toCollect = !state.collected;
            activity.showProgressDialog(activity.getString(toCollect ? R.string.collect_loading : R.string.collect_cancel_loading));
            CollectCallback cb = new CollectCallback(toCollect);
            if (toCollect){                
                CollectionBook book = new CollectionBook();
                book.setBookId(state.id);
                book.setBookName(state.bookName);
                book.setAuthor(state.author);
                book.setSource(state.source);
                book.setmTopClass(state.topClass);
                LogUtils.info("CollectionWebPresenter", "ADD collection: source:" + book.getSource() + ",bid:"
                        + book.getBookId() + ",name:" + book.getBookName() + ",author:" + book.getAuthor());
                CollectionModel.addCollection(book, cb);
            } else {
                LogUtils.info("CollectionWebPresenter", "REMOVE collection: source:" + state.source + ",bid:"
                        + state.id);
                //反向收藏
                Map<String, String> collection=new HashMap<String,String>();
                collection.put(state.id, state.source);
                CollectionModel.deleteCollections(collection,cb);
            }
        }
    }

    /**
     * Runs on the UI thread. An existing item only has its icon swapped and is made visible. A
     * missing item is created but added only when showMenu is set, so showMenu matters only before
     * the first add.
     */
    public void updateMenuIcon(final CollectionState state) {

        if (state.parsed) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ActionMenuItem item = actionBar.findMenuItem(MENU_ID_COLLECT);
                    int iconId = state.collected ? R.drawable.icon_collect_s
                            : R.drawable.icon_collect_n;
                    if (item != null) {
                        item.setIconResId(iconId);
                        item.setVisible(true);
                        actionBar.updateMenuItem(item);
                    } else {
                        ActionMenuItem menuItem = new ActionMenuItem(activity,
                                MENU_ID_COLLECT, iconId, 0);
                        
                        menuItem.setAlwaysShow(true);
                        if (state.showMenu) {
                            actionBar.addMenuItem(menuItem);
                        }
                    }
                    if(activity != null) {
                        if(activity instanceof BookCoverWebActivity) {
                            ((BookCoverWebActivity)activity).onCollectMenuChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fixed to the action it was created for, so the new collected value and the message come from
     * toCollect rather than from state.
     */
    private class CollectCallback implements ModelListener {
        private boolean toCollect = false;

        public CollectCallback(boolean toCollect) {
            this.toCollect = toCollect;
        }

        @Override
        public void onResult(int errCode, Object object) {
            // object is null for 10103 transport errors, which the default branch handles by
            // showing the generic failure message.
            ApiResponse response = (ApiResponse) object;
            // 200 updates state and the icon. 20402, which is server state 304 remapped by
            // parseAddResult, shows a full message that depends on whether source is "6". Any
            // other code shows the server message if there is one, otherwise a generic failure.
            // The dialog is dismissed in every case.
            switch (errCode) {
            case 200: {
                state.collected = toCollect;
                updateMenuIcon(state);
                showMessageRes(toCollect ? R.string.collect_success : R.string.collect_cancel_success);
                if (state.collected && activity instanceof BookCoverWebActivity) {
                    Map<String, String> loguploadData = new HashMap<String, String>(
                            1);
                    loguploadData.put("bid", state.id);
                    StatisticsAgent.onEventWithParams(
                            "BookCoverWebActivity",
                            "col_b_c_a_s",
                            loguploadData);
                }
                break;
            }
            case 20402: {
                if(TextUtils.equals(state.source, String.valueOf(6))) {
                    showMessageRes(R.string.collect_booklist_fail_full);
                }else {
                    showMessageRes(R.string.collect_fail_full);
                }              
                break;
            }
            default: {
                if (response != null && !TextUtils.isEmpty(response.getErrMsg())){
                    showMessage(response.getErrMsg());
                } else {
                    showMessageRes(toCollect ? R.string.collect_fail : R.string.collect_cancel_fail);
                }
            }
            }
            activity.dismissProgressDialog();
        }
    }

    public CollectionState getState() {
        return state;
    }

    private void showMessageRes(int resId) {
        showMessage(activity.getString(resId));
    }

    private void showMessage(String message) {
        activity.showMsg(message);
    }
}
