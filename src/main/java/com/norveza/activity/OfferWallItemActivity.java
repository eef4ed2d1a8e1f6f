/*
 * Shows the details of one recommended app. onCreate gets an OfferWallItemController, registers
 * this activity and posts MSG_INIT. On the handler, onRequestStart binds the views, reads the item
 * id, package name and channel from the intent and requests the item. onDataResult keeps the first
 * OfferItem returned and posts MSG_LOADED, or posts MSG_FAILED on any other code. onRequestEnd
 * fills in the views and picks the download button text by comparing the installed package with
 * the item's version code.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.RetryManager;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.OfferWallItemController;
import com.norveza.data.model.OfferItem;
import com.norveza.model.task.TaskManager.DataCallback;
import com.norveza.interfaces.ResultListener;
import com.norveza.controllerpad.R;

import java.util.List;

/**
 * 推荐应用详情页
 * */

public class OfferWallItemActivity extends ActivityBase implements View.OnClickListener,
		DataCallback, ResultListener {

	OfferWallItemController itemController;

	private static final int MSG_INIT = 0;
	private static final int MSG_LOADED = 1;
	private static final int MSG_FAILED =2;
	OfferItem itemInfo;

	LinearLayout loadingView;
	View errorView;
	private CommonTitle titleBar;

	/**
	 * channel starts as "2"; onRequestStart sets it again from the intent.
	 */
	String channel = "2",itemId,packageName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller is obtained and this activity registered as its listener before
		// super.onCreate runs.
		itemController = (OfferWallItemController) ControllerFactory
				.getInstance().getController(38, this);
		itemController.setResultListener(this);

		super.onCreate(savedInstanceState);

		// 设置布局文件
		setContentView(R.layout.act_offerwall_item_view);
		// 开始界面初始化工作
		uiHandler.sendEmptyMessage(MSG_INIT);
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	       
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	    }

	    @Override
	    public void onDestroy() {
	        // The navigator is told before super.onDestroy, however the activity came to be
	        // destroyed.
	        ActivityNavigator.getInstance().finishActivity(this);
	        super.onDestroy();
	    }
	    
	/** activity开始界面布局实现 */
	@Override
	public void onRequestStart() {

		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setButtonsClickListener(this);

		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		errorView = findViewById(R.id.include_error);
		// Retry sits inside the error view and reruns onRequestStart through RetryManager.
		errorView.findViewById(R.id.retry).setOnClickListener(this);

		if ("app".equals(getIntent().getStringExtra("from"))) {
			channel = "2";
		} else if ("game".equals(getIntent().getStringExtra("from"))) {
			channel = "3";
		} else {
			channel = "2";
		}
		itemId = getIntent().getStringExtra("itemid");
		packageName = getIntent().getStringExtra("packagename");
		// The "channel" extra is the value the request finally uses; it replaces the value chosen
		// from "from" just above.
		channel = getIntent().getStringExtra("channel");
		bindDownloadButton();
		
		itemController.requestItem(0, itemId,
				channel);

		loadingView.setVisibility(View.VISIBLE);

	}

	private void bindDownloadButton()
	{
		
		 findViewById(R.id.tv_offerwallitem_download).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	

	@Override
	public void onDataResult(int actionAction, Object data) {
		switch (actionAction) {

			// Only the first element of the list is kept. A null or empty list leaves itemInfo
			// null but still sends MSG_LOADED, so the page only hides the loading and error views
			// and shows no item details.
			case -1:
				@SuppressWarnings("unchecked")
				List<OfferItem> rl = (List<OfferItem>) data;
				if (rl != null && rl.size() > 0) {
					itemInfo = rl.get(0);
				} else {
					itemInfo = null;
				}
				uiHandler.sendEmptyMessage(MSG_LOADED);
				
				break;
	
			default:				
				// Any code other than -1 is a failure; the handler shows the error view only if no
				// item was loaded before.
				uiHandler.sendEmptyMessage(MSG_FAILED);
				break;
		}
	}

	@Override
	public void onRequestEnd() {

		// Without an item every field is left as laid out, and only the loading and error views
		// are hidden.
		if (itemInfo != null) {

			loadImage(itemInfo.getIconUrl(),
					R.id.iv_offerwallitem);
			// Up to three screenshots are shown. For example, with one screenshot brief1 is filled
			// and brief2 and brief3 are hidden; with none, the whole screenshot scroller is
			// hidden.
			if (itemInfo.getScreenshots().size() > 0) {
				loadImage(itemInfo.getScreenshots().get(0),
						R.id.iv_offerwallitem_brief1);
			} else {
				findViewById(R.id.scroll_offerwallitem).setVisibility(View.GONE);
			}

			if (itemInfo.getScreenshots().size() > 1) {
				loadImage(itemInfo.getScreenshots().get(1),
						R.id.iv_offerwallitem_brief2);
			} else {
				findViewById(R.id.iv_offerwallitem_brief2).setVisibility(
						View.GONE);
			}

			if (itemInfo.getScreenshots().size() > 2) {
				loadImage(itemInfo.getScreenshots().get(2),
						R.id.iv_offerwallitem_brief3);
			} else {
				findViewById(R.id.iv_offerwallitem_brief3).setVisibility(
						View.GONE);
			}

			((TextView) findViewById(R.id.tv_offerwallitem_name))
					.setText(itemInfo.getName());
			((TextView) findViewById(R.id.tv_offerwallitem_versionname))
					.setText(itemInfo.getVersionName() + "");
			((TextView) findViewById(R.id.tv_offerwallitem_size))
					.setText(itemInfo.getSize() + "");

			// The rating stays 0 when the rating string cannot be parsed as a float.
			float star = 0;
			try
			{
				star = Float.parseFloat(itemInfo.getRating());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			((RatingBar) findViewById(R.id.rb_offerwallitem_groom))
					.setRating(star);
			((TextView) findViewById(R.id.tv_offerwallitem_update))
					.setText(itemInfo.getUpdateTime() + "");
			((TextView) findViewById(R.id.tv_offerwallitem_system))
					.setText(itemInfo.getSystem() + "");
			String tvIntro = itemInfo.getIntro();
			if (!TextUtils.isEmpty(tvIntro))
			{
				tvIntro = tvIntro.replaceAll("", "\n");
			}
			((TextView) findViewById(R.id.tv_offerwallitem_brief))
					.setText(tvIntro);

			TextView downloadButton = ((TextView) findViewById(R.id.tv_offerwallitem_download));
			
			// NameNotFoundException leaves the package info null, which is read as "not
			// installed".
			PackageInfo pi = null;
			try
			{
				pi = getPackageManager().getPackageInfo(packageName, 0);
			}
			catch (PackageManager.NameNotFoundException ex)
			{

			}

			// Four cases set the button text: not installed, installed with no launcher entry,
			// installed with an older versionCode than the offer, and installed with the same or a
			// newer one.
			if (pi != null)
			{
				if( getPackageManager().getLaunchIntentForPackage(pi.packageName) != null)
				{
					try
					{
						// For example, an offer versionCode of "12" against an installed 10 takes
						// the first branch. A version code that does not parse leaves the text
						// unchanged.
						if (Integer.valueOf(itemInfo.getVersionCode()) > pi.versionCode)
						{
							downloadButton.setText("");
						}
						else
						{
							
							downloadButton.setText("");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					downloadButton.setText("");
				}
			}
			else
			{
				downloadButton.setText("");
			}

		}

		// Reached whether or not an item was loaded, so the loading spinner always goes away after
		// MSG_LOADED.
		loadingView.setVisibility(View.GONE);

		errorView.setVisibility(View.GONE);

	}

	/**
	 * A null or empty URL, or no loaded item, skips the load; otherwise the image is shown with
	 * the default book image as placeholder.
	 */
	private void loadImage(String imgUrl, int view) {
		// 加载图片
		if (imgUrl == null || imgUrl.equals("") || itemInfo == null) {
			return;
		}
		ImageView imageView = ((ImageView) findViewById(view));
		StorageInitializer.getInstance().displayImage(imgUrl, imageView,
				"default", R.drawable.icon_def_bookimg_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				ActivityNavigator.getInstance().finishActivity(this);
				break;
			case R.id.retry:
				// autoAction rebinds the views, reads the intent again and repeats the request.
				RetryManager.getInstance().retry(this, new RetryManager.IRetryOperation() {
					
					@Override
					public void autoAction() {
						onRequestStart();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and the activity is closed through the navigator.
			ActivityNavigator.getInstance().finishActivity(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 一定要实现的监听函数（时序）
	 */

	@Override
	public void onTaskFailed() {
	}

	@Override
	public void onTaskResumed() {
	}

	@Override
	public void onTaskCompleted() {
	}

	@Override
	public void onTaskStarted() {
	}

	@Override
	public void onTaskCanceled() {
	}

	@Override
	public void onTaskWaiting() {
	}

	@Override
	public void onTaskPaused() {
	}
	

	 /**
	  * 页面内消息处理器
	  */
	 UiHandler uiHandler = new UiHandler(this){
		 // MSG_FAILED changes the view only when nothing was loaded before, so an item already
		 // shown stays visible after a failed retry.
		 public void handleCompatMessage(android.os.Message msg) {
			 switch (msg.what) {
			 case MSG_INIT:// 初始化
				 onRequestStart();
				 break;
			 case MSG_LOADED:// 查询结束
				 onRequestEnd();
				 break;
			 case MSG_FAILED:	
				 if (itemInfo == null) {					
					 loadingView.setVisibility(View.GONE);
					 errorView.setVisibility(View.VISIBLE);
				 }
				 break;
			 }
		 }

	 };
}
