/*
 * Shows a paged list of recommended books for the column id passed in the intent. Each request
 * loads one page, and each page is added to what is already shown. onCreate creates the controller
 * once, makes this activity its listener and queues STATE_INIT. onRequestStart binds views and
 * reads the title and theme colour, and initListView adds the load-more footer and listeners, then
 * requests the first page. onResult stores a RecommendResult and signals the handler. onRequestEnd
 * hides the loading and error panels, adds the books to the adapter and moves pageIndex on. Item
 * clicks open a book cover only when the book's hide states allow it.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.adapter.RecommendBookAdapter;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.common.RetryManager;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.LogUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.MoreRecommendController;
import com.norveza.controllerpad.R;
import com.norveza.data.load.callback.DataCallback;
import com.norveza.data.model.RecommendResult;
import com.norveza.database.model.BookInfo;
import com.norveza.interfaces.ResultListener;

import java.util.List;

public class MoreRecommengActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, DataCallback, ResultListener {
    private final int STATE_INIT = 0;
    private final int STATE_SUCCESS = 1;
    private final int STATE_EMPTY = 2;
    private final int STATE_ERROR = 3;
    /**
     * Parsed from each result's total count; it keeps its old value when the count is missing or
     * not a number.
     */
    int totalCount;
    /**
     * Starts at 1 and is raised only after a page that held books, so a page with no books leads
     * to the same index being requested again.
     */
    int pageIndex = 1;

    /**
     * Holds every loaded page. It stays null until the first page with books, and onResult uses
     * that null to choose STATE_EMPTY over STATE_ERROR.
     */
    List<BookInfo> bookList;
    private RecommendBookAdapter adapter;
    MoreRecommendController controller;
    private RecommendResult recommendResult;
    
    LinearLayout loadingView;
    LinearLayout errorView;
    LoadMoreFooter loadMoreFooter;
    private CommonTitle titleBar;
    private ListView listView;
    /**
     * Read from the "color" extra and passed to the adapter when it is created.
     */
    private String themeColor;
    
    private UiHandler handler = new RecommendHandler(this, this);

    /**
     * The footer is added to the list before any adapter is set. The first page is requested, then
     * the footer and the full-screen loading view are shown.
     */
    final void initListView() {
        findViewById(R.id.retry).setOnClickListener(this);
        LoadMoreCallback callBack = new LoadMoreCallback(this);
        loadMoreFooter = new LoadMoreFooter(this, callBack);
        listView.addFooterView(loadMoreFooter);
        listView.setOnItemClickListener(this);
        requestData();
        loadMoreFooter.startLoading();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The column id is read from the intent on each call, and it is sent with the current
     * pageIndex under request id 0.
     */
    final void requestData() {
        Intent intent = getIntent();
        String columnId = intent.getStringExtra("columnId");

        controller.request(0, columnId, pageIndex);
    }

    @Override
    public void onRequestStart() {
        // Views and intent extras are bound here, so listView, the panels and themeColor exist
        // before initListView and onRequestEnd use them.
        loadingView = (LinearLayout) findViewById(R.id.include_loading);
        errorView = (LinearLayout) findViewById(R.id.include_error);

        titleBar = (CommonTitle)findViewById(R.id.title);
        titleBar.setLeftClickListener(MoreRecommengActivity.this);
        Intent intent = getIntent();
        titleBar.setTitle(intent.getStringExtra("title"));
        themeColor = intent.getStringExtra("color");
        listView = (ListView) findViewById(R.id.act_morerecommeng_list);
        
    }

    @Override
    public void onResult(int actionCode, Object object) {
        // Code -1 is success. Any other code gives STATE_EMPTY if nothing has loaded yet, or
        // STATE_ERROR if earlier pages are already shown.
        switch (actionCode) {
            case -1:
                recommendResult = (RecommendResult) object;
                handler.sendEmptyMessage(STATE_SUCCESS);
                break;
            default:
                if (null == bookList) {
                    handler.sendEmptyMessage(STATE_EMPTY);
                } else {
                    handler.sendEmptyMessage(STATE_ERROR);
                }
                break;
        }
    }

    @Override
    public void onRequestEnd() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        
        // Does nothing when no result has been stored yet.
        if (recommendResult != null) {
            try {
                // For example, "42" sets totalCount to 42. "abc" throws NumberFormatException,
                // which is logged, and totalCount keeps its old value.
                if (!TextUtils.isEmpty(recommendResult.getTotalCount())) {
                    totalCount = Integer.parseInt(recommendResult.getTotalCount());
                }
            } catch (Exception e) {
                LogUtil.info("activityInitData:" + e.toString());
            }
            if (null != recommendResult.getBookList() && recommendResult.getBookList().size() > 0) {
                List<BookInfo> tempList = recommendResult.getBookList();
                
                // The first page's list object becomes bookList itself, and later pages are added
                // into it.
                if (null == bookList) {
                    bookList = tempList;
                } else {
                    bookList.addAll(tempList);
                }
                // The adapter is created once, with the theme colour; later pages only refresh it.
                if (null == adapter) {
                    adapter = new RecommendBookAdapter(MoreRecommengActivity.this,themeColor);
                    adapter.setData(bookList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(bookList);
                    adapter.notifyDataSetChanged();
                }
                // The footer stops loading and the page index advances only when this page held
                // books.
                loadMoreFooter.stopLoading();
                pageIndex++;
            }
        }
    }

    /**
     * The DataCallback hooks from here to onTimeout have empty bodies; results are handled through
     * onResult and onRequestEnd instead.
     */
    @Override
    public void onStartLoad() {
    }

    @Override
    public void onFinishLoad() {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(MoreRecommengActivity.this);
                break;
            // Retry passes a RecommendRetryCallback to RetryManager rather than calling
            // requestData directly.
            case R.id.retry:
                RecommendRetryCallback retryCallback = new RecommendRetryCallback(MoreRecommengActivity.this);
                RetryManager.getInstance().retry(MoreRecommengActivity.this, retryCallback);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created only once, but the listener is set on every onCreate.
        if (controller == null) {
            controller = (MoreRecommendController) ControllerFactory.getInstance().createController(11, this);
        }
        controller.setResultListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_morerecommeng);
        handler.sendEmptyMessage(STATE_INIT);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller before the activity is torn down.
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check skips the footer row, whose position equals bookList.size() because the
        // footer follows the items. For example, with 20 books the footer is position 20 and is
        // ignored.
        if (bookList != null && position < bookList.size()) {
            BookInfo bookItem = bookList.get(position);
            String bookHideState = bookItem.getBookHideState();
            // The book must have an empty hide state, and a null state fails this check. Even then
            // the cover opens only when coverHideState is 1; each other case shows its own toast.
            if ("".equals(bookHideState)) {
                int coverHideState = bookItem.getCoverHideState();
                if (1 == coverHideState) {
                   BookCoverActivity.startBookCover(this, bookItem.getBookId());
                } else {
                    showToast(getString(R.string.error_bookswitch_coverisclose));
                }
            } else {
                showToast(getString(R.string.error_bookswitch_ishide));
            }
        }
    }

    /**
     * 系统返回键
     * 
     * @param keyCode
     *            键值
     * @param event
     *            事件
     * @return 是否 表示事件是否已经被 消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closed through ActivityNavigator; other keys use the default
        // handling.
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

}
