/*
 * Base activity that places a subclass's content view inside a SlideMenuLayout, along with a menu
 * view from the subclass's SlideMenuDelegate. slideMenuLayout stays null until setContentView
 * builds it. Setters that use it without a null check must come after that call; open, close,
 * toggle and isMenuOpen do check for null. The delegate is resumed when the menu opens and paused
 * when it closes, and the audio float view is hidden meanwhile. Activity result and destroy
 * callbacks are forwarded to the delegate.
 */
package com.norveza.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.ActivityUtils;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.slidemenu.SlideMenuDelegate;
import com.norveza.android.ui.slidemenu.SlideMenuLayout;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.audio.view.AudioFloatManager;

/**
 * 带侧边栏菜单的Activity基类
 * 
 */
public abstract class SlideMenuActivity extends ActionBarActivity 
		implements SlideMenuLayout.StateListener, SlideMenuLayout.UpdateListener {

	/**
	 * The menu takes 0.87 of the screen width; for example, 1080 px gives (int) 939.6 = 939 px.
	 */
	private static final float MENU_WIDTH_RATIO = 0.87f;
	/**
	 * Applied in setContentView after the layout becomes the activity's content.
	 */
	private static final float CONTENT_PEEK_RATIO = 0.7470817f;
	
	private SlideMenuDelegate menuDelegate;
	private SlideMenuLayout slideMenuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mode is set before super.onCreate so the base activity sets up no action bar.
		setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(View view) {
		slideMenuLayout = new SlideMenuLayout(this);
		slideMenuLayout.setContentDescription("侧边栏菜单容器");
		slideMenuLayout.setOnSlideMenuStateListener(this);
		slideMenuLayout.setOnSlideMenuUpdateListener(this);
		
		Drawable shadowDrawable = SkinDrawables.getDrawable(R.drawable.slidemenu_content_shadow);
		slideMenuLayout.setShadowDrawable(shadowDrawable);
		
		// Content and menu are attached before the layout is handed to super.setContentView, and
		// the peek ratio is applied after it.
		setSlideContent(view);
		attachMenuView();
		super.setContentView(slideMenuLayout);
		setContentPeekSizePercent(CONTENT_PEEK_RATIO);
	}
	
	/**
	 * 设置内容区的宽度百分比
	 */ 
	public void setContentPeekSizePercent(float contentPeekRatio) {
		slideMenuLayout.setContentPeekSizePercent(contentPeekRatio);
	}
	
	/**
	 * 是否允许滑动菜单来关闭菜单
	 */
	public void setCanScrollMenuToClose(boolean canScrollToClose) {
		slideMenuLayout.setCanScrollMenuToClose(canScrollToClose);
	}
	
	/**
	 * 是否允许滑动内容来打开菜单
	 */
	public void setCanScrollContentToOpen(boolean canScrollToOpen) {
		slideMenuLayout.setCanScrollContentToOpen(canScrollToOpen);
	}
	
	private void setSlideContent(View contentView) {
		slideMenuLayout.setContentView(contentView);
	}
	
	private void attachMenuView() {
		// createMenuDelegate may return null; then no menu view is attached and every delegate
		// callback below is skipped.
		menuDelegate = createMenuDelegate();
		if (menuDelegate != null) {
			View menuView = menuDelegate.createMenuView(this);
			if (menuView != null) {
				// Adds the system tint top padding to the menu's existing top padding and keeps
				// the other sides unchanged.
				menuView.setPadding(menuView.getPaddingLeft(), menuView.getPaddingTop() + ActivityUtils.getSystemTintTopPadding(), menuView.getPaddingRight(), menuView.getPaddingBottom());
				int menuWidth = getMenuWidth();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.START;
				menuView.setLayoutParams(params);
				slideMenuLayout.setMenuView(menuView);
			}
		}
	}
	
	protected int getMenuWidth() {
		int screenWidth = DisplayUtils.getScreenWidth(this);
		// Falls back to 250 dp converted to pixels when the reported screen width is 0 or less.
		return screenWidth > 0 ? (int) (screenWidth * MENU_WIDTH_RATIO) : DisplayUtils.dip2px(this, 250.0f);
	}
	
	public abstract SlideMenuDelegate createMenuDelegate();
	
	public void applySkin(int skinType) {
		SkinUtils.applySkin(this, slideMenuLayout, skinType);
	}
	
	public void setSlideEnabled(boolean enabled) {
		slideMenuLayout.setLocked(!enabled);
	}
	
	public void setContentBackground(int color) {
		slideMenuLayout.setBackgroundColor(color);
	}
	
	@Override
	public void onMenuOpened() {
		if (menuDelegate != null) {
			// Opening the menu resumes the delegate; onMenuClosed pauses it again and brings back
			// the float view.
			menuDelegate.onResume();
		}
		AudioFloatManager.getInstance().hideFloatView(this);
	}

	@Override
	public void onMenuClosed() {
		if (menuDelegate != null) {
			menuDelegate.onPause();
		}
		AudioFloatManager.getInstance().showFloatView(this);
	}

	@Override
	public void onSlideStarted() {
	}

	@Override
	public void onSlideChanged(float slideRatio) {
	}

	public void openMenu(boolean animated) {
		if (slideMenuLayout != null) {
			slideMenuLayout.openMenu(animated);
		}
	}
	
	public void closeMenu(boolean animated) {
		if (slideMenuLayout != null) {
			slideMenuLayout.closeMenu(animated);
		}
	}
	
	public void toggle() {
		if (slideMenuLayout != null) {
			slideMenuLayout.toggle();
		}
	}
	
	public boolean isMenuOpen() {
		return slideMenuLayout != null ? slideMenuLayout.isOpen() : false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handleBackKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slideMenuLayout != null) {
			// Back is consumed only when closeMenu(true) returns true; otherwise onKeyDown passes
			// the key to super.
			return slideMenuLayout.closeMenu(true);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The delegate follows activity resume and pause only while the menu is open, matching the
		// open/close pairing above.
		if (menuDelegate != null && isMenuOpen()) {
			menuDelegate.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (menuDelegate != null && isMenuOpen()) {
			menuDelegate.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is destroyed after super.onDestroy, and only if one was created.
		if (menuDelegate != null) {
			menuDelegate.onDestroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (menuDelegate != null) {
			menuDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}

}
