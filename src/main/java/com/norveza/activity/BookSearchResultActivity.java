/*
 * Shows search results for a keyword in a WebView that exposes a JavaScript bridge to its pages.
 * onCreate gets a SearchController from ControllerFactory and attaches to it before calling
 * super.onCreate, and detaches in onDestroy. The views are built only when the controller calls
 * onRequestStart: initViews reads the "keyword" extra into the box, then initWebViews configures
 * the WebView and loads the first result page. Each result URL comes from AppUtils.getSearchUrl
 * and is passed through SearchUrlBuilder. Suggestions arrive through onResult and MSG_RESULTS, and
 * onRequestEnd shows them in the SearchViewport under the top title. Back and the back button both
 * return to MainActivity.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.SearchViewport;
import com.norveza.common.AppUtils;
import com.norveza.common.RetryManager;
import com.norveza.common.SearchUrlBuilder;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.SearchController;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.SearchHistoryManager;
import com.norveza.interfaces.ResultListener;
import com.norveza.logic.model.SearchKeyword;
import com.norveza.statistics.PageStatistics;

import java.util.List;

/**
 * 搜索结果页面
 */
public class BookSearchResultActivity extends ActivityBase implements View.OnClickListener,ResultListener {
	SearchViewport searchViewport ;
	LinearLayout errorLayout;
	LinearLayout loadingLayout;

	private List<SearchKeyword> results;
	//搜索结果页头
	View clearContainer;
	RelativeLayout topTitleLayout;
	
	//搜索联想词
	String searchedKeyword = "";

	//搜索结果WebView
	WebView resultWebView;
	SearchUrlBuilder urlBuilder;
	
	private View touchView ;//触摸屏幕时隐藏键盘
	private View backgroundView;//下拉菜单时的阴影背景
	private BookSearchParentActivity parentActivity;
	
	/**
	 * Page scripts must call the bridge by exactly this name.
	 */
	private final String jsInterfaceName = "anSQForWebJS_SERP";
	private static final int MSG_INIT = 0;
	private static final int MSG_RESULTS = 1;

	String TAG="BookSearchResultActivity";

