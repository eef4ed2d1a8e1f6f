/*
 * Shows the text-selection overlay of a reading view: one full-size popup that holds two drag
 * handles, a magnifier and a row of action buttons. showSentenceSelection and showLineSelection
 * turn the selected rectangles into a start and an end point and pass them to showCopyMenu.
 * showCopyMenu builds the overlay while popupWindow is null and, on every call, moves the handles
 * and the menu. Dragging a handle drives updateMagnifier and reports the new range to the
 * listener, and releasing it stores the range and calls restoreMenu. setPageView or attachReadView
 * must run before showCopyMenu, since it supplies pageView and the view sizes.
 */
package com.norveza.y4.view.functionhelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.athena.android.sdk.DataObject.AthLine;
import com.athena.android.sdk.DataObject.AthRectArea;
import com.athena.android.sdk.DataObject.AthSentenceStruct;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.skin.data.setting.SkinSettingManager;
import com.norveza.y4.R;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.BookModeChecker;
import com.norveza.y4.model.domain.ReadSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one popup at a time; once popupWindow is null, the next showCopyMenu rebuilds
 * every view, handle and listener from scratch.
 */
public class CopyModeHelper {
	/**
	 * Null means no overlay is built; attachReadView and a tap on the overlay's empty area both
	 * set it to null.
	 */
	private PopupWindow popupWindow;
	//气泡最大高度
	private int popupHeight;
	
	// 各按钮的位置
	private int buttonY;
	/**
	 * Screen x positions filled by computeButtonPositions and read by getButtonPositionsJson; each
	 * stays 0 until a branch there sets it.
	 */
	private int copyButtonX;
	private int shareButtonX;
	private int reportButtonX;
	private int commentButtonX;


	/**
	 * Height of the read view, cached by setPageView; used to turn raw touch y into page y and to
	 * keep the menu inside the view.
	 */
	private int mHeight;
	/**
	 * Row of action buttons; it is GONE while the magnifier shows, and within this class only
	 * restoreMenu makes it VISIBLE.
	 */
	private LinearLayout menuLayout;
	/**
	 * The parent LinearLayout of this image is the magnifier frame, which updateMagnifier and
	 * restoreMenu reach through getParent.
	 */
	private ImageView magnifierImage;

	private float density;
	private ReadViewDelegate pageView;
	
	/**
	 * The left handle always sits at the upper selection point and the right handle at the lower
	 * one; see the swap in showCopyMenu.
	 */
	private ImageView leftHandle;
	private ImageView rightHandle;
	
	/**
	 * Distance in pixels that separates a tap from a drag on the overlay background.
	 */
	private float touchSlop;
	/**
	 * True until the first showCopyMenu after a build copies the passed points into the range
	 * fields; a tap on the overlay sets it back to true.
	 */
	private boolean isFirstShow = true;
	
	private Context context;
	private int viewWidth; 

	/**
	 * Current selection range in page coordinates; every button click and handle drag reads it,
	 * and handle releases rewrite it so that start stays above end.
	 */
	private float startX = 0, startY = 0;
	private float endX = 0, endY = 0;

	/**
	 * Reused by setStartPoint and setEndPoint and passed to showCopyMenu; each stays null until a
	 * point with no negative coordinate is set.
	 */
	private PointF startPoint, endPoint;
	/**
	 * One PointF shared by both handle listeners; it holds the last touch in page coordinates and
	 * is read again at ACTION_UP.
	 */
	private PointF touchPoint;
	private OnReadViewEventListener listener;
	/**
	 * Touch-down position on the overlay; set to Float.MAX_VALUE once the finger moves past
	 * touchSlop, so the following ACTION_UP cannot count as a tap.
	 */
	private float downX = 0, downY = 0;
	
	private static final String TAG = "CopyModeHelper";
	/**
	 * Anchor view for showAsDropDown.
	 */
	private View view;

	/**
	 * Only stores references and reads density and touch slop; pageView is still null here, so
	 * setPageView or attachReadView has to come before showCopyMenu.
	 */
	public CopyModeHelper(Context context, View view,
			OnReadViewEventListener listener) {
		this.context = context;
		this.view = view;
		this.listener = listener;
		initDensity();
	}

	private void initDensity() {
		density = DisplayUtils.getDensity(BaseApplication.getAppContext());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchPoint = new PointF();
	}
	
	/**
	 * Dropping the popup reference makes the next showCopyMenu build a fresh overlay sized for the
	 * new view; a popup that is already showing is left to dismissPopup.
	 */
	public void attachReadView(ReadViewDelegate readView) {
		popupWindow = null;
		setPageView(readView);
	}
	
