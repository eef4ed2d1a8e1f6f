/*
 * Shows one book's cover page and lets the user read it, buy it, download it or add it to or
 * remove it from favourites. onCreate starts the cover request through BookController. Both
 * controllers report to onResult, which stores the BookCoverInfo in bookCover and posts messages
 * to uiHandler. On the main thread, onRequestEnd draws the page from bookCover, and
 * updateButtonState sets the two action buttons from STATE_* codes. Download progress from
 * DownloadManager arrives in onDownloadStateChanged and is turned into the same "what 3" messages,
 * so every button change goes through the handler. bookCover and currentState are shared by all
 * these paths, and bookCover must be loaded before any button or download code runs.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.norveza.activity.adapter.OtherBookAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.MarqueeTextView;
import com.norveza.activity.viewport.MyScrollView;
import com.norveza.activity.viewport.ServerChooseDialog;
import com.norveza.activity.viewport.ToastView;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.AppUtils;
import com.norveza.common.BackgroundTask;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.ConfigManager;
import com.norveza.common.LoginChecker;
import com.norveza.common.LoginCheckerHandler;
import com.norveza.common.RetryListener;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.DialogUtil;
import com.norveza.common.utils.ImageLoaderListener;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controller.BookController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PaymentController;
import com.norveza.controllerpad.R;
import com.norveza.data.manager.DownloadManager;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.data.model.BookCoverInfo;
import com.norveza.data.model.BookDetail;
import com.norveza.data.model.BookRequestParams;
import com.norveza.data.model.BookSwitchItem;
import com.norveza.data.model.ChapterListResponse;
import com.norveza.model.bean.ErrorResponse;
import com.norveza.data.model.PromotionInfo;
import com.norveza.data.model.TagInfo;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.listener.DownloadListener;
import com.norveza.interfaces.ResultListener;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.statistics.PageStatistics;

// 封面页Activity
public class BookCoverActivity extends ActivityBase implements OnClickListener, 
		OnItemClickListener, DownloadListener, ResultListener {
	/**
	 * Intent extra key for the book id. Every launcher below writes it, onCreate reads it, and the
	 * catalog screen receives it too.
	 */
	public static final String BOOK_ID_KEY = "bookId";
	private static final String TAG = "BookCoverActivity";
    private final String LOG_TAG = "BookCover";
	/**
	 * Handler "what" codes. Codes 0 to 3 are used as bare literals (request start, request end,
	 * retry screen, button state), so these start at 4 to stay apart from them.
	 */
	private static final int MSG_CHAPTER_ERROR = 4;
	private static final int MSG_BOOK_ERROR = 5;
	private static final int MSG_NO_NETWORK = 6;
	/**
	 * Also compared against the status argument of onResult, where a status of 7 is dropped
	 * without any UI change.
	 */
	protected static final int MSG_IGNORE = 7;
	
	private static final int MSG_NOT_MODIFIED = 8;

	private BookController bookController;
	String bookId;
	String userId;
	MyScrollView scrollView;
	LinearLayout errorLayout;
	private CommonTitle titleBar;
	BookDetail bookDetail;
	String extraText;
	BookRequestParams requestParams = new BookRequestParams();
	
	/**
	 * Starts the cover page with no id check and no transition animation. onItemClick uses it to
	 * jump from one cover to a related book's cover.
	 */
	public static void openBookCover(Activity activity, String bookId){
		Intent intent = new Intent(activity, BookCoverActivity.class);
		intent.putExtra(BOOK_ID_KEY, bookId);
		ActivityNavigator.getInstance().startActivity(intent , activity);
	}
	
	public static void startBookCover(Activity activity, String bookId){
        startBookCoverWithFlags(activity, bookId, false);
	}
	
	public static void startBookCoverClearTop(Activity activity, String bookId){
		startBookCoverWithFlags(activity, bookId, true);
	}

    /**
     * Shared by the two public starters. An empty id or the literal text "null" only shows a toast
     * and starts nothing.
     */
    private static void startBookCoverWithFlags(Activity activity, String bookId, boolean isClear) {
        if (TextUtils.isEmpty(bookId) || "null".equals(bookId)) {
            ToastUtil.show("");
        } else {
            Intent intent = new Intent(activity, BookCoverActivity.class);
            intent.putExtra(BOOK_ID_KEY, bookId);
            if (isClear) {
                // With CLEAR_TOP, an instance already in the task is brought forward and the
                // activities above it are finished, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            ActivityNavigator.getInstance().startActivityWithAnim(intent, activity);
        }
    }

	@Override
    protected void onCreate( Bundle savedInstanceState){
        // The layout, both controllers and bookId are all set before super.onCreate is called, so
        // the base class's onCreate runs after they exist. Keep this order when moving lines.
        setContentView(R.layout.act_bookcover);
        // The factory ids are cast straight to controller types, so a wrong id fails here with a
        // ClassCastException.
        bookController = (BookController) ControllerFactory.getInstance().createController(13, this);
        // Both controllers deliver to this activity's onResult. That is why onResult has to tell
        // cover, error and chapter answers apart by their runtime type.
        bookController.setResultListener(this);

        //购买控制器
        paymentController = (PaymentController) ControllerFactory.getInstance().createController(41, this);
        paymentController.setResultListener(this);

		bookId = getIntent().getStringExtra(BOOK_ID_KEY);
        // When the push_book extra is "open", an event is logged here. Both back paths (the title
        // button and the back key) then start MainActivity before finishing.
        if("open".equals(getIntent().getStringExtra("push_book"))) {
        	PageStatistics.onEvent(BookCoverActivity.this, "");
        }
        super.onCreate(savedInstanceState);
		scrollView=(MyScrollView) findViewById(R.id.bookcover_scrollview);
		errorLayout=(LinearLayout) findViewById(R.id.include_error);
		findViewById(R.id.retry).setOnClickListener(this);
		titleBar=(CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		// The message is only queued, so onRequestStart runs after onCreate returns.
		// requestBookInfo below sends the request at once.
		uiHandler.sendEmptyMessage(0);
		requestBookInfo();
	}

	@Override
	protected void onResume() {
		// The first resume comes straight after onCreate's own request, so it is skipped. Later
		// resumes compare the stored pay state with the loaded cover and reload if they differ.
		if (firstResume) {
			firstResume = false;
		} else {
			checkPayStateChange();
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data){
		// REQUEST_LOGIN (100) comes from openLogin. Request code 50 comes from the bind screen
		// started in setupBindAccount. If the user comes back from it still neither bound nor
		// verified, the safety tips are shown again.
		LogUtil.d(LOG_TAG , "requestCode=" + requestCode + ",resultCode=" + resultCode);
		UserInfo userInfo = UserInfoManager.getUserInfo(this, true);

		if(requestCode == REQUEST_LOGIN){
			if(resultCode == RESULT_OK){
				showLoading(true);
				requestBookInfo();
			}
		}else if(requestCode == 50){
			if(resultCode == RESULT_OK && !UserInfoManager.isBound(userInfo) && !UserInfoManager.isVerified(userInfo)){
				showSafetyTips();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Releases the controller and unregisters the download listener that onRequestEnd added,
		// so progress callbacks stop reaching a destroyed activity.
		bookController.release();
		DownloadManager.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations take the same action, because a rotation changes the screen width and
		// the tag widths are derived from it.
		final int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutTagViews();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutTagViews();
		}
	}
	
	/**
	 * Recomputes tag sizes after a size change. Four tags share the width left after an 18dp
	 * margin on each side and three 8dp gaps. Example: on a 1080px screen where dip2px gives 54
	 * for 18dp and 24 for 8dp, each tag is (1080 - 108 - 72) / 4 = 225px. The row is then 54 +
	 * 4×225 + 3×24 = 1026px, leaving 54px on the right.
	 */
	private void layoutTagViews() {
		if (tagLayout == null
				|| bookCover == null
				|| bookCover.getTags() == null
				|| bookCover.getTags().size() <= 0)
			return;
		int tagWidth = (SignUtil.getScreenWidth() - SignUtil
				.dip2px(BookCoverActivity.this, 18f)
				* 2 - SignUtil.dip2px(BookCoverActivity.this,
				8f)
				* 3) / 4;
		// onRequestEnd adds at most four children, so this loop matches the divide-by-four width.
		int tagsCount = tagLayout.getChildCount();
		if (tagsCount > 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			for (int j = 0; j < tagsCount; j++) {
				View childView = tagLayout.getChildAt(j);
				// Each tag gets new params at a fixed 32dp height. The first tag has the outer
				// 18dp margin and the rest have 8dp gaps, the same as when the tags were first
				// built.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						tagWidth,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				param.height = SignUtil.dip2px(BookCoverActivity.this,
						32f);
				if (j == 0) {
					param.leftMargin = SignUtil.dip2px(BookCoverActivity.this,
							18f);
				} else {
					param.leftMargin = SignUtil.dip2px(BookCoverActivity.this,
							8f);
				}
				childView.setLayoutParams(param);
			}

		} 
	}
	
	@Override
	public void onClick(View v) {
		// One click listener serves the title back button, author, type, latest chapter, catalog
		// link, retry button and the two network dialog buttons.
		switch (v.getId()) {
		case R.id.title_left:
            if("open".equals(getIntent().getStringExtra("push_book"))) {
            	Intent intent = new Intent(this, MainActivity.class);
    	        intent.putExtra("from_activity", "first_pager");
                startActivity(intent);
            }
            ActivityNavigator.getInstance().finishActivity(this);
			break;
		case R.id.bookcover_tv_author:
			PageStatistics.onEvent(this, "");
			// Author and type listeners are attached only when their URL is non-empty, and the
			// check is repeated here before opening the web page.
			if (!TextUtils.isEmpty(bookCover.getAuthorUrl())) {
				WebCommonActivity.launchWithTransition(BookCoverActivity.this, bookCover.getAuthorName(),
						AppUtils.getAuthorUrl(this, bookCover.getAuthorUrl()));
			}
			break;
		case R.id.bookcover_tv_type:
			PageStatistics.onEvent(this, "");
			if (!TextUtils.isEmpty(bookCover.getTypeUrl())) {
				WebCommonActivity.launchWithTransition(BookCoverActivity.this, bookCover.getTypeName(),
						AppUtils.getTypeUrl(this, bookCover.getTypeUrl()));
			}
			break;
		case R.id.bookcover_newchapter:
			PageStatistics.onEvent(this, "");
			// Opens the reader at the newest chapter, not at the user's saved position.
			saveChapterMark();
			break;
		case R.id.bookcover_tv_chapter_more:
			Intent intent = new Intent(BookCoverActivity.this, BookCatalogActivity.class);
			intent.putExtra(BOOK_ID_KEY, bookId);
			ActivityNavigator.getInstance().startActivity(intent ,BookCoverActivity.this);
			PageStatistics.onEvent(this, "");
			break;
		case R.id.retry:
			// On retry, the loading view is shown again and the cover is requested anew.
			// RetryManager decides when the listener is called.
			RetryManager.getInstance().retry(this, new RetryListener(){

				@Override
				public void retry() {
					showLoading(true);
					requestBookInfo();
				}
				
			});
			break;
		case R.id.dialog_cancel_tv:
			dismissNetworkDialog();
			break;
		// startDownload asks needConfirm(2) again. It goes on to the download only if this
		// confirm(2) call changes that answer; otherwise the dialog opens again.
		case R.id.dialog_confirm_tv:
			dismissNetworkDialog();
			ConfigManager.getInstance().confirm(2);
			startDownload();
            break;
		default:
			break;
		}
	}

	/**
	 * Starts the download on a background task. It reads the user and bookCover's chapter id, so
	 * bookCover must already be loaded. Failure to start comes back through DownloadStartCallback.
	 */
	final void loadBookCoverAsync(){
		BackgroundTask.execute(new Runnable(){

			@Override
			public void run() {
				UserInfo uInfo=UserInfoManager.getUserInfo(BookCoverActivity.this);
				DownloadManager.getInstance().startDownload(uInfo.getUserId(), bookId, bookCover.getChapterId(), new DownloadStartCallback());
			}
			
		} , true);
	}
	
	/**
	 * Starts the background download only when getNetworkType returns 1. Any other type does
	 * nothing.
	 */
	final void downloadIfWifi(){
		int connectType=ConnectionChangeReceiver.getNetworkType(NorvezaApplication.getAppContext());
		if(connectType==1){
			loadBookCoverAsync();
		}
	}
	
	/**
	 * Builds a bookmark at the latest chapter only to open the reader with it; it is not written
	 * to BookMarkDao. Without a latest chapter id it logs and returns. Type 9 matches the type
	 * that saveBookMark looks up.
	 */
	private void saveChapterMark() {
		if (bookCover == null || bookCover.getLatestChapter() == null || TextUtils.isEmpty(bookCover.getLatestChapter().getChapterId())) {
			LogUtil.e("seekbar", "");
			return;
		}
		BookMarkInfo markInfo = new BookMarkInfo();
		markInfo.setUserId(UserInfoManager.getUserInfo(this).getUserId());
		markInfo.setBookId(bookId);
		markInfo.setChapterId(bookCover.getLatestChapter().getChapterId());
		markInfo.setBookName(bookCover.getBookName());
		markInfo.setBookType(9);
		markInfo.setBookCoverImgUrl(bookCover.getCoverUrl());
		LogUtil.e("seekbar", "【markInfo】" + markInfo);
        BookReaderLauncher.launch(this, markInfo, -1);
	}


	/**
	 * Resumes reading. It reuses the stored bookmark for this book, user and type 9. When there is
	 * none, a new mark starts at bookCover's chapter id. isExit only adds a statistics event, and
	 * every call in this class passes false.
	 */
	private void saveBookMark(boolean isExit) {
		BookMarkInfo markInfo = BookMarkDao.getInstance().getBookMark(null, bookId, 
				UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId(), 9);
		if(markInfo == null) {
			markInfo=new BookMarkInfo();
			markInfo.setUserId(UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId());
			markInfo.setBookId(bookId);
			markInfo.setChapterId(bookCover.getChapterId());
			markInfo.setBookName(bookCover.getBookName());
			markInfo.setBookType(9);
			markInfo.setBookCoverImgUrl(bookCover.getCoverUrl());
		}
        BookReaderLauncher.launch(this, markInfo, -1);
		if (isExit) {
			PageStatistics.onEvent( this , "");
		}
	}

	private boolean firstResume = true;

	/**
	 * Back is handled here and returns true so the base class does not also act on it. Every other
	 * key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
	    if(keyCode==KeyEvent.KEYCODE_BACK){
            if("open".equals(getIntent().getStringExtra("push_book"))) {
            	Intent intent = new Intent(this, MainActivity.class);
    	        intent.putExtra("from_activity", "first_pager");
                startActivity(intent);
            }
	    	ActivityNavigator.getInstance().finishActivity(BookCoverActivity.this);
            result = true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return result;
	}	
	
	/**
	 * Runs from handler message 0. The favourite buttons are looked up here, before any cover
	 * arrives, so onRequestEnd and setButtonWeights can use them later.
	 */
	@Override
	public void onRequestStart() {
		favoriteAddView=(TextView) findViewById(R.id.bookcover_bt_my_favority_add);
		favoriteRemoveView=(TextView) findViewById(R.id.bookcover_bt_my_favority_remove);
		PageStatistics.onEvent(this, "");
		showLoading(true);
	}

	/**
	 * Runs from handler message 1 after onResult stores a cover. A hidden book or a book with its
	 * cover closed only shows a toast and finishes the page, with nothing drawn. A favoriteState
	 * of "1" shows the remove button; any other value shows the add button.
	 */
	@Override
	public void onRequestEnd() {
		if(bookCover != null){
			if(bookCover.isHide()){
				showToast(getString(R.string.error_bookswitch_ishide));
				ActivityNavigator.getInstance().finishActivity(BookCoverActivity.this);
				return;
			}
			if(!bookCover.isCoverOpen()){
				showToast(getString(R.string.error_bookswitch_coverisclose));
				ActivityNavigator.getInstance().finishActivity(BookCoverActivity.this);
				return;
			}
			if("1".equals(bookCover.getFavoriteState())){
				favoriteAddView.setVisibility(View.GONE);
				favoriteRemoveView.setVisibility(View.VISIBLE);
				favoriteRemoveView.setClickable(true);
			}else{
				favoriteAddView.setVisibility(View.VISIBLE);
				favoriteRemoveView.setVisibility(View.GONE);
				favoriteRemoveView.setClickable(false);
			}
			
			
			loadCoverImage((ImageView) findViewById(R.id.bookcover_iv_cover));
			ImageView stateView=(ImageView) findViewById(R.id.bookcover_iv_state);
			// Status "1" and "2" pick the state badge. Any other value hides the badge.
			if("1".equals(bookCover.getStatus())){
				stateView.setImageResource(R.drawable.icon_bookcover_bookstate_keep);
			}else if("2".equals(bookCover.getStatus())){
				stateView.setImageResource(R.drawable.icon_bookcover_bookstate_end);
			}else{
				stateView.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.bookcover_tv_name)).setText(bookCover.getBookName());
			((TextView) findViewById(R.id.bookcover_tv_author)).
			setText(Html.fromHtml("作者："+"<font color=#14be7b>" +
					(bookCover.getAuthorName()==null?"":bookCover.getAuthorName()) +
					"</font>"));
			((TextView) findViewById(R.id.bookcover_tv_type)).
			setText(Html.fromHtml("类型："+"<font color=#14be7b>" +
					(bookCover.getTypeName()==null?"":bookCover.getTypeName()) +
					"</font>"));
			
			// An author or type without a URL gets no listener, so tapping it does nothing.
			if (!TextUtils.isEmpty(bookCover.getAuthorUrl())) {
				findViewById(R.id.bookcover_tv_author).setOnClickListener(this);
			}
			if (!TextUtils.isEmpty(bookCover.getTypeUrl())) {
				findViewById(R.id.bookcover_tv_type).setOnClickListener(this);
			}
			

			((TextView) findViewById(R.id.bookcover_tv_words)).setText(""+(bookCover.getWordCount()==null?"":bookCover.getWordCount())+"");
			
			TextView priceView=(TextView) findViewById(R.id.bookcover_tv_price);
			TextView oldPriceView=(TextView) findViewById(R.id.bookcover_tv_oldprice);
			TextView discountView=(TextView) findViewById(R.id.bookcover_tv_discounts);
			
			// Price area by pay mode. Modes 0 and 3 show one line in the old-price view. Mode 1
			// with pay state "1" also shows one line. Modes 1 and 2 without a discount show one
			// price. With a discount, they show the price, the old price struck through and the
			// discount. In mode 2 with no discount, getPrice goes into the old-price view.
			switch(bookCover.getPayMode()) {
				case 0:
				case 3:
					oldPriceView.setTextColor(0xfffa9b1f);
					oldPriceView.setText("");
					priceView.setVisibility(View.GONE);
					discountView.setVisibility(View.GONE);
					break;
				case 1:
					if ("1".equals(bookCover.getPayState())) {
						oldPriceView.setText("");
						oldPriceView.setTextColor(0xfffa9b1f);
						// setFlags replaces every paint flag, which also clears a strike-through
						// left by an earlier render of the same view.
						oldPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
						priceView.setVisibility(View.GONE);
						discountView.setVisibility(View.GONE);
					} else if (TextUtils.isEmpty(bookCover.getDiscount())) {
						oldPriceView.setText(""+bookCover.getOldPrice()+"");
						oldPriceView.setTextColor(0xfffa9b1f);
						priceView.setVisibility(View.GONE);
						discountView.setVisibility(View.GONE);
					} else {
						priceView.setText(""+bookCover.getPrice()+"");
						oldPriceView.setText(""+bookCover.getOldPrice()+"");
						oldPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
						discountView.setText(""+bookCover.getDiscount()+"");
					}
					break;
				case 2:// 全本
					if (TextUtils.isEmpty(bookCover.getDiscount())) {
						oldPriceView.setText(""+bookCover.getPrice()+"");
						oldPriceView.setTextColor(0xfffa9b1f);
						priceView.setVisibility(View.GONE);
						discountView.setVisibility(View.GONE);
					} else {
						priceView.setText(""+bookCover.getPrice()+"");
						oldPriceView.setText(""+bookCover.getOldPrice()+"");
						oldPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
						discountView.setText(""+bookCover.getDiscount()+"");
					}
					break;
				default:
					break;
			}
			
			//简介
			final TextView descView = (TextView) findViewById(R.id.bookcover_tv_des);
			final ImageView descMore=(ImageView) findViewById(R.id.bookcover_tv_des_more);
			// Number of lines the description shows while collapsed.
			final int Span=3;
			String bookDes=bookCover.getIntro();
			if(TextUtils.isEmpty(bookDes)){
				bookDes="";
				descMore.setVisibility(View.INVISIBLE);
			}else{
				// Texts over 152 characters are cut to the first 150 plus "...", so a
				// 200-character intro becomes 153 characters. Texts of 151 or 152 characters stay
				// whole. saveBookInfo already ran in onResult before this message was handled, so
				// the stored intro is the full text.
				if(bookDes.length()>152){
					bookDes=bookDes.substring(0, 150)+"...";
					bookCover.setIntro(bookDes);
				}
			// Checked before every draw and never removed. The expand arrow appears as soon as the
			// laid-out text needs more than three lines; before layout the line count is not yet
			// known.
			descView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if(descView.getLineCount()>Span){
						descMore.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});
			// Shared toggle, repeated for the arrow below. An expanded view (MAX_VALUE lines)
			// collapses to three lines. A collapsed view expands only when the text is longer than
			// three lines. An empty intro never reaches this branch, so it gets no toggle.
			descView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 
					if(descView.getMaxLines()==Integer.MAX_VALUE){
						descView.setMaxLines(Span);
						descMore.setImageResource(R.drawable.icon_bookcover_des_arrow_down);
					}else if (descView.getLineCount()>Span){
						descView.setMaxLines(Integer.MAX_VALUE);
	                    descMore.setImageResource(R.drawable.icon_bookcover_des_arrow_up);
					}
				}
			});
			descMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(descView.getMaxLines()==Integer.MAX_VALUE){
						descView.setMaxLines(Span);
						descMore.setImageResource(R.drawable.icon_bookcover_des_arrow_down);
					}else if (descView.getLineCount()>Span){
						descView.setMaxLines(Integer.MAX_VALUE);
						descMore.setImageResource(R.drawable.icon_bookcover_des_arrow_up);
					}
				}
			});
		}

		// This still sits inside the bookCover null check, despite the indentation.
		descView.setText(bookDes);
			
		// Old tags are removed first, so reloading the cover does not stack a second set.
		tagLayout = (LinearLayout) findViewById(R.id.bookcover_ll_tags);
		tagLayout.removeAllViews();
    			// Same width formula as layoutTagViews: the screen minus two 18dp margins and
    			// three 8dp gaps, divided by four.
    			int tagWidth=(SignUtil.getScreenWidth()-SignUtil.dip2px(BookCoverActivity.this, 18f)*2
    			      -SignUtil.dip2px(BookCoverActivity.this, 8f)*3)/4;
		if(bookCover.getTags()!=null&&bookCover.getTags().size()>0){
			DisplayMetrics metrics = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
			for(int i=0;i<bookCover.getTags().size();i++){
				// Only indices 0 to 3 are shown, each with its own background. A book with six
				// tags shows the first four.
				if(i>3)break;
				MarqueeTextView tagView=new MarqueeTextView(this);
				int tagBack=R.drawable.btn_bookcover_tag_violet; 
				if (i==0) {
					tagBack = R.drawable.btn_bookcover_tag_violet;
				} else	if (i==1) {
					tagBack = R.drawable.btn_bookcover_tag_cyan;
				} else	if (i==2) {
					tagBack = R.drawable.btn_bookcover_tag_blue;
				} else	if (i==3) {
					tagBack = R.drawable.btn_bookcover_tag_orange;
				}
				tagView.setBackgroundResource(tagBack);
				tagView.setGravity(Gravity.CENTER );
				tagView.setText(bookCover.getTags().get(i).getTagName());
				tagView.setTextAppearance(this,R.style.TextColorWhite2Black);
				tagView.setTextSize(13.32f);
				tagView.setSingleLine(true);
				tagView.setClickable(true);
				tagView.setEllipsize(TruncateAt.END);
				bookCover.getTags().get(i).getTagId();
				// Copied to a final local so that each tag's listener opens its own tag's name,
				// not the last one in the loop.
				final String tagName=bookCover.getTags().get(i).getTagName();
				tagView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
                        List<String> tags = new ArrayList<String>();
                        tags.add(tagName);
						BookLabelsActivity.openTagCategory(BookCoverActivity.this, tags);
						// Called right after starting the tag screen, so the push-up animation
						// applies to that transition.
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
					
				});
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						tagWidth,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				param.height=SignUtil.dip2px(BookCoverActivity.this, 32f);
				if(i==0){
					param.leftMargin=SignUtil.dip2px(BookCoverActivity.this, 18f);
				}
				else{
					param.leftMargin=SignUtil.dip2px(BookCoverActivity.this, 8f);
				}
				
				tagLayout.addView(tagView,param);
			}
		}else{
			// With no tags, both the section header and the row are hidden.
			findViewById(R.id.bookcover_tags_show).setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
		}
		// The latest-chapter row, its click target and the catalog link are wired only when a
		// latest chapter id exists.
		if (bookCover.getLatestChapter() == null || TextUtils.isEmpty(bookCover.getLatestChapter().getChapterId())) {
			findViewById(R.id.bookcover_newchapter_ll).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.bookcover_tv_chapter_name)).setText(bookCover.getLatestChapter().getChapterName());
			((TextView) findViewById(R.id.bookcover_tv_chapter_time)).setText(bookCover.getLatestChapter().getUpdateTime());
			findViewById(R.id.bookcover_newchapter).setOnClickListener(this);
			findViewById(R.id.bookcover_newchapter_ll).setOnClickListener(this);
			findViewById(R.id.bookcover_tv_chapter_more).setOnClickListener(this);
		}
		ListView otherListView=(ListView) findViewById(R.id.bookcover_lv_otherbook);
		if(bookCover.getOtherBooks()!=null&&bookCover.getOtherBooks().size()>0){
            OtherBookAdapter adapter=new OtherBookAdapter(this, bookCover.getOtherBooks());
			// The list is given a fixed height so all rows show inside the scroll view: each row
			// is 118dp plus a 2px divider, minus the last divider. Example: three books with 118dp
			// = 354px gives (354 + 2) × 3 − 2 = 1066px.
			int height=(SignUtil.dip2px(this, 118f)+2)*adapter.getCount()-2;
			  ViewGroup.LayoutParams params = otherListView.getLayoutParams();
			  params.height=height;  
			otherListView.setLayoutParams(params);
			otherListView.setAdapter(adapter);
			otherListView.setOnItemClickListener(this);
		}else{
			findViewById(R.id.bookcover_other_show).setVisibility(View.GONE);
			otherListView.setVisibility(View.GONE);
		}

		// Queues the first button state for this cover and registers for download updates.
		// onDownloadStateChanged reads bookCover, so registration waits until bookCover exists.
		sendPayModeState(bookCover);
		DownloadManager.getInstance().addListener(this);
				if (bookCover.getPayMode() == 0) {
					PageStatistics.onEvent("");
				} else if (bookCover.getPayMode() == 1) {
					PageStatistics.onEvent("");
				} else if (bookCover.getPayMode() == 2) {
					PageStatistics.onEvent("" );
				}
		}
		// Runs even when bookCover is null, so the loading view is always taken down.
		showLoading(false);
	}

	@Override
	public void onResult(int status , Object obj){
		Message msg;
		Bundle bundle;
		switch(status){
			case -1:
				if(obj instanceof BookCoverInfo){
					// bookCover is set before message 1 is queued, because onRequestEnd reads the
					// field rather than the message.
					bookCover=(BookCoverInfo) obj;
					currentState = STATE_LOADED;
					uiHandler.sendEmptyMessage(1);
					// Runs before the queued render, with the intro not yet truncated.
					saveBookInfo(bookCover);
				}else if(obj instanceof ErrorResponse){
					bookInfoResponse=(ErrorResponse) obj;
					// a cover comes as BookCoverInfo: a 200 answer is the favourite's add or remove, done
					if("200".equals(bookInfoResponse.getState())){
						sendShelfDoneMessage(bookInfoResponse.getMessage());
						return;
					}
					if("304".equals(bookInfoResponse.getState())){
						msg = Message.obtain();
						msg.what = MSG_NOT_MODIFIED;
						bundle = new Bundle();
						bundle.putString("message" , bookInfoResponse.getMessage());
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
						return;
					}
					msg = Message.obtain();
					msg.what = MSG_BOOK_ERROR;
					bundle = new Bundle();
					bundle.putString("message" , bookInfoResponse.getMessage());
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
				}else if(obj instanceof ChapterListResponse){
					chapterListResponse=(ChapterListResponse) obj;
					if("304".equals(chapterListResponse.getCode())){
						msg = Message.obtain();
						msg.what = MSG_NOT_MODIFIED;
						bundle = new Bundle();
						bundle.putString("message" , chapterListResponse.getMessage());
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
						return;
					}
					msg = Message.obtain();
					msg.what = MSG_CHAPTER_ERROR;
					bundle = new Bundle();
					bundle.putString("message" , chapterListResponse.getMessage());
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
				}
				break;
			case MSG_IGNORE:
				break;
			default:
				// Before any cover has loaded, "what 2" shows the full retry screen. Once a cover
				// is on screen, only a network toast is shown.
				if (currentState == STATE_INITIAL) {
					uiHandler.sendEmptyMessage(STATE_RETRY);
				} else if (currentState == STATE_LOADED) {
					uiHandler.sendEmptyMessage(MSG_NO_NETWORK);
				} else if (currentState == STATE_RETRY) {
					uiHandler.sendEmptyMessage(MSG_NO_NETWORK);
				}
				break;
		}
	}

	@Override
	public void onDownloadStateChanged(String downloadUserId, String downloadBookId, int state, float percent) {
		String progress = "";
		// Message "what 3" routes to updateButtonState, with arg1 as the code and obj as the text.
		Message msg = new Message();
		msg.what = 3;
		switch (state) {
			case -2:
			case -1:
				msg.arg1 = STATE_DOWNLOAD_ERROR;
				break;
			case 0:
				msg.arg1 = STATE_DOWNLOAD_WAIT;
				break;
			case 1:
				msg.arg1 = STATE_PROGRESS;
				progress = "" + (int) percent;
				break;
			case 2:
				msg.arg1 = STATE_PROGRESS_CLICK;
				progress = "" + (int) percent;
				break;
			case 3:
				progress = "" + (int) percent;
				msg.arg1 = STATE_DOWNLOAD_DONE;
				break;
			case 4:
				progress = "" + (int) percent;
				msg.arg1 = STATE_DOWNLOAD_PAUSED;
				break;
			case 5:
				msg.arg1 = STATE_DOWNLOAD_CLICK;
				break;
			default:
				break;
		}
		LogUtil.e(LOG_TAG, "下载状态监听事件state:" + state + "" + percent + ";处理后的进度：" + progress);
		if (percent >= 0f) {
			msg.obj = progress;
		} else {
			DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(
					UserInfoManager.getUserInfo(this).getUserId(), this.bookId);
			if (info != null) {
				msg.obj = "" + (int) info.getDownloadPercent();
			}
		}
		if (downloadBookId.equals(bookCover.getBookId())
				&& downloadUserId.equals(UserInfoManager.getUserInfo(this).getUserId())) {
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Latest cover from the server. Most click handlers and the download code read it without a
	 * null check, so they depend on a cover having loaded.
	 */
	BookCoverInfo bookCover;
	/**
	 * Set to STATE_INITIAL by each request and to STATE_LOADED when a cover arrives. onResult
	 * reads it to pick the retry screen or a toast on failure.
	 */
	int currentState;
	private ErrorResponse bookInfoResponse;
	private ChapterListResponse chapterListResponse;
	
	private final int STATE_INITIAL = 0;
	private final int STATE_LOADED = 1;
	private final int STATE_RETRY = 2;
	private final int STATE_FINISHED = 3;
	
	TextView favoriteAddView;
	TextView favoriteRemoveView;
	
	LinearLayout tagLayout = null; 
	
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	private final int REQUEST_LOGIN = 100;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter was built from in onRequestEnd. The
		// hidden and closed checks match the ones in onRequestEnd, so the user never opens a cover
		// that would close itself at once.
		BookSwitchItem bookSwitchItem=bookCover.getOtherBooks().get(position);
		if (bookSwitchItem.isHide()) { 
			showToast(getString(R.string.error_bookswitch_ishide));
			return;
		}
		
		if (!bookSwitchItem.isCoverOpen()) { 
			showToast(getString(R.string.error_bookswitch_coverisclose));
			return;
		}
		
		BookCoverActivity.openBookCover(BookCoverActivity.this, bookSwitchItem.getBookId());
        PageStatistics.onEvent( this , "");
	}
	
	/**
	 * Created while the activity is being constructed, so the handler is bound to the main thread.
	 * Every view change from the callbacks goes through it.
	 */
	Handler uiHandler=new Handler(){
		@Override
		public void handleMessage( android.os.Message msg) {
			switch( msg.what){
				case 0:
					onRequestStart();
					break;
				case 1:
					onRequestEnd();
					break;
				case 2:
					// 加载失败，显示重试界面
					scrollView.setVisibility(View.GONE);
					findViewById(R.id.include_loading).setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					updateButtonState(msg.arg1, msg.obj);
					break;
				case MSG_CHAPTER_ERROR:
				case MSG_BOOK_ERROR:
				case MSG_NOT_MODIFIED:
					showLoading(false);
					showToast(msg.getData().getString("message"));
					break;
				case MSG_NO_NETWORK:
					showLoading(false);
					showToast(getString(R.string.net_error_text));
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * _1to1 gives each favourite button weight 1 and _2to1 gives each 0.5. How that splits the row
	 * depends on the weights of the row's other children.
	 */
	public enum WeightMode {
		_2to1, _1to1;
	}
	PromotionInfo promotion = null;
	PaymentController paymentController;
	/**
	 * arg1 codes for "what 3" messages. They are negative so they cannot be confused with the raw
	 * download states (-2 to 5) that onDownloadStateChanged translates.
	 */
	private final int STATE_FREE_READ = -99;
	private final int STATE_READ_PAY = -100;
	private final int STATE_DOWNLOAD_PAID = -101;
	private final int STATE_DOWNLOAD_WAIT = -102;
	private final int STATE_PROGRESS = -103;
	private final int STATE_DOWNLOAD_CLICK = -107;
	private final int STATE_PROGRESS_CLICK = -104;
	private final int STATE_DOWNLOAD_PAUSED = -115;
	private final int STATE_DOWNLOAD_DONE = -116;
	private final int STATE_DOWNLOAD_ERROR = -117;
	private final int STATE_DOWNLOAD_READY = -105;
	private final int STATE_READ_ONLY = -106;
	private final int STATE_DOWNLOAD_DONE_TOAST = -108;
	private final int STATE_NETWORK_ERROR = -109;
	private final int STATE_PRICE_DISCOUNT = -110;
	private final int STATE_LOGIN_REQUIRED = -111;
	private final int STATE_SHELF_DONE = -112;
	LoadingView loadingView = null;
	/**
	 * Does nothing until onRequestStart has looked up both favourite buttons.
	 */
	private void setButtonWeights(WeightMode mode) {
		if (favoriteAddView == null || favoriteRemoveView == null)
			return;
		LinearLayout.LayoutParams bt_addParam = (LinearLayout.LayoutParams) favoriteAddView.getLayoutParams();
		LinearLayout.LayoutParams bt_removeParam = (LinearLayout.LayoutParams) favoriteRemoveView.getLayoutParams();
		if (mode.equals(WeightMode._1to1)) {
			bt_addParam.weight = 1;
			bt_removeParam.weight = 1;
		} else if (mode.equals(WeightMode._2to1)) {
			bt_addParam.weight = 0.5f;
			bt_removeParam.weight = 0.5f;
		}
		favoriteAddView.setLayoutParams(bt_addParam);
		favoriteRemoveView.setLayoutParams(bt_removeParam);
	}
	
	SharedPreferences prefs;
	/**
	 * Writes the cover into the local book table for the current user. A price that cannot be
	 * parsed is skipped, and so is a null pay state or status. Pay mode is set only on the first
	 * save. For an existing record, only the catalog-update flag is carried over; how the DAO
	 * merges the other fields is up to saveBookInfo.
	 */
	private void saveBookInfo(BookCoverInfo _bookCover){
		if(_bookCover != null){
			String userId=UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId();
			BookInfo bookInfo=new BookInfo();
			bookInfo.setUserId(userId);
			bookInfo.setBookAuthorName(_bookCover.getAuthorName());
			bookInfo.setBookId(_bookCover.getBookId());
			bookInfo.setBookName(_bookCover.getBookName());
			bookInfo.setBookType(_bookCover.getTypeName());
			bookInfo.setBookCoverImgUrl(_bookCover.getCoverUrl());
			bookInfo.setBookUpdateTime(System.currentTimeMillis());
			bookInfo.setBookIntro(_bookCover.getIntro());
            if (_bookCover.getPayState() != null) {
                bookInfo.setBookPayState(Integer.valueOf(_bookCover.getPayState()));
            }

            try {
                if (!TextUtils.isEmpty(_bookCover.getPrice())) {
                    bookInfo.setBookPrice(Float.valueOf(_bookCover.getPrice()));
                }
            } catch (Exception e) {

            } 
            if (_bookCover.getStatus() != null) {
            	bookInfo.setBookStatus(_bookCover.getStatus());
            }
            bookInfo.setSourceType(1);
            bookInfo.setBookHistoryState(1);
			try {
				BookInfo localBookInfo=BookInfoDao.getInstance().getBookInfo(userId,bookId,"");
				if(localBookInfo==null){
					bookInfo.setBookPayMode(_bookCover.getPayMode());
                    LogUtil.d(LOG_TAG, "first save bookCoverInfo payMode=" + _bookCover.getPayMode());
				} else{
                    bookInfo.setUpdateCatalog(localBookInfo.getUpdateCatalog());
                    LogUtil.e(LOG_TAG, "bookcatalog isNeedupdate " + (localBookInfo.getUpdateCatalog() == 1 ? true : false));
                    LogUtil.e(LOG_TAG, "update local bookCoverInfo but payMode: local=" + localBookInfo.getBookPayMode() + " new=" + _bookCover.getPayMode());					
				}
				BookInfoDao.getInstance().saveBookInfo(bookInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the first button state. A pay state of "1" wins over the pay mode and gives the
	 * price-discount state. Otherwise modes 0 to 3 map to their states. An unknown mode leaves
	 * arg1 at 0, which is only logged.
	 */
	private void sendPayModeState(BookCoverInfo _bookCover) {
		Message msg = new Message();
		msg.what = 3;
		if ("1".equals(_bookCover.getPayState())) {
			msg.arg1 = STATE_PRICE_DISCOUNT;
		} else {
			switch (_bookCover.getPayMode()) {
				case 0:
					msg.arg1 = STATE_FREE_READ;
					break;
				case 1:
					msg.arg1 = STATE_READ_PAY;
					break;
				case 2:
					msg.arg1 = STATE_READ_ONLY;
					break;
				case 3:
					msg.arg1 = STATE_DOWNLOAD_PAID;
					break;
				default:
					break;
			}
		}
		uiHandler.sendMessage(msg);
	}

    /**
     * Only a failure to start is reported. After a successful start, onDownloadStateChanged takes
     * over.
     */
    private class DownloadStartCallback implements DownloadManager.OnStartListener {
        @Override
        public void onStart(boolean success) {
            if (!success) {
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = STATE_DOWNLOAD_ERROR;
                uiHandler.sendMessage(msg);
            }
        }
    }

	/**
	 * Resets currentState to STATE_INITIAL on every request, so a failure after a reload shows the
	 * retry screen, not just a toast.
	 */
	final void requestBookInfo(){
		if(bookController != null){
			userId = UserInfoManager.getUserInfo(getApplicationContext() , true).getUserId();
			bookController.requestBookCover(0, bookId, userId);
			currentState = STATE_INITIAL;
		}
	}
	/**
	 * Switches between the loading view and the content. The error layout is hidden in both cases.
	 */
	private void showLoading(boolean show){
		scrollView.setVisibility(show?View.GONE:View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		findViewById(R.id.include_loading).setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Sets the read button and pay button for one STATE_* code. Most states use the single-button
	 * layout and send clicks to startDownload or saveBookMark. Each click listener replaces the
	 * one set before.
	 */
	private void updateButtonState(int state, Object data){
		TextView readFreeView = (TextView) findViewById(R.id.bookcover_bt_read_free);
		TextView readPayView = (TextView) findViewById(R.id.bookcover_bt_read_pay);
		
		switch (state) {
			// If a download record exists, the button reflects that record. Otherwise it offers to
			// start the download again.
			case STATE_DOWNLOAD_ERROR:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId(), bookId);
				if(downloadInfo != null){
					updateDownloadView(downloadInfo ,readFreeView);
				}else{
					readFreeView.setVisibility(View.VISIBLE);
					readFreeView.setText("");
					readFreeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PageStatistics.onEvent(BookCoverActivity.this, "");
							startDownload();
						}
					});
				}
			break;

        case STATE_DOWNLOAD_READY:
            setButtonWeights(WeightMode._2to1);
            readPayView.setVisibility(View.GONE);
            readPayView.setClickable(false);

            readFreeView.setVisibility(View.VISIBLE);
            readFreeView.setText("");
            readFreeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PageStatistics.onEvent(BookCoverActivity.this, "");
                    startDownload();
                }

            });
            break;
        case STATE_PROGRESS_CLICK:
            setButtonWeights(WeightMode._2to1);
            readPayView.setVisibility(View.GONE);
            readPayView.setClickable(false);

            readFreeView.setVisibility(View.VISIBLE);
            if (data != null) {
                String downloadState = (String) data;
                readFreeView.setText(downloadState + "");
            }
            readFreeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PageStatistics.onEvent(BookCoverActivity.this, "");
                    startDownload();
                }

            });
            break;
        // While a download runs, the button only shows the percent and cannot be clicked. The
        // click variant above lets the user call startDownload.
        case STATE_PROGRESS:
            setButtonWeights(WeightMode._2to1);
            readPayView.setVisibility(View.GONE);
            readPayView.setClickable(false);

            readFreeView.setVisibility(View.VISIBLE);
            if (data != null) {
                String downloadState = (String) data;
                readFreeView.setText(downloadState + "");
                Log.e("mine", "收到的进度：" + downloadState);
            }
            readFreeView.setClickable(false);
            break;
        case STATE_DOWNLOAD_WAIT:
            setButtonWeights(WeightMode._2to1);
            readPayView.setVisibility(View.GONE);
            readPayView.setClickable(false);

            readFreeView.setVisibility(View.VISIBLE);
            readFreeView.setText("");
            readFreeView.setClickable(false);
            break;

			case STATE_DOWNLOAD_PAID:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				
				readFreeView.setVisibility(View.VISIBLE);
				DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId(), bookId);
				if(info != null){
					updateDownloadView(info, readFreeView);
				}else{
					readFreeView.setText("");
					readFreeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PageStatistics.onEvent(BookCoverActivity.this, "");
							startDownload();
						}

					});
					
				}
				break;
			
			//读
			case STATE_READ_PAY:
                setButtonWeights(WeightMode._1to1);
                readFreeView.setVisibility(View.VISIBLE);
                readFreeView.setClickable(true);
                readFreeView.setText("");
                readFreeView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PageStatistics.onEvent(BookCoverActivity.this, "");
                        saveBookMark(false);
                    }
                });

                readPayView.setVisibility(View.VISIBLE);
                readPayView.setText("");
                readPayView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PageStatistics.onEvent(BookCoverActivity.this, "");
                        gotoBuyBook();
                    }
                });
                break;
				
			//免费
			case STATE_FREE_READ:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				
				readFreeView.setVisibility(View.VISIBLE);
				readFreeView.setText("");
				readFreeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PageStatistics.onEvent(BookCoverActivity.this, "");
						saveBookMark(false);
					}
				});
				break;
				
			case STATE_DOWNLOAD_DONE:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				
				readFreeView.setVisibility(View.VISIBLE);
				readFreeView.setText("");
				readFreeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PageStatistics.onEvent(BookCoverActivity.this, "");
						saveBookMark(false);
					}
				});
				break;
			case STATE_DOWNLOAD_PAUSED:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				
				readFreeView.setVisibility(View.VISIBLE);
				readFreeView.setText("");
				
				readFreeView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
                        PageStatistics.onEvent( BookCoverActivity.this , "");
						startDownload();
					}
					
				});
				break;
			// Reached when the cover's pay state is "1". It overrides the price area drawn in
			// onRequestEnd and then offers the download or reflects the existing download record.
			case STATE_PRICE_DISCOUNT:
				setButtonWeights(WeightMode._2to1);
				TextView oldPriceTV=(TextView) findViewById(R.id.bookcover_tv_oldprice);
				oldPriceTV.setText("");
				oldPriceTV.setTextColor(Color.parseColor("#ffaf10"));
				oldPriceTV.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.bookcover_tv_price)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bookcover_tv_discounts)).setVisibility(View.GONE);
				
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				readFreeView.setVisibility(View.VISIBLE);
				
				
				DownloadInfo priecInfo = DownloadManager.getInstance().getDownloadInfo(UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId(), bookId);
				if(priecInfo != null){
					updateDownloadView(priecInfo, readFreeView);
				}else{
					readFreeView.setText("");
					readFreeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PageStatistics.onEvent(BookCoverActivity.this, "");
							startDownload();
						}

					});
				}
				
				break;
			
			// Shows the server's message only when both loadingView and promotion are set, then
			// reloads the cover so the favourite buttons match the new state.
			case STATE_SHELF_DONE:
				if(loadingView != null){
					loadingView.dismiss();
					if(promotion != null){
						String message = (String) data;
						ToastView.makeText(BookCoverActivity.this, 
								TextUtils.isEmpty(message) ? "" : message , R.drawable.common_icon_success).show();
					}
				}
				requestBookInfo();
				break;
			case STATE_DOWNLOAD_CLICK:
				setButtonWeights(WeightMode._2to1);
				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);

				readFreeView.setVisibility(View.VISIBLE);
				readFreeView.setText("");
				readFreeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PageStatistics.onEvent(BookCoverActivity.this, "");
						startDownload();
					}
				});
				break;
			case STATE_READ_ONLY:
				setButtonWeights(WeightMode._2to1);
				readFreeView.setVisibility(View.VISIBLE);
				readFreeView.setClickable(true);
				readFreeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PageStatistics.onEvent(BookCoverActivity.this, "");
						saveBookMark(false);
					}
				});

				readPayView.setVisibility(View.GONE);
				readPayView.setClickable(false);
				break;

			case STATE_NETWORK_ERROR:
				if (data != null) {
					String message = (String) data;
					if(loadingView != null){
						loadingView.setMessage(message);
					}
				}
			break;
			case STATE_DOWNLOAD_DONE_TOAST:
				if(loadingView != null){
					loadingView.dismiss();
					if(promotion != null){
						ToastView.makeText(BookCoverActivity.this, 
								TextUtils.isEmpty(promotion.getMessage())? "" : promotion.getMessage() , R.drawable.common_icon_success).show();
					}
				}
				requestBookInfo();
				break;
			// Shows the given text and opens login. A successful login reloads the cover through
			// onActivityResult.
			case STATE_LOGIN_REQUIRED:
				if(data != null){
					loadingView.dismiss();
					showToast((String)data);
					openLogin();
				}
				break;

		default:
            LogUtil.e(LOG_TAG, "errror state= " + state);
			break;
		}
	}

	/**
	 * The result comes back to onActivityResult under REQUEST_LOGIN.
	 */
	final void openLogin(){
		LoginActivity.startNormalForResult(this, REQUEST_LOGIN);
	}
	
	/**
	 * 准备下载
	 */
	final void startDownload() {
		// Checks run in order: storage, then network, then whether the user must confirm a
		// download on this network. Without a confirmation step the download starts and the button
		// shows the waiting state. Otherwise the confirm dialog opens, and its buttons come back
		// to onClick.
		LogUtil.e("BookCover", "开始准备下载...");
		if (!SignUtil.isSdCardAvailable()) {
			showToast("SD卡不可用,请检查...");
			return;
		}
		if (!SignUtil.isNetworkAvailable(BookCoverActivity.this)) {
            showToast(getResources().getString(R.string.net_error_text));
			return;
		}

		// True when needConfirm(2) asks for confirmation, which leads to the dialog rather than
		// the download.
		boolean netEnable = isNetworkConfirmed();
		Message msg = new Message();

		msg.what = 3;
		if (!netEnable) {
            DownloadManager.getInstance().startDownload(UserInfoManager.getUserInfo(BookCoverActivity.this).getUserId(), bookId, bookCover.getChapterId(), new DownloadStartCallback());
            msg.arg1 = STATE_DOWNLOAD_WAIT;
            uiHandler.sendMessage(msg);
        } else {
			showNetworkDialog(); // 询问是否在2G/3G网络下下载
		}
	}
	
	private Dialog networkDialog;
	/**
	 * Built once and reused. Its two buttons use this activity as their click listener.
	 */
	private void showNetworkDialog() {
		if (networkDialog == null) {
			View layout = getLayoutInflater().inflate(
					R.layout.view_dialog_network, null);
			layout.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
			layout.findViewById(R.id.dialog_confirm_tv)
					.setOnClickListener(this);
			networkDialog = new Dialog(this, R.style.net_dialog);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			networkDialog.addContentView(layout, params);
			networkDialog.setCanceledOnTouchOutside(true);
		}
		networkDialog.show();
	}

	private void dismissNetworkDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
	}

	private boolean isNetworkConfirmed() {
        return ConfigManager.getInstance().needConfirm(2);
	}

	/**
	 * Sets the button text and action from the status of a stored download record. Statuses 1 and
	 * 2 show the percent; 2, 4 and 5 get a click listener (download again, or read for 5); 0 and 3
	 * make the button unclickable. Any other status leaves the view unchanged.
	 */
	private void updateDownloadView(DownloadInfo info ,TextView view){
		LogUtil.e(LOG_TAG, ""+info.getDownloadStatus());
		switch (info.getDownloadStatus()) {
			case 0:
				view.setText("");
				view.setClickable(false);
			break;
			case 1:
				view.setText((int)info.getDownloadPercent()+"");
				break;
			case 2:
				String progress=(int)info.getDownloadPercent()+"";
				view.setText(progress);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PageStatistics.onEvent( BookCoverActivity.this , "");
						startDownload();
					}
				});
				break;
			case 3:
				view.setText("");
				view.setClickable(false);
				break;
			case 4:
				view.setText("");
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PageStatistics.onEvent( BookCoverActivity.this , "");
						startDownload();
					}
				});
				break;
			case 5:
				view.setText("");
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PageStatistics.onEvent( BookCoverActivity.this , "");
						saveBookMark(false);
					}
				});
				break;
			default:
				break;
		}
	}

    /**
     * Reloads when the stored pay state, as text, differs from the cover's. Example: a stored 1
     * against a cover "0" reloads, while 0 against "0" does not. A null cover pay state never
     * matches, so that case reloads on every later resume.
     */
    private void checkPayStateChange() {
        String userId = UserInfoManager.getUserInfo(getApplicationContext()).getUserId();
        BookInfo localBookInfo = BookInfoDao.getInstance().getBookInfo(userId, bookId, "");

        if (bookCover != null && localBookInfo != null
                && !String.valueOf(localBookInfo.getBookPayState()).
                equals(bookCover.getPayState())) {
            LogUtil.d(LOG_TAG, "net:" + bookCover.getPayState()
                    + " local:" + localBookInfo.getBookPayState());
            showLoading(true);
            requestBookInfo();
        }
    }

    Dialog favoriteFullDialog;
    private LoadingDialog favoriteTipPopup;
    /**
     * The remove button stays unclickable while the popup shows. A cancel or hideFavoriteTip makes
     * it clickable again. The popup and its cancel listener are created once.
     */
    final void showAddFavoriteTip(String message) {
        if (favoriteRemoveView != null) {
            favoriteRemoveView.setClickable(false);
        }

        if (favoriteTipPopup == null) {
            favoriteTipPopup = new LoadingDialog(
                    BookCoverActivity.this);
            favoriteTipPopup
                    .setCancelListener(new LoadingDialog.LoadingDialogCancelListener() {

                        @Override
                        protected void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            if (favoriteRemoveView != null) {
                                favoriteRemoveView.setClickable(true);
                            }
                        }

                    });
        }
        favoriteTipPopup.setCancelable(false);
        favoriteTipPopup.show(message);
    }

    final void hideFavoriteTip(){
        if (favoriteRemoveView != null) {
            favoriteRemoveView.setClickable(true);
        }
        if (favoriteTipPopup != null) {
            favoriteTipPopup.dismiss();
        }
    }

    /**
     * An earlier dialog that is no longer showing is dismissed before the field is replaced. Both
     * buttons close the dialog and clear the field.
     */
    final void showFavoriteFullDialog() {
        if (favoriteFullDialog != null && !favoriteFullDialog.isShowing()) {
            favoriteFullDialog.dismiss();
        }

        favoriteFullDialog = DialogUtil
                .createDialog(this, "",
                        "您的收藏夹已满，添加新书需要更多空间。",
                        "", "", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (favoriteFullDialog != null) {
                                    favoriteFullDialog.dismiss();
                                    favoriteFullDialog = null;
                                }
                            }
                        },
                        new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (favoriteFullDialog != null) {
                                    favoriteFullDialog.dismiss();
                                    favoriteFullDialog = null;
                                }
                            }
                        });
    }
	
	/**
	 * The View parameter matches the signature used by onClick attributes in layouts. It needs a
	 * network, then a logged-in user, before addBook; the answer comes back through onResult.
	 */
	public void addMyfavorit(View v){
		if(SignUtil.isNetworkAvailable(this)){
			LoginChecker.checkLogin(BookCoverActivity.this, new LoginCheckerHandler(){

				@Override
				public void onPassed() {
					
					// 我的收藏（添加到书架）
					PageStatistics.onEvent(BookCoverActivity.this , "");
					paymentController.addBook(0, bookId);
				}
				
			});
			
		}else{
			// Without a network, the handler shows the network toast.
			uiHandler.sendEmptyMessage(MSG_NO_NETWORK);
		}
		
	}

	/**
	 * 我的收藏（从书架删除）
	 *
	 */
	public void removeMyfavorit(View v){
		// Unlike adding, removal shows the loading view before the request, and the reload after
		// the answer takes it down.
		if(SignUtil.isNetworkAvailable(this)){
			LoginChecker.checkLogin(BookCoverActivity.this, new LoginCheckerHandler(){

				@Override
				public void onPassed() {
					// 我的收藏（从书架删除）
					PageStatistics.onEvent(BookCoverActivity.this , "");
					showLoading(true);
					paymentController.removeBook(0, bookId);
				}
				
			});
			
		}else{
			uiHandler.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	/**
	 * Queues STATE_SHELF_DONE with the server's message, which updateButtonState may show and
	 * which always triggers a cover reload.
	 */
	public void sendShelfDoneMessage(String message) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = STATE_SHELF_DONE;
		msg.obj = message;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Without a network, it posts the retry text for loadingView. With a network, a worker thread
	 * posts STATE_DOWNLOAD_DONE_TOAST at once. The message is created here, and arg1 is set on the
	 * worker thread before sending.
	 */
	public void requestInBackground() {
		if (!SignUtil.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = STATE_NETWORK_ERROR;
			msg.obj = getString(R.string.retry_after_connect_network);
			uiHandler.sendMessage(msg);
		} else {
			final Message msg = new Message();
			msg.what = 3;
			new Thread(new Runnable() {

				@Override
				public void run() {
					msg.arg1 = STATE_DOWNLOAD_DONE_TOAST;
					uiHandler.sendMessage(msg);
				}
			}).start();
		}
	}
    
	ServerChooseDialog safetyTipsPopup = null;
	
	/**
	 * The popup is built on first use. setupBindAccount clears the field after opening the bind
	 * screen, so the next call builds a fresh popup.
	 */
	private void showSafetyTips() {
		if (safetyTipsPopup == null) {
			View contentView = View.inflate(this,
					R.layout.account_safety_tips, null);

			safetyTipsPopup = new ServerChooseDialog(this,
					contentView);

			setupBindAccount(contentView);
			contentView.setOnClickListener(this);
		}

		safetyTipsPopup.show();
		PageStatistics.onEvent(this , "");
	}
	
	private void setupBindAccount(View contentView) {
		contentView.findViewById(R.id.binding_account).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookCoverActivity.this,
						AccountBindActivity.class);
				startActivityForResult(intent, 50);

				if (safetyTipsPopup != null && safetyTipsPopup.isShowing()) {
					safetyTipsPopup.dismiss();
					safetyTipsPopup = null;
				}
			}
		});
	}
	/**
	 * After the login check passes, the loading view is shown and the purchase is sent. The answer
	 * returns through onResult.
	 */
	final void gotoBuyBook() {
		LoginChecker.checkLogin(this, new LoginCheckerHandler() {

			@Override
			public void onPassed() {
				showLoading(true);
				paymentController.buyBook(0, bookId);
			}
		});
	}
	
	/**
	 * Only cover URLs starting with "http" (which includes https) are loaded. Otherwise the
	 * spinner is hidden at once. The spinner is also hidden when loading fails or completes, but
	 * it stays if loading is cancelled.
	 */
	private void loadCoverImage(ImageView bookCoverView) {
		if (bookCoverView == null || bookCover == null
				|| bookCover.getCoverUrl() == null
				|| !bookCover.getCoverUrl().startsWith("http")) {
			findViewById(R.id.bookcover_iv_loading).setVisibility(View.GONE);
			return;
		}
		StorageInitializer.getInstance().displayImage(
				bookCover.getCoverUrl(),
				bookCoverView, new ImageLoaderListener() {

					@Override
					public void onLoadingStarted() {

					}

					@Override
					public void onLoadingFailed(String failedReason) {
						findViewById(R.id.bookcover_iv_loading).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete() {
						findViewById(R.id.bookcover_iv_loading).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled() {

					}

				}, "bigPictrue");
	}
}