	/**
	 * Set only while search() updates the box, and reset at the end of that method.
	 */
	boolean suppressSearch = false;

	
	/**
	 * The extra key here must match the one initViews reads.
	 */
	public static void start(Activity context,String keyword){
	    Intent intent = new Intent(context,BookSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        ActivityNavigator.getInstance().startActivity(intent,context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The controller is attached before super.onCreate, so it is in place before the base
	    // class's creation runs.
	    controller = (SearchController) ControllerFactory.getInstance().getController(12, this);
        controller.attach(this);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_booksearchresult);
		urlBuilder = new SearchUrlBuilder(this);
		PageStatistics.onEvent(this, "");
		uiHandler.sendEmptyMessage(MSG_INIT);
	}
	
	EditText searchBox = null;

	final void submitSearch() {
		String keyword = searchBox.getText().toString();
		// Blank or whitespace-only input shows a toast and returns before the keyboard, viewport
		// or history are touched.
		if ((keyword == null) || (keyword.trim().length() == 0)) {
			ToastUtil.show(this, "");
    		return;
    	}
		SignUtil.showSoftInput(BookSearchResultActivity.this, false);
		if (searchViewport != null) {
			searchViewport.dismiss();
		}
		SearchHistoryManager.getInstance().add(keyword);
		PageStatistics.onEvent(this, "");
		// The keyword is added to history even when no network is found. In that case no page is
		// loaded.
		if (SignUtil.isNetworkAvailable(this))
		    loadSearchUrl();
    }
	
	Handler uiHandler = new ResultHandler(this);


	private TextView.OnEditorActionListener editorListener = new ResultEditorListener(this);

	
	SearchController controller;
	
    private void initViews() {
    	// 关键词
        initialKeyword = getIntent().getStringExtra("keyword");
        // 顶部导航栏
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(this);
        findViewById(R.id.search_magnifyng).setOnClickListener(this);
        clearContainer = findViewById(R.id.clear_search_content);
        findViewById(R.id.bt_clear_searchbar).setOnClickListener(this);
        touchView=findViewById(R.id.superView);
        // The root view's touch listener hides the keyboard when the user touches the screen.
        touchView.setOnTouchListener(new SearchTouchListener());
        
        searchViewport = new SearchViewport(this);

        backgroundView=findViewById(R.id.search_background);
        searchBox = (EditText)findViewById(R.id.edit_searchbox);
        searchBox.setText(initialKeyword);
        searchBox.setOnEditorActionListener(editorListener);
        clearContainer.setVisibility(View.VISIBLE);
        searchBox.setOnClickListener(new ResultBoxClickListener(this));
        searchBox.addTextChangedListener(new ResultTextWatcher(this));
    }
    
    private class SearchTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The keyboard is hidden only on ACTION_DOWN. Returning false leaves the touch for the
			// view's normal handling.
			if (event.getAction() != MotionEvent.ACTION_MOVE
					&& event.getAction() != MotionEvent.ACTION_UP) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					SignUtil.showSoftInput(BookSearchResultActivity.this, false);
				}
			} 
			return false;
		}
    }
    
    private String initialKeyword = "";
	
	private void initWebViews() {
		topTitleLayout = (RelativeLayout)findViewById(R.id.toptitle);
		errorLayout = (LinearLayout)findViewById(R.id.include_error);
		loadingLayout = (LinearLayout)findViewById(R.id.include_loading);
		findViewById(R.id.retry).setOnClickListener(this);

		resultWebView = (WebView)findViewById(R.id.search_result_webview);
		// Result pages get JavaScript and DOM storage, and zoom with built-in controls.
		resultWebView.getSettings().setJavaScriptEnabled(true);
		resultWebView.getSettings().setDomStorageEnabled(true);
	    // Only bridge methods annotated with @JavascriptInterface are callable from page script,
	    // from API level 17 on.
	    resultWebView.addJavascriptInterface(new JavascriptInterface(this), 
	        	jsInterfaceName);
	    resultWebView.getSettings().setSupportZoom(true);
	    resultWebView.getSettings().setBuiltInZoomControls(true);
		resultWebView.setWebViewClient(new ResultWebViewClient(this));
		resultWebView.setOnLongClickListener(new ResultLongClickListener(this));

		// The first result page loads as soon as the WebView is configured, using the keyword
		// initViews put in the box.
		loadSearchUrl();
	}
	
	/**
	 * Lets result pages open a book cover or a URL inside the app, logging a statistics event for
	 * each.
	 */
	public class JavascriptInterface {
        
        private Context context;
        
        public JavascriptInterface(Context context) {
            this.context = context;
        }
        
        @android.webkit.JavascriptInterface
        public void openAppBookCover(String bookId) {
            BookCoverActivity.startBookCover(BookSearchResultActivity.this, bookId);
            PageStatistics.onEvent(context, "");
        }   
        
        @android.webkit.JavascriptInterface
        public void openUrlByAppWebkit(String url) {
        	WebKitActivity.startWithUrl(BookSearchResultActivity.this, url);
        	PageStatistics.onEvent(context, "");
        }
    }	
	
	/**
	 * The error layout is hidden before every load, so a retry or new search clears an earlier
	 * failure view. The keyword is always read from the box. The 50 is only the builder's starting
	 * capacity.
	 */
	final void loadSearchUrl() {
	    errorLayout.setVisibility(View.GONE);
	    String keyword = searchBox.getText().toString();
	    StringBuilder s = new StringBuilder(50);
	    s.append(AppUtils.getSearchUrl(this, keyword));
	    resultWebView.loadUrl(urlBuilder.build(s));
	    resultWebView.setVisibility(
	        View.VISIBLE);
	}
	
	private void goBackToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.getInstance().backToActivity(intent, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            goBackToMain();
            break;
        case R.id.retry:
            // Retrying is handed to RetryManager with a callback bound to this activity.
            RetryManager.getInstance().retry(this, new RetryCallback(this));
            break;
        case R.id.search_magnifyng:
            submitSearch();
            break;
        case R.id.bt_clear_searchbar: 
            searchBox.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
    	// Detaches from the controller before the base class tears down.
    	controller.detach();
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean work = false;
        // The back key goes to MainActivity like the back button. Returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBackToMain();
        	work = true;
        } else {
            work = super.onKeyDown(keyCode, event);
        }
        return work;
	}	
	
	@Override
	public void onRequestStart() {
		// The views exist only once the controller signals the start, so the fields stay null
		// before this callback.
		initViews();
		initWebViews();
	}
	
	@Override
    public void onResult(int type, Object obj) {
        switch (type) {
        case -1:
            // Only type -1 is handled. The object is cast to the suggestion list and shown after
            // MSG_RESULTS.
            results = (List<SearchKeyword>) obj;
            uiHandler.sendEmptyMessage(MSG_RESULTS);
            break;
        }
    }
	
	public void setBackgroundVisible(boolean isVisible){
		if (isVisible) {
			backgroundView.setVisibility(View.VISIBLE);
		} else {
			backgroundView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestEnd() {
		// The suggestion viewport is anchored to the top title and fed the current searchedKeyword
		// and results.
		searchViewport.show(this, searchedKeyword, topTitleLayout, results);
	}	
	
	public void search(String keyword) {
		// Unlike loadSearchUrl, this loads the passed keyword directly rather than reading the
		// box, and does not hide the error layout.
		suppressSearch = true;
		 if (keyword!=null && !"".equals(keyword)) {
		        SignUtil.showSoftInput(this, false);
		        StringBuilder s = new StringBuilder(50);
		        s.append(AppUtils.getSearchUrl(this, keyword));
			    resultWebView.loadUrl(urlBuilder.build(s));
			    if (!TextUtils.isEmpty(keyword))
			        SearchHistoryManager.getInstance().add(keyword);
		 } else {
			 showToast("");
		 }
		// The box is updated even after an empty keyword's toast. The cursor goes to the trimmed
		// length, so "abc " puts it at 3.
		searchBox.setText(keyword);
    	searchBox.setSelection(keyword.trim().length());
    	if (searchViewport != null) {
    		searchViewport.dismiss();
    	}
    	suppressSearch = false;
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	} 

	@Override
	public void onStop() {
		super.onStop();
	}
}
