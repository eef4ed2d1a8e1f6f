/*
 * Shows a web page in a WebView and switches between three overlays: the page itself, a loading
 * layout and an error layout. onCreate inflates the subclass layout, then onRequestEnd binds the
 * views, turns on JavaScript, sets caching, and installs the clients. Those client callbacks drive
 * the overlays through showLoading, hideLoading and showError. The errorShown flag is the shared
 * state: web callbacks set it, onPageFinished and the back key read it, and reload clears it. The
 * page calls back into the activity through a JsBridge registered under
 * NorvezaWebJsBaseInterface.JS_OBJECT, and the title bar's right button opens the offer wall
 * screen.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.UrlValidator;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;
import com.norveza.interfaces.web.NorvezaWebJsBaseInterface;

/**
 * 此为一个辅助类，辅助实现WebView的书城类
 */
public abstract class BookCityWebBase extends ActivityBase implements
View.OnClickListener {
    /**webView*/
	protected WebView webView;
	/**
	 * URL that reload loads and that onReceivedError checks; it is not assigned in this class, so
	 * it must be set elsewhere before reload will do anything.
	 */
	String url;
	private final String TAG=BookCityWebBase.class.getSimpleName();
	/**加载错误标识*/
	private boolean errorShown;
	/**
	 * 是否允许加载
	 */
	private boolean loadable=true;
	/**加载中*/
	private LinearLayout loadingLayout;
	private ImageView noNetImage;
	/**加载出错*/
	private View errorLayout;
	private TextView retryButton;
	private CommonTitle titleBar;
	/**
	 * 获取具体的布局（具体的view，具体的标题栏等）
	 */
	protected abstract int getLayoutId();
	
	/**
	 * Bound to the thread that constructs the activity, so the retry callback in onClick posts
	 * reload back onto that thread.
	 */
	protected Handler uiHandler = new Handler();
	
	/**
	 * 加载中显示
	 */
	final void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 加载中隐藏
	 */
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}
	/**
	 * 加载失败显示
	 */
	final void showError(){
	    noNetImage.setImageResource(R.drawable.icon_wifi_loading_10);
		// Only the error layout stays visible; errorShown stays true until reload clears it, and
		// while it is true the back key does not walk the WebView history.
		errorShown=true;
		webView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 打开积分墙页面
	 */
	private void openOfferWall(){
		// Both the intent context and the launch host are the embedding parent activity returned
		// by getParent.
		Intent intent = new Intent(getParent(), OfferWallTopActivity.class);
		ActivityNavigator.getInstance().launch(intent, getParent());
	}
	/**
	 * 重新加载页面，用于加载失败时重试
	 */
	final void refreshPage(){
		// The retry does not reload the WebView itself but broadcasts two intents: one with a
		// category extra built from the requested orientation plus "pos" (orientation 1 gives
		// "1pos"), and one asking for a loading dialog.
		RetryManager.getInstance().execute(
				this, new RetryManager.BaseRetryRunnable() {// 判断网络情况，用户点击重试
				    @Override
				    public void retry() {					
					    Intent intent = new Intent(
							    "com.norveza.android.ui.refreshcategorycontent");
					    intent.putExtra("category", String
							    .valueOf(getRequestedOrientation())
							    + "pos");
					    sendBroadcast(intent);
					    Intent intent2 = new Intent(
							    "com.norveza.android.ui.showloadingdialog");
					    sendBroadcast(intent2);
				    }
			    });
	}
	/**
	 * 重新请求，加载当前url
	 */
	final void reload(){
		// Does nothing before onRequestEnd has bound the views, or when url fails UrlValidator.
		if(webView==null)
			return;
		if(UrlValidator.isValid(url)){
			webView.stopLoading();
			webView.clearView();
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// Must be reset here, otherwise onPageFinished would bring the error layout straight
			// back after the new load.
			errorShown=false;
			enableLoad();
			webView.loadUrl(url);
		}
	}
	@Override
	public void onRequestStart() {}
	@Override
	public void onRequestEnd() {
		// Binds every view the class uses; all other methods assume this has run, and onCreate
		// calls it right after setContentView.
		webView = (WebView)findViewById(R.id.webview);
		loadingLayout = (LinearLayout)findViewById(R.id.include_loading);
		noNetImage = (ImageView) findViewById(R.id.nonet_image);
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		retryButton =(TextView) findViewById(R.id.retry);
		titleBar = (CommonTitle)findViewById(R.id.title);
		titleBar.setRightClickListener(this);
		//积分墙按钮
    	titleBar.setButtonsVisible(true, false);
    	// The right button is shown only when the offer wall is enabled, and gets the red icon
    	// while a notice is pending; onResume switches it back to the plain icon once no notice
    	// remains.
    	if (PreferenceUtil.isOfferWallOpen(this)) {
            titleBar.setButtonsVisible(true, true);
            if(PreferenceUtil.hasOfferWallNotice(this)){
    			titleBar.setRightImage(R.drawable.bg_icon_offerwall_red_selector);
			}
        }
    	retryButton.setOnClickListener(this);
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings =webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//在webview中启用缓存，并设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
		// Created before the WebViewClient so onPageStarted can pass each new page URL to it.
		final JsBridge<BookCityWebBase> jsBridge = new JsBridge<BookCityWebBase>(this);
		webView.addJavascriptInterface(jsBridge, NorvezaWebJsBaseInterface.JS_OBJECT);
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
                    // Downloads are not handled in the WebView; the URL goes to whatever app
                    // answers ACTION_VIEW.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    jsBridge.setPageUrl(url);
			    showLoading();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			    hideLoading();
			    // An error earlier in this load set errorShown, so the error layout is reapplied
			    // after hideLoading.
			    if(errorShown){
			        showError();
			    }
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
				//仅在url有效时显示错误页
			    if(UrlValidator.isValid(url)){
			        view.stopLoading();
			        // This checks the field url, not failingUrl. Error code -8
			        // (WebViewClient.ERROR_TIMEOUT) and pages already showing data:text/html skip
			        // the immediate showError. errorShown is still set below, so the next
			        // onPageFinished shows the error layout anyway.
			        if(errorCode!=-8&&(view.getUrl()==null||!view.getUrl().startsWith("data:text/html"))){	
			            showError();
			        }
			    }
			    errorShown=true;
			}
			
		});
	        
		webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
		
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
			    return true;
			}
		});
	}
	public void enableLoad(){
		this.loadable=true;
	}
	public void disableLoad(){
		this.loadable=false;
	}
	public boolean isLoadable(){
		return loadable;
	}
	/**
	 * Static, so it reaches the activity only through host; each JavaScript callback is forwarded
	 * to the matching activity method.
	 */
	private static final class JsBridge<T extends BookCityWebBase> extends NorvezaWebJsBaseInterface {
        private T host;

        public JsBridge(T host) {
            this.host = host;
        }

        @Override
        public Activity getActivity() {
            // The page sees the embedding parent activity, not this one.
            return host.getParent();
        }

        @Override
        public void loadError() {
            host.showError();
        }

        @Override
        public void loadFinish() {
            ((BookCityWebBase) host).hideLoading();
        }

        @Override
        public void refresh() {
            host.refreshPage();
        }

    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retry:
			// 判断网络情况后处理用户点击重试
			RetryManager.getInstance().execute(
					BookCityWebBase.this,
					new RetryManager.BaseRetryRunnable() {// 判断网络情况，用户点击重试
						@Override
						public void retry() {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
								    reload();
								}
							});
						}
					});
			break;
		case R.id.title_right:
			openOfferWall();
			PageStatistics.onEvent(this, "");
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass layout must be inflated before onRequestEnd looks up its views;
		// onRequestStart is empty in this class.
		setContentView(getLayoutId());
		onRequestEnd();
		onRequestStart();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back walks the WebView history only while no error is shown; with the error layout up or
		// no history left, the key gets default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()&&!errorShown) {
		    //可以后退且未加载出错时，返回上一页
		    webView.goBack();
		    b=true;
		} else {
		    b= super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!PreferenceUtil.hasOfferWallNotice(this)){
			titleBar.setRightImage(R.drawable.bg_icon_offerwall_selector);
		}
	}
}
