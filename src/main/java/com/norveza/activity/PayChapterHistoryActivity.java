/*
 * Shows the chapters the user has bought in one book, one page at a time, with a load-more footer.
 * onCreate gets the PurchaseHistoryController from ControllerFactory, reads bookId and
 * chapterTotal from the intent and posts MSG_INIT. onRequestStart binds the views; setupView wires
 * the clicks, adds the footer once and sends the first request. Each success advances page and
 * stores the reply, which onRequestEnd appends to one shared items list that the adapter received
 * with the first page. A failure posts MSG_EMPTY if no page has arrived yet and MSG_ERROR after
 * that.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.PayChapterHistoryAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.common.RetryManager;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PurchaseHistoryController;
import com.norveza.controllerpad.R;
import com.norveza.data.model.PayChapterHistoryInfo;
import com.norveza.data.model.PayChapterHistoryItem;
import com.norveza.interfaces.ResultListener;

import java.util.List;

public class PayChapterHistoryActivity extends ActivityBase implements
        View.OnClickListener, ResultListener {
    /**
     * Codes posted to PayChapterHistoryHandler; onCreate posts MSG_INIT and onResult posts the
     * other three.
     */
    private final int MSG_INIT = 0;
    private final int MSG_PAGE_LOADED = 1;
    private final int MSG_EMPTY = 2;
    private final int MSG_ERROR = 3;

    /**
     * 头栏
     */
    private CommonTitle titleBar;
    private ListView listView;
    
    /**
     * 显示加载中
     */
    LinearLayout loadingLayout;
    
    /**
     * 显示异常情况
     */
    LinearLayout errorLayout;

    /**
     * 章节总数提示
     */
    TextView chapterTotalView;

    private PayChapterHistoryInfo historyData;

    private String bookId, chapterTotal;

    /**
     * pageIndex is the page number reported by the last non-empty reply. page is the next page to
     * request: it starts at 1 and advances on every successful reply.
     */
    int pageIndex;
    int page = 1;

    /**
     * 加载更多机制
     */
    LoadMoreFooter footer;

    private PurchaseHistoryController controller;

    /**
     * Null until the first non-empty page arrives; after that it is the same list object the
     * adapter holds, grown with addAll.
     */
    List<PayChapterHistoryItem> items;

    private PayChapterHistoryAdapter adapter;

    Handler uiHandler = new PayChapterHistoryHandler(this);

    /**
     * 初始化视图并开始加载
     */
    final void setupView() {
        titleBar.setLeftClickListener(this);
        // 重试
        findViewById(R.id.retry).setOnClickListener(this);

        // 加载更多设置
        PayChapterHistoryLoadMoreListener listener = new PayChapterHistoryLoadMoreListener(this);
        // The footer is added only once, so running setupView again does not add a second footer
        // to the list.
        if (footer == null) {
            footer = new LoadMoreFooter(this, listener);
            listView.addFooterView(footer);
        }

        // The request goes out before the footer starts loading. The footer stops only when
        // onRequestEnd receives a non-empty page.
        loadHistory();
        footer.startLoading();

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开始加载数据
     */
    final void loadHistory() {
        // Always asks for the current value of page, passing 0 and bookId unchanged.
        controller.requestHistory(0, page, bookId);
    }

    /**
     * Only binds views. setupView uses titleBar and listView, so it depends on this having run
     * first.
     */
    @Override
    public void onRequestStart() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        listView = (ListView) findViewById(R.id.act_paychapterhistory_list);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        chapterTotalView = (TextView) findViewById(R.id.act_chapterTotal);
    }

    @Override
    public void onResult(int event, Object result) {
        switch (event) {
        case -1:
            // Advanced on every success, even an empty page. For example, after the first reply
            // page is 2, so the next loadHistory asks for page 2.
            page++;
            historyData = (PayChapterHistoryInfo) result;
            uiHandler.sendEmptyMessage(MSG_PAGE_LOADED);
            break;
        default:
            // If no page has been shown, the screen is reported as empty; once items are listed,
            // the failure is reported as an error instead.
            if (items == null) {
                uiHandler.sendEmptyMessage(MSG_EMPTY);
            } else {
                uiHandler.sendEmptyMessage(MSG_ERROR);
            }
            break;
        }
    }

    /**
     * 页面加载的结束。 后续工作：显示列表等
     */
    @Override
    public void onRequestEnd() {
        // Runs on every request end whether or not a page arrived: it hides the loading and error
        // layouts and shows the list and the purchased-chapter total.
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        chapterTotalView.setVisibility(View.VISIBLE);
        chapterTotalView.setText("本书已购入：" + chapterTotal + "章");

        if (historyData != null && historyData.getItems() != null
                && historyData.getItems().size() != 0) {

            // Parsed only for a non-empty page; a non-numeric index throws NumberFormatException
            // here.
            pageIndex = Integer.parseInt(historyData.getPageIndex());

            List<PayChapterHistoryItem> books = historyData.getItems();
            if (items == null) {
                // The first page's list becomes items itself, so later addAll calls also grow that
                // reply's list.
                items = books;
            } else {
                items.addAll(books);
            }

            // The adapter is created once and handed items. Later pages only notify it, which
            // works because items is changed in place.
            if (adapter == null) {
                adapter = new PayChapterHistoryAdapter(
                        PayChapterHistoryActivity.this);
                adapter.setList(items);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // An empty page skips this call, so the footer stays in its loading state.
            footer.stopLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.getInstance().goBack(this);
            break;
        case R.id.retry:
            // 重试页面加载
            RetryManager.getInstance().retry(this, new PayChapterHistoryRetryCallback(this));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paychapterhistory);

        // The factory supplies the controller for code 48, cast to PurchaseHistoryController.
        // Registering this activity as its listener routes replies to onResult and onRequestEnd.
        if (controller == null) {
            controller = (PurchaseHistoryController) ControllerFactory
                    .getInstance().getController(48, this);
        }
        controller.setListener(this);

        bookId = getIntent().getStringExtra("bookId");
        // chapterTotal is only shown in the total line and is never parsed.
        chapterTotal = getIntent().getStringExtra("chapterTotal");

        uiHandler.sendEmptyMessage(MSG_INIT);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed and goes through the shared navigator; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().goBack(this);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