	/**
	 * Sizes are read only here, so later changes to the view's size are not seen until this is
	 * called again.
	 */
	public void setPageView(ReadViewDelegate pageView) {
		this.pageView = pageView;
		mHeight = pageView.getViewHeight();
		viewWidth = pageView.getViewWidth();
		
		// The popup covers the view plus the notification bar; for example, a view height of 1800
		// and a bar of 60 give 1860.
		popupHeight = mHeight + pageView.getNotifactionBarHeight();
	}

	/**
	 * Returns at once unless pageView reports it is ready to flip.
	 */
	public void showCopyMenu(PointF start, PointF end,BookModeChecker bookModeChecker) {
		if(!pageView.isReadyToFlip()){
			return;
		}
		
		// The checker picks the buttons: share when the book is fully readable, report when
		// reading is restricted, comment when the format is not special; copy is always added.
		boolean isShowShare = bookModeChecker.isReadableFully();
		boolean isShowReport =bookModeChecker.isRestrictedRead();
		boolean isShowComment =bookModeChecker.isNotSpecialFormat();
		
		// 创建图片尺寸
		final int imageSize = Math.round(24 * density) + 60;

		// 创建Popup的尺寸
		final int menuWidth = Math.round(280 * density);
		// At density 2.0 the handle box above is 24*2+60 = 108 px square, and the menu is 560 by
		// 96 px.
		final int menuHeight = Math.round(48 * density);

		// Views and listeners made in this block are reused on later calls, which only move them.
		if (popupWindow == null) {
			try {
				// 创建放大镜图片尺寸
				final int magnifierWidth = Math.round(110 * density);
				// The magnifier is centred on the start x with its top 1.75 heights above the
				// start y; at density 2.0 and start y 400 that is 400-75-187.5, rounded to 138,
				// and x is then clamped to 0..viewWidth-220.
				final int magnifierHeight = Math.round(75 * density);
				// 创建放大镜的位置
				int magnifierPointX = Math.round(start.x - (float)magnifierWidth / 2);
				int magnifierPointY = Math
						.round((start.y - (float)magnifierHeight / 2 - (float)5 / 4
								* magnifierHeight));
				if (magnifierPointX < 0) {
					magnifierPointX = 0;
				} else if (magnifierPointX > (viewWidth - magnifierWidth)) {
					magnifierPointX = (viewWidth - magnifierWidth);
				}
				
				// Only the bottom edge is clamped here; a negative top is handled when the frame
				// is added below.
				if (magnifierPointY > popupHeight - magnifierHeight) {
					magnifierPointY = popupHeight - magnifierHeight;
				} 

				// Every child is placed by the x and y of its AbsoluteLayout.LayoutParams, which
				// is what the repositioning code later edits.
				AbsoluteLayout layout = new AbsoluteLayout(context);
				{
					// 初始化左右两个控点
					leftHandle = new ImageView(context);
					rightHandle = new ImageView(context);

					// FIT_XY stretches the themed drawable to fill the box inside the 20 px
					// padding.
					leftHandle.setScaleType(ScaleType.FIT_XY);
					rightHandle.setScaleType(ScaleType.FIT_XY);
					
					leftHandle.setPadding(20, 20, 20, 20);
					rightHandle.setPadding(20, 20, 20, 20);

					//根据不同主题设置颜色
					leftHandle.setImageDrawable(SkinColorFilters.getSkinDrawable(R.drawable.y4_btn_copyhandle_left));
					rightHandle.setImageDrawable(SkinColorFilters.getSkinDrawable(R.drawable.y4_btn_copyhandle_right));

					// 将左右控点插入界面
					layout.addView(leftHandle, new AbsoluteLayout.LayoutParams(
							imageSize, imageSize,
							Math.round(start.x) - imageSize / 2, Math
									.round(start.y)
									- imageSize + 20));
					// The left handle box is centred on the start x with its bottom edge 20 px
					// below the start y; the right handle box has its top 20 px above the end y.
					// Later calls reapply the same formulas.
					layout.addView(rightHandle, new AbsoluteLayout.LayoutParams(
							imageSize, imageSize,
							Math.round(end.x) - imageSize / 2, Math
									.round(end.y) - 20));
					//左边的手柄点
					leftHandle.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Raw y plus mHeight minus popupHeight is the raw y minus the
							// notification bar height, which gives page coordinates.
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (pageView != null) {
									touchPoint.set(event.getRawX(), event.getRawY() + mHeight - popupHeight);
									updateMagnifier(touchPoint);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								// A move is ignored only when the touch is neither more than
								// 0.0001 px right of startX nor more than 0.001 px below startY.
								if (pageView == null
										|| (event.getRawX() - startX < 0.0001 
												&& event.getRawY() + mHeight - popupHeight - startY < 0.001)) {
									break;
								}
								touchPoint.set(event.getRawX(),
										event.getRawY() + mHeight - popupHeight);
								updateMagnifier(touchPoint);
								// The touch becomes the new start and the stored end stays fixed
								// while the listener extends the selection by word.
								listener.onInLongClickMoveByWord(touchPoint.x, touchPoint.y,
										endX, endY);
								break;
							case MotionEvent.ACTION_UP:
								// If the handle was released below the end, the old end becomes
								// the start and the touch becomes the end. For example, with the
								// end at y 500 and a release at y 620, the start takes the old end
								// and the end becomes y 620.
								if (touchPoint.y > endY) {
									startX = endX;
									startY = endY;
									endX = touchPoint.x;
									endY = touchPoint.y;
								} else {
									startX = touchPoint.x;
									startY = touchPoint.y;
								}
								// Hides the magnifier and brings back the menu.
								restoreMenu();
								break;
							// Any other action, such as a cancel, also brings back the menu.
							default:
								restoreMenu();
								break;
							}
							// Consuming the down event keeps the moves and the up of the gesture
							// coming to this listener.
							return true;
						}

					});
					//右边的手柄点
					rightHandle.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (pageView != null) {
									touchPoint.set(event.getRawX(), event.getRawY() + mHeight - popupHeight);
									
									updateMagnifier(touchPoint);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if (pageView == null
										|| (event.getRawX() - startX < 0.001 && event.getRawY() + mHeight - popupHeight - startY < 0.001)) {
									break;
								}
								touchPoint.set(event.getRawX(), event.getRawY() + mHeight - popupHeight);
								
								updateMagnifier(touchPoint);
								// Mirror of the left handle: the stored start stays fixed and the
								// touch becomes the end.
								listener.onInLongClickMoveByWord(startX, startY,
										touchPoint.x, touchPoint.y);
								break;
							case MotionEvent.ACTION_UP:
								// A release above the start swaps the points. For example, with
								// the start at y 300 and a release at y 250, the end takes the old
								// start and the start becomes y 250.
								if (touchPoint.y > startY) {
									endX = touchPoint.x;
									endY = touchPoint.y;
								} else {
									endX = startX;
									endY = startY;
									startX = touchPoint.x;
									startY = touchPoint.y;
								}

								restoreMenu();
								break;
							default:
								restoreMenu();
								break;
							}
							return true;
						}
					});
				}
				{
					LinearLayout mLinearLayout = new LinearLayout(context);
					magnifierImage = new ImageView(context);
					// MATRIX scale type lets the matrix set in updateMagnifier choose which zoomed
					// part of the page bitmap shows.
					magnifierImage.setScaleType(ScaleType.MATRIX);
					mLinearLayout.addView(magnifierImage, magnifierWidth,
							magnifierHeight);
					
					// 重置放大镜的Y值
					int magnifierPointY_ = Math
							.round((start.y + magnifierHeight * 4.0F / 3));
					// When the computed top is negative, the frame goes below the start instead,
					// at start.y plus 4/3 of its height; with height 150 and start y 100 it lands
					// at 300.
					layout.addView(
							mLinearLayout,
							new AbsoluteLayout.LayoutParams(magnifierWidth,
									magnifierHeight, magnifierPointX, magnifierPointY < 0 ? magnifierPointY_: magnifierPointY));
				}
				
				// 夜间模式下使用半透明文字颜色
				int textColor;
				// In night mode the text and icon tint is white with alpha 0x33, about 20% opaque;
				// otherwise it is opaque white.
				if (SkinSettingManager.getInstance().isNightMode()) {
					textColor = 0x33ffffff;
				} else {
					textColor = Color.WHITE;
				}
				
				// 初始化菜单按钮
				menuLayout = new LinearLayout(context);
				//根据是否分享字段决定是否插入"分享"
				if(isShowShare){
                    // Children are appended left to right: share and its trailing divider, comment
                    // and its divider, copy, then a leading divider and report; buttons take
                    // weight 1 and dividers are 2 px wide.
                    Button shareBtn = new Button(context);
                    Resources resources = context.getResources();
					Drawable drawable = resources.getDrawable(R.drawable.y4_ico_share);
	                //根据不同主题设置颜色
					drawable = SkinDrawables.tint(drawable, textColor); 
					// setBounds takes left, top, right and bottom, so the width and height
					// dimensions act here as the right and bottom edges.
					drawable.setBounds((int) resources.getDimension(R.dimen.share_icon_left), (int) resources.getDimension(R.dimen.share_icon_top), (int) resources.getDimension(R.dimen.share_icon_width), (int) resources.getDimension(R.dimen.share_icon_height));
	                shareBtn.setCompoundDrawables(drawable, null, null, null);
					// The label is the same escaped string used as the share key in
					// getButtonPositionsJson.
					shareBtn.setText("\u5206\u4eab");
					shareBtn.setTextColor(textColor);
					shareBtn.setTextSize(16);
					shareBtn.setBackgroundResource(R.drawable.y4_btn_copymode_right_up);
					LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					
					View divierView =new View(context);
					int color2 = context.getResources().getColor(R.color.y4_long_click_toast_divider);
					divierView.setBackgroundColor(color2);
					LinearLayout.LayoutParams divierParam = new LinearLayout.LayoutParams(2,LayoutParams.MATCH_PARENT);
					menuLayout.addView(shareBtn, shareParam);
					menuLayout.addView(divierView, divierParam);

					shareBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								// Action code 1 is share; the range fields are read at click time.
								listener.onCopyModeClicked(1, startX, startY,
										endX, endY);
								pageView.clearScrollState();
							}
						}
					});
				}

				//根据是否评论字段决定是否插入"评论"
				if(isShowComment){
					Button commentBtn = new Button(context); 
					commentBtn.setText("\u8bc4\u8bba");
					commentBtn.setTextColor(textColor);
					commentBtn.setTextSize(16);
					commentBtn.setBackgroundResource(R.drawable.y4_btn_copymode_right_up);
					LinearLayout.LayoutParams commentParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					
					
					View divierView =new View(context);
					int color2 = context.getResources().getColor(R.color.y4_long_click_toast_divider);
					divierView.setBackgroundColor(color2);
					LinearLayout.LayoutParams divierParam = new LinearLayout.LayoutParams(2,LayoutParams.MATCH_PARENT);
					
					menuLayout.addView(commentBtn, commentParam);
					menuLayout.addView(divierView, divierParam);

					commentBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								// Action code 3 is comment.
								listener.onCopyModeClicked(3, startX, startY,
										endX, endY);
								pageView.clearScrollState();
							}							
						}
					});
				}

				//无论怎样，都必须插入“复制”
				Button copyBtn = new Button(context);
				// The copy button is added whatever the checker says.
				copyBtn.setText("\u590d\u5236");
				copyBtn.setTextColor(textColor);
				copyBtn.setTextSize(16);
				copyBtn.setBackgroundResource(R.drawable.y4_btn_copymode);

				LinearLayout.LayoutParams copyParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
				menuLayout.addView(copyBtn, copyParam);//加入“复制”

				//根据是否报错字段决定是否插入"报错"
				if(isShowReport){
					Button reportBtn = new Button(context);
					reportBtn.setText("\u62a5\u9519");
					reportBtn.setTextColor(textColor);
					reportBtn.setTextSize(16);
					reportBtn.setBackgroundResource(R.drawable.y4_btn_copymode_right_up);
					LinearLayout.LayoutParams reportParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					
					View divierView =new View(context);
					int color2 = context.getResources().getColor(R.color.y4_long_click_toast_divider);
					divierView.setBackgroundColor(color2);
					LinearLayout.LayoutParams divierParam = new LinearLayout.LayoutParams(2,LayoutParams.MATCH_PARENT);
					
					// The divider comes before report because copy has no trailing divider.
					menuLayout.addView(divierView, divierParam);//为“报错”按钮加分隔线
					menuLayout.addView(reportBtn, reportParam);

					reportBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onCopyModeClicked(2, startX, startY,
										endX, endY);
								pageView.clearScrollState();
							}
						}
					});
				}
				menuLayout.setBackgroundResource(R.drawable.y4_bg_copymode_layout);
				// The menu starts hidden and appears only once restoreMenu runs.
				menuLayout.setVisibility(View.GONE);
				// 根据显示的按钮决定菜单的尺寸和位置
				if(isShowShare&&isShowReport){ //分享和报错都选
					// The menu is full width when both share and report are shown, 2/3 when only
					// one is, and 1/3 when neither is; whether comment shows has no effect on the
					// width. The x set here is replaced on every later update.
					layout.addView(menuLayout,new AbsoluteLayout.LayoutParams(menuWidth,menuHeight, viewWidth / 2 - menuWidth / 2,0));
				}else if(isShowShare||isShowReport){ //只有分享选或只有报错选
					layout.addView(menuLayout,new AbsoluteLayout.LayoutParams(menuWidth * 2 / 3,menuHeight, viewWidth / 2 - menuWidth / 2, 0));
				}else{//分享和报错都不选
					layout.addView(menuLayout,new AbsoluteLayout.LayoutParams(menuWidth / 3,menuHeight, (viewWidth - menuWidth / 2) / 2,0));
				}
				
				// 复制
				copyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageView != null) {
							// Action code 0 is copy.
							listener.onCopyModeClicked(0, startX, startY, endX,
									endY);
						}
						pageView.clearScrollState();
					}
				});

				ReadSettings.SettingsData settings = this.pageView
						.getSettingsData();

				// A null settings object takes the else branch.
				if (settings != null && !settings.isShowStatusBar()) {
					layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
				} else {
					layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
				}

				// The popup spans viewWidth by popupHeight, does not take focus, ignores outside
				// touches and has no animation.
				popupWindow = new PopupWindow(layout,viewWidth, popupHeight);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(false);
				popupWindow.setAnimationStyle(0);
				
				// Touches that reach the overlay background itself are handled here; a tap clears
				// the scroll state, drops the popup reference, re-arms isFirstShow and logs a
				// statistics event.
				layout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							downY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							// Once movement passes the slop, the stored down point is pushed to
							// Float.MAX_VALUE so the coming ACTION_UP fails the tap test.
							if(Math.abs(downX - event.getX()) > touchSlop || Math.abs(downY - event.getY()) > touchSlop) {
								downX = Float.MAX_VALUE;
								downY = Float.MAX_VALUE;
							}
							break;
							
						case MotionEvent.ACTION_UP: {
							float upX = event.getX();
							float upY = event.getY();
							// With a slop of 16, a down at (100,200) and an up at (110,205) count
							// as a tap.
							if(Math.abs(downX - upX) <= touchSlop && Math.abs(downY - upY) <= touchSlop) {
								//处理点击事件
								pageView.clearScrollState();
								popupWindow = null;
								isFirstShow = true;
								listener.onStatisticsEvent("ReadActivity", "r_c_c30", null);
							}
							break;
						}

						default:
							break;
						}
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 更新按钮的位置
		if (popupWindow != null) {

			// The range fields take the passed points only on the first show after a build, with
			// the start moved 1 px down and the end 1 px up; a start of (50,300) gives startY 301.
			// Later calls keep the range from drags or setSelectionRange.
			if (isFirstShow) {
				startX = start.x;
				startY = start.y + 1;
				endX = end.x;
				endY = end.y - 1;

				isFirstShow = false;
			}
			try {
				if (!popupWindow.isShowing()) {
					// Shown once, shifted up by mHeight from the anchor's bottom edge.
					popupWindow.showAsDropDown(view, 0, -mHeight);
					popupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				}
				// 更新控点的位置
				AbsoluteLayout.LayoutParams lcom = (android.widget.AbsoluteLayout.LayoutParams) leftHandle
						.getLayoutParams();

				AbsoluteLayout.LayoutParams rcom = (android.widget.AbsoluteLayout.LayoutParams) rightHandle
						.getLayoutParams();
				// The handles follow vertical order, so the left handle always goes to whichever
				// point is higher.
				if (start.y < end.y) {
					lcom.x = Math.round(start.x) - imageSize / 2;
					lcom.y = Math.round(start.y) - imageSize + 20;
					rcom.x = Math.round(end.x) - imageSize / 2;
					rcom.y = Math.round(end.y) - 20;

				} else {
					lcom.x = Math.round(end.x) - imageSize / 2;
					lcom.y = Math.round(end.y) - imageSize + 20;
					rcom.x = Math.round(start.x) - imageSize / 2;
					rcom.y = Math.round(start.y) - 20;
				}
				leftHandle.setLayoutParams(lcom);
				rightHandle.setLayoutParams(rcom);

				// 更新按钮的位置
				AbsoluteLayout.LayoutParams com = (android.widget.AbsoluteLayout.LayoutParams) menuLayout
						.getLayoutParams();
				// Same width rule as at build time.
				int realMenuWidth = menuWidth;
				if (!isShowShare && !isShowReport) {// 全不选
					realMenuWidth = menuWidth / 3;
				} else if (!isShowShare || !isShowReport) {// 只选其一
					realMenuWidth = menuWidth * 2 / 3;
				}
				// The menu is centred and placed two menu heights above the start. With a height
				// of 96 and start y 150 that is -42, so it moves 1.2 heights below the end
				// instead; with end y 400 that gives 515. If it would then pass mHeight, it is
				// placed at mHeight/2 - 38.
				com.x = (viewWidth - realMenuWidth) / 2;
				com.y = Math.round((start.y - menuHeight * 2));
				if (com.y < 0) {
					com.y = Math.round((end.y + menuHeight * 6.0F / 5));
				}
				if (com.y + menuHeight > mHeight) {
					com.y = mHeight / 2 - menuHeight * 2 / 5;
				}

				// The background variant depends on whether the menu's top lies below the right
				// handle's top.
				if (com.y > rcom.y) {
					menuLayout.setBackgroundResource(R.drawable.y4_bg_copymode_layout_up);
				} else {
					menuLayout.setBackgroundResource(R.drawable.y4_bg_copymode_layout);
				}

				menuLayout.setLayoutParams(com);
				// Button positions are recomputed on every update, after the menu has moved.
				computeButtonPositions(com, realMenuWidth, isShowShare,
						isShowReport);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 计算布局中各个按钮的绝对位置，并保存到全局变量中
	 * @param absoluteLayout 菜单布局的参数
	 * @param realMenuWidth 所有按钮组成布局的长度
	 * @param isShowShare 是否显示分享
	 * @param isShowReport 是否显示报错
	 */
	private void computeButtonPositions(AbsoluteLayout.LayoutParams absoluteLayout, int realMenuWidth,
			 boolean isShowShare,boolean isShowReport){
        // With both buttons shown, share sits 100 px right of the menu x and the others follow at
        // steps of (width-75)/4. With width 560 and x 260 the step is 121.25, giving 360, 481, 602
        // and 723.
        if(isShowShare && isShowReport){ //分享和报错选
        	float defaultSpacing = (realMenuWidth - 75) / 4.0F; // 默认间距
        	shareButtonX = absoluteLayout.x +100;
        	commentButtonX = (int) (shareButtonX + defaultSpacing);
        	copyButtonX = (int) (commentButtonX + defaultSpacing);
        	reportButtonX = (int) (copyButtonX + defaultSpacing);
        }else if(isShowShare){ //只有分享选
        	float defaultSpacing = (realMenuWidth - 75) / 3.0F; // 默认间距
        	shareButtonX = absoluteLayout.x +100;
        	commentButtonX = (int) (shareButtonX + defaultSpacing);
        	copyButtonX = (int) (commentButtonX + defaultSpacing);
        }else if(isShowReport){ //只有报错选
        	float defaultSpacing = realMenuWidth / 3.0F; // 默认间距
        	commentButtonX = absoluteLayout.x +1;
        	copyButtonX = (int) (commentButtonX + defaultSpacing);
        	reportButtonX = (int) (copyButtonX + defaultSpacing);
         }//分享和报错都不选（没处理）
        // When neither share nor report shows, no x is updated and only buttonY, 1 px below the
        // menu top, changes.
        buttonY = absoluteLayout.y +1 ;
        LogUtils.debug(TAG, "\u83b7\u53d6\u7684json    width\u7684\u503c:"+realMenuWidth);
	}
	
	/**
	 * 以JSON字符串返回各个按钮的位置
	 */
	public String getButtonPositionsJson(){
		// Each value is an "x,y" string stored under the same escaped label as its button; a
		// button that is not shown reports whatever x was last stored for it.
		String copyPosition = formatPosition(copyButtonX, buttonY);
		String sharePosition = formatPosition(shareButtonX, buttonY);
		String reportPosition = formatPosition(reportButtonX, buttonY);
		String commentPosition = formatPosition(commentButtonX, buttonY);
		JSONObject jo = new JSONObject();
		try {
			jo.put("\u5206\u4eab", sharePosition);
			jo.put("\u8bc4\u8bba", commentPosition);
			jo.put("\u590d\u5236", copyPosition);
			jo.put("\u62a5\u9519", reportPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return jo.toString();
	}
	/**
	 * 将数字型坐标拼接成字符串
	 */
	private String formatPosition(int x,int y){
		// For example, (602, 97) becomes "602,97".
		return String.valueOf(x) + "," +String.valueOf(y);		 
	}

	/**
	 * Moves the magnifier frame over touchPoint, shows a 1.5× zoom of the current page bitmap
	 * around it, and hides the menu; it does nothing when popupWindow is null.
	 */
	public void updateMagnifier(PointF touchPoint ) 
	{
		try {
			if(popupWindow != null)
			{
				//创建放大镜图片尺寸
				int magnifierWidth = Math.round(110*density);
				int magnifierHeight = Math.round(75*density);
				//创建放大镜的位置
		        int magnifierPointX = Math
						.round((touchPoint.x - (float)magnifierWidth / 2));
				int magnifierPointY = Math
						.round((touchPoint.y - (float)magnifierHeight / 2 - (float)5 / 4
								* magnifierHeight));
				
				if(magnifierPointX<0){
					magnifierPointX=0;
				}else if (magnifierPointX > (viewWidth - magnifierWidth)) {
					magnifierPointX = (viewWidth - magnifierWidth);
				}
				
				if(magnifierPointY > mHeight-magnifierHeight){
					magnifierPointY = popupHeight - magnifierHeight;
				}

				LinearLayout mLinearLayout = (LinearLayout) magnifierImage.getParent();
				
				// A negative top means there is no room above, so the frame uses a different
				// background and is placed below the touch further on.
				if(magnifierPointY<0){
					mLinearLayout.setBackgroundDrawable(SkinColorFilters.getSkinDrawable(R.drawable.y4_bg_magnifier_plus));
				}else{
					mLinearLayout.setBackgroundDrawable(SkinColorFilters.getSkinDrawable(R.drawable.y4_bg_magnifier));
				}
				
				LayoutParams ilcom = magnifierImage.getLayoutParams();
				// The image is sized to the frame minus its padding, so the zoomed bitmap stays
				// inside the background's border.
				ilcom.width = magnifierWidth - mLinearLayout.getPaddingLeft()
						- mLinearLayout.getPaddingRight();
				ilcom.height = magnifierHeight - mLinearLayout.getPaddingTop()
						- mLinearLayout.getPaddingBottom();
				magnifierImage.setLayoutParams(ilcom);
				
				// If the bitmap is missing or recycled, only a log line is written, yet the frame
				// is still shown with its old image and the menu is hidden.
				Bitmap bitmap = pageView.getCurrentBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {

					Matrix m = magnifierImage.getImageMatrix();
					if (m == null) {
						m = new Matrix();
					}
					// The offsets are in 1.5×-scaled bitmap pixels and centre the touch in the
					// image; a touch at x 400 with an image width of 200 gives 600-100 = 500.
					int tx = Math.round(touchPoint.x * 1.5f - magnifierImage.getWidth() / 2.0f);
					int ty = Math.round(touchPoint.y * 1.5f
							- (magnifierHeight - mLinearLayout.getPaddingTop() - mLinearLayout
									.getPaddingBottom()) / 2.0f);

					if (tx < 0) {
						tx = 0;
					} else if (tx > viewWidth * 1.5f - magnifierImage.getWidth()) {
						tx = (int) (viewWidth * 1.5f - magnifierImage.getWidth());
					}

					// ty is kept between 0 and 1.5*popupHeight minus the inner image height.
					if (ty < 0) {
						ty = 0;
					}
					else if (ty > popupHeight * 1.5f 
							- (magnifierHeight - mLinearLayout.getPaddingTop() - mLinearLayout
									      .getPaddingBottom())) {
						ty = (int) (popupHeight * 1.5f 
								- (magnifierHeight - mLinearLayout.getPaddingTop() - mLinearLayout
										     .getPaddingBottom()));
					}
					
					// In vertical page mode the bitmap is rotated -90° about the top-left corner,
					// which moves it into negative y; the rotate offset from ReadSettings shifts
					// it back before scaling. Horizontal mode only scales.
					if (!ReadSettings.getInstance(context).isPageHorizontal()) {
						m.setRotate(-90);// 坐标轴初始坐标是定在左上角！！！
						m.postTranslate(0, ReadSettings.getInstance(context).getRotateOffset());
						m.postScale(1.5f, 1.5f, 0, 0);
					} else {
						m.setScale(1.5f, 1.5f, 0, 0);
					}

					// The translate is applied after the scale, which is why tx and ty are
					// measured in scaled pixels.
					m.postTranslate(-tx, -ty);
					magnifierImage.setImageMatrix(m);
					magnifierImage.setImageBitmap(bitmap);
					
					AbsoluteLayout.LayoutParams layoutParams =(android.widget.AbsoluteLayout.LayoutParams) mLinearLayout.getLayoutParams();
					layoutParams.x = magnifierPointX;
					// 重置放大镜的Y值
					int magnifierPointY_ = Math
							.round((touchPoint.y + magnifierHeight * 4.0F / 3));
					// 放大镜在上面显示还是下面
					layoutParams.y = magnifierPointY < 0 ? magnifierPointY_ : magnifierPointY ;
					mLinearLayout.setLayoutParams(layoutParams);
					

				} else {
					Log.i(TAG, "bitmap\u4e0d\u5b58\u5728");
				}
				menuLayout.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only acts when a popup exists; any exception, including one from the listener calls, is
	 * printed and swallowed.
	 */
	public void restoreMenu(){
		try {
			if(popupWindow != null){
				LinearLayout mLinearLayout = ((LinearLayout)magnifierImage.getParent());
				mLinearLayout.setVisibility(View.GONE);
				menuLayout.setVisibility(View.VISIBLE);
				listener.setReadContentDescription();
				listener.showShareHelpImage((ViewGroup) popupWindow.getContentView());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the popup but keeps the reference and isFirstShow, so the next showCopyMenu shows the
	 * same views again and keeps the current range.
	 */
	public void dismissPopup() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				    popupWindow.dismiss();
	        }
		} catch (Exception e) {
			 e.printStackTrace();
		}
    }
	
	/**
	 * Changes the range used by buttons and drags without moving the handles; only showCopyMenu
	 * moves them.
	 */
	public void setSelectionRange(float startX,float startY,float endX,float endY){
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
	
	/**
	 * 显示句子的长按选择
	 * */
	public void showSentenceSelection(ArrayList<AthSentenceStruct> selectedSentence,BookModeChecker bookModeChecker){
		// A null or empty list does nothing.
		if(selectedSentence == null || selectedSentence.isEmpty()){
			return;
		}
		int selectSize = selectedSentence.size();
		for(int index=0;index<selectSize;index++){
			if(index == 0){
				// Index is 0 here, so this is the first rectangle of the first sentence; with a
				// one-element list, both branches run on the same sentence.
				AthRectArea first = selectedSentence.get(index).lineRects.get(index);
				// setStartPoint ignores negative coordinates, while startX and startY below still
				// take them.
				setStartPoint(first.startX, first.startY);
				startX = first.startX;
				startY = first.startY;
			}
			if(index == selectedSentence.size()-1){
				ArrayList<AthRectArea> last = selectedSentence.get(index).lineRects;
				AthRectArea end = last.get(last.size()-1);
				setEndPoint(end.endX, end.endY);
				endX = end.endX;
				endY = end.endY;
			}
		}
		// Passes the shared startPoint and endPoint; whether showCopyMenu copies them into the
		// range fields depends on isFirstShow.
		showCopyMenu(startPoint, endPoint,bookModeChecker);
	}
	
	/**
	 * 显示整行的长按选择
	 * */
	public void showLineSelection(ArrayList<AthLine> selectedLineRects,BookModeChecker bookModeChecker){
		// Unlike the sentence version, only the points are set here; the range fields change only
		// through the first-show path in showCopyMenu.
		if(selectedLineRects == null || selectedLineRects.isEmpty()){
			return;
		}
		int selectSize = selectedLineRects.size();
		for(int index=0;index<selectSize;index++){
			if(index == 0){
				setStartPoint(selectedLineRects.get(index).startX, selectedLineRects.get(index).startY);
			}
			if(index == selectedLineRects.size()-1){
				setEndPoint(selectedLineRects.get(index).endX, selectedLineRects.get(index).endY);
			}
		}
		showCopyMenu(startPoint, endPoint,bookModeChecker);
	}
	
	/**
	 * 设置起始坐标点
	 */
	private void setStartPoint(float x,float y){
		// A negative coordinate leaves the previous point in place; the PointF is reused across
		// calls.
		if(x<0||y<0) return;
		if(startPoint == null){
			startPoint = new PointF(x,y);
		}else{
			startPoint.set(x, y);
		}
	}
	
	/**
	 * 设置结束坐标点
	 * */
	private void setEndPoint(float x,float y){
		// Same rule as setStartPoint: negative coordinates are ignored and the PointF is reused.
		if(x<0||y<0) return;
		if(endPoint == null){
			endPoint = new PointF(x,y);
		}else{
			endPoint.set(x, y);
		}
	}
}
