/*
 * Shows a three-page newbie guide in a MyViewPager and, depending on the "isAutoFinish" extra,
 * leaves it for MainActivity in one of two ways. onCreate reads the flag, turns on the pager's
 * static fling flag, and then calls onRequestStart and onRequestEnd to build one page per image
 * for the current orientation. The pages are rebuilt when the configuration changes. With
 * autoFinish the last page has no button, a fling past it opens MainActivity and back closes the
 * guide. Without it, the last page's button opens MainActivity and back is swallowed. finishGuide
 * turns the static fling flag off again.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norveza.activity.viewport.MyViewPager;
import com.norveza.controllerpad.R;

import java.util.ArrayList;

/**
 * 新手指引
 */

public class NewbieGuideActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * This is the entry point for other screens; isAutoFinish picks which of the two exit paths
	 * the guide uses.
	 */
	public static void start(Activity context, boolean isAutoFinish){
		Intent intent = new Intent(context, NewbieGuideActivity.class);
		intent.putExtra("isAutoFinish", isAutoFinish);
		ActivityNavigator.getInstance().startActivity(intent, context);
	}		

	private MyViewPager guideViewPager;
	private ArrayList<View> guidePages; // Ⅰ 引导页视图，用于ViewPager的左右滑动

	/**
	 * Read once in onCreate from the "isAutoFinish" extra, false when it is absent.
	 */
	private boolean autoFinish;

	/* Ⅱ 各页背景色 */
	private final int[] pageBackgroundColors = new int[] { -12071251,-11022363,-489338};
	/**
	 * The color, image and indicator arrays are all read with the same page index in
	 * populatePages, so each must have at least as many entries as the image array in use; here
	 * there are three.
	 */
	private final int[] portraitImages = new int[] {R.drawable.img_guider1, R.drawable.img_guider2, R.drawable.img_guider3};

	private final int[] landscapeImages = new int[] {R.drawable.img_guider_land1, R.drawable.img_guider_land2, R.drawable.img_guider_land3};
	/* Ⅲ 各页位置指示图 */
	private final int[] pageIndicatorImages = new int[] {
			R.drawable.img_guider1_piont, R.drawable.img_guider2_piont,R.drawable.img_guider3_piont
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newbie_guide_view);
		autoFinish = getIntent().getBooleanExtra("isAutoFinish", false);
		// This flag is static and shared by every MyViewPager; it stays on until finishGuide
		// clears it.
		MyViewPager.flingEnabled = true;
		/* Ⅳ 绑定界面和引导页实例 */
		onRequestStart();
		/* Ⅷ 填充显示控件,更新引导页对应背景图及对应引导位置 */
		onRequestEnd();
	}

	@Override
	public void onRequestStart() {
		guidePages = new ArrayList<View>();
		guideViewPager = (MyViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void onRequestEnd() {
		/* Ⅴ 填充显示控件,更新引导页对应背景图及对应引导位置 */
		selectGuideImages();

	}
	public void selectGuideImages(){
		// Any orientation other than portrait or landscape leaves the pages as they were.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			populatePages(portraitImages);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			populatePages(landscapeImages);
			break;
		}
	}

	private void finishGuide(boolean goHomePage){
		// The shared fling flag is cleared before closing, so other pagers do not keep guide
		// behavior.
		MyViewPager.flingEnabled = false;
		if(goHomePage){
			ActivityNavigator.getInstance().finishActivity(this);
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without autoFinish back is swallowed. With it, the guide is finished and the event
			// still continues to super.onKeyDown.
			if(!autoFinish){
				//不能返回
				return true;
			}else{
				finishGuide(true);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private MyViewPager.OnPageListener pageChangeListener = new MyViewPager.OnPageListener() {

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// A fling past the current page asks whether the guide may leave it.
		@Override
		public void onFlingNext() {
			canExchange(guideViewPager.getCurrentItem());
		}

		// An index outside the pages gives false and any page before the last gives true. On the
		// last page with autoFinish, MainActivity is opened with "is_from_guide", the guide closes
		// and false is returned. Otherwise true only when the "isFromActivtiy" extra equals 2: an
		// extra of 2 gives true, and a missing extra reads as 0 and gives false.
		public boolean canExchange(int index) {
			if (index < 0 || index > guidePages.size() - 1)
				return false;
			if (index == guidePages.size() - 1) {
				
				if(autoFinish){
				    Intent intent = new Intent(NewbieGuideActivity.this, MainActivity.class);
					intent.putExtra("is_from_guide", true);
					startActivity(intent);
					finishGuide(true);
					return false;
				}else if(!(getIntent().getIntExtra("isFromActivtiy", 0)!= 2)){
					return true;
				}else{
					return false;
				}
			}
			return true;
		}
	};

	private void populatePages(int[] images) {
		// Cleared first so that a rebuild after rotation replaces the pages instead of adding to
		// them.
		guidePages.clear();
		/* Ⅵ 填充引导页须动态实现写法 ,创建多个引导页View */
		for (int i = 0; i < images.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.newbie_guide_item,
					null);

			((ImageView) page.findViewById(R.id.newbie_guide_img)).setImageResource(images[i]);
			page.findViewById(R.id.newbie_guide_bg).setBackgroundColor(pageBackgroundColors[i]);
			((ImageView) page.findViewById(R.id.newbie_guide_position)).setImageResource(pageIndicatorImages[i]);

			// Only the last page gets an exit control: the fling listener when autoFinish is set,
			// otherwise the visible button handled in onClick.
			if (i == images.length - 1) {
				if(autoFinish){
					page.findViewById(R.id.newbie_guide_button).setVisibility(View.GONE);
					guideViewPager.setViewPagerListener(pageChangeListener, true);
				}else{
						page.findViewById(R.id.newbie_guide_button).setVisibility(View.VISIBLE);
						page.findViewById(R.id.newbie_guide_button).setOnClickListener(this);
				}
			}

			guidePages.add(page);
		}
		// Passing the current page index keeps the user on the same page after the pages are
		// rebuilt.
		guideViewPager.setViewsAt(guidePages, guideViewPager.getPageIndex());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.newbie_guide_button) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finishGuide(false);
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pages with the image set for the new orientation.
        selectGuideImages();
    }
}
