/*
 * Draws the reader page's status overlay: battery icon, clock and reading percentage along the
 * bottom, plus a left text, a centred tip and a centred title. Time and battery values arrive
 * through broadcast receivers that startTimeUpdates and startBatteryUpdates register and
 * stopUpdates removes. Each update stores a field and requests a redraw. onDraw takes the page
 * size from the DisplayHelper given to setPageInfo, so that must be set before the first draw,
 * then recomputes the baseline and paints each part.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.reader.DisplayHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookContentBottomView extends View {

	public int viewWidth;
	public int viewHeight;
	/**
	 * The battery, clock and percentage all share the baseline contentBottom minus paddingBottom.
	 */
	float eee;

	private int textSize;

	private String timeText = "";// 电池时间显示
	private String titleText = "";
	private String centerText = "";// 中间的提示文字
	private String leftText = "";

	private float batteryLevel = 0;// 电池
	private float batteryPercent = 0;// 右下角显示的百分比

	private int paddingLeft;// 距离左边的padding
	private int paddingRight;// 距离右边的padding

	private Paint paint;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");// 电池时间显示格式
	private Date currentTime = new Date();

	private int paddingBottom;
	private int batteryBorderWidth;// 电池长度
	private int batteryBorderHeight;// 电池高

	private int bottomOffset;
	private int timeX;
	private int timeMarginLeft; //当前时间距离电池的左边
	private int batteryHeadWidth; //电池头的宽度
	private int batteryStrokeWidth; //电池框外面的宽度

	private int contentBottom;
	private int extraSpacing;

	private boolean timeReceiverRegistered;
	private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
	private BroadcastReceiver batteryReceiver;
	private boolean batteryReceiverRegistered;
	private DisplayHelper pageInfo;
	private Activity activity;

	public BookContentBottomView(Context context) {
		this(context, null);
	}

	public BookContentBottomView(Context context,
			AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BookContentBottomView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity or this cast throws; the activity supplies the theme
		// index for colours and the density for text sizes.
		this.activity = (Activity) context;
		initMetrics();
	}

	private void initMetrics() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		viewWidth = SignUtil.getScreenWidth();
		viewHeight = SignUtil.getScreenHeight();
		// Provisional value, since bottomOffset is still 0 here; onDraw recomputes it from the
		// page size on every draw.
		contentBottom = viewHeight - bottomOffset;
		extraSpacing = 0;

		paddingLeft = getResources().getDimensionPixelSize(
				R.dimen.page_padding_left);
		paddingRight = getResources().getDimensionPixelSize(
				R.dimen.page_padding_right);
		textSize = getResources()
				.getDimensionPixelSize(R.dimen.page_text_size);
		batteryBorderHeight = getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_height);
		batteryBorderWidth = getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_width);
		paddingBottom = getResources().getDimensionPixelSize(
				R.dimen.page_padding_bottom);
		
		timeMarginLeft = getResources().getDimensionPixelSize(
				R.dimen.page_time_text_margin_left);
		batteryHeadWidth = getResources().getDimensionPixelSize(
				R.dimen.page_battery_head_width);
		
		batteryStrokeWidth = getResources().getDimensionPixelSize(
				R.dimen.page_battery_border_stroke_width);
		// Puts the clock just right of the battery head. For example, padding 10, border 40, head
		// 4 and margin 6 give x = 60.
		timeX = paddingLeft + batteryBorderWidth + batteryHeadWidth + timeMarginLeft;
	}

	final void updateTime() {
		// Uses postInvalidate so the refresh can come from a receiver callback rather than only
		// the UI thread.
		currentTime.setTime(System.currentTimeMillis());
		setTimeText(timeFormat.format(currentTime));
		postInvalidate();
	}

	public void startTimeUpdates() {
		// Called once up front because ACTION_TIME_TICK only fires at each minute change, so the
		// clock would otherwise stay blank until then.
		updateTime();
		// The flag stops a second registration of the same receiver; stopUpdates clears it so the
		// receiver can be registered again.
		if (!timeReceiverRegistered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			getContext().registerReceiver(timeTickReceiver, filter);
			timeReceiverRegistered = true;
		}
	}
	
	public void setPercent(float percent){
		// Takes a fraction and stores a percentage: 0.4567 becomes 45.67.
		this.batteryPercent = percent * 100;
	}
	public void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	public void drawTime(Canvas canvas) {
		canvas.drawText(timeText, timeX, contentBottom
				- paddingBottom, paint);
	}

	public void setPageInfo(DisplayHelper pageInfo) {
		this.pageInfo = pageInfo;
	}
	public void setTimeText(String timeText){
		this.timeText = timeText;
	}
	
	public void setTexts(String titleText, String centerText, String leftText){
		updateTexts(titleText, centerText, leftText);
		invalidate();
	}
	
	private void updateTexts(String titleText, String centerText, String leftText){
		// Without a title, the left text is used as the title.
		if (titleText != null){
			this.titleText = titleText;
		}else {
			this.titleText = leftText;
		}
		this.centerText = centerText;
		this.leftText = leftText;
	}
	
	public void startBatteryUpdates() {
		if (!batteryReceiverRegistered) {
			batteryReceiver = new BatteryReceiver();
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			getContext().registerReceiver(batteryReceiver, filter);
			batteryReceiverRegistered = true;
		}
	}

	public void setBatteryLevel(float level) {
		batteryLevel = level;
	}

	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getExtras().getInt("level", 0);
			int scale = intent.getExtras().getInt("scale", 100);
			// The product is divided as integers before the float conversion. For example, level 1
			// of scale 3 gives 100 / 3 = 33, not 33.33.
			float levelPercent = (level * 100) / scale;
			setBatteryLevel(levelPercent);
			postInvalidate();
		}
	}

	public void drawBattery(Canvas canvas) {
		//Battery:
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(batteryStrokeWidth);
		//画出电池外面的框:
		canvas.drawRect(
				paddingLeft,
				contentBottom - paddingBottom - batteryBorderHeight,
				paddingLeft + batteryBorderWidth,
				contentBottom - paddingBottom,
				paint);
		
		//画出内部的长度
		float width = (batteryBorderWidth - batteryStrokeWidth*2) * (batteryLevel / 100);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(
				paddingLeft + batteryStrokeWidth ,
				contentBottom - paddingBottom - batteryBorderHeight + batteryStrokeWidth ,
				paddingLeft + batteryStrokeWidth + width,
				contentBottom - paddingBottom - batteryStrokeWidth,
				paint);
	
		//画出电池的头:
		canvas.drawRect(
				paddingLeft + batteryBorderWidth,
				contentBottom - paddingBottom - (batteryBorderHeight + batteryHeadWidth) / 2,
				paddingLeft + batteryBorderWidth + batteryHeadWidth, 
				contentBottom - paddingBottom - (batteryBorderHeight - batteryHeadWidth) / 2,
				paint);
	}

	public void stopUpdates() {
		// Unregisters only what was registered, so calling this twice or before starting is
		// harmless.
		if (batteryReceiverRegistered) {
			getContext().unregisterReceiver(batteryReceiver);
		}
		if (timeReceiverRegistered) {
			getContext().unregisterReceiver(timeTickReceiver);
		}

		batteryReceiverRegistered = timeReceiverRegistered = false;
	}

	public void setPercentAndInvalidate(float percent) {
		setPercent(percent);
		invalidate();
	}
	
	public void drawPercent(Canvas canvas) {
		if (batteryPercent >= 0) {
			String str = ReaderConstants.PERCENT_FORMAT.format(batteryPercent);
			// Shows a full 100% without decimals; other values keep PERCENT_FORMAT's output as is.
			if (str.equals("100.00")) {
				str = "100";
			}
			str += "%";
			// Right-aligns the text: its start is the view width minus its measured width and the
			// right padding.
			int percentTextWidth = (int) paint.measureText(str)
					+ extraSpacing;
			canvas.drawText(str,
					viewWidth - percentTextWidth - paddingRight, contentBottom
							- paddingBottom, paint);
		}
	}
	
	public void refresh() {
		invalidate();
	}
	
	public void drawTexts(Canvas canvas) {

		int payMaskTextWidth = getResources().getDimensionPixelSize(
				R.dimen.page_pay_button_width);// 购买按钮宽度
		int payMaskTextHeight = getResources().getDimensionPixelSize(
				R.dimen.page_pay_button_height);// 购买按钮高度

		int currentTextSize = getResources().getDimensionPixelSize(R.dimen.page_text_size);
		
		paint.setTextSize(currentTextSize);
		paint.setColor(ReaderConstants.TEXT_COLORS[ThemeUtil.getThemeIndex(activity)]);
		// 左边距
		int centerIndent = getResources().getDimensionPixelSize(
				R.dimen.page_padding_left);
		int centerPaddingTop = SignUtil.getTextHeight(currentTextSize)
				+ getResources().getDimensionPixelSize(
						R.dimen.page_text_margin_top);// textTop
		if (leftText != null && leftText.length() > 0) {
			canvas.drawText(leftText, centerIndent, centerPaddingTop, paint);
		}

		// 画中间的文字
		paint.setTextSize(16.0F * SignUtil.getDensity(activity));
		paint.setColor(ReaderConstants.TIP_COLORS[ThemeUtil.getThemeIndex(activity)]);
		// Integer division runs first: with contentBottom 1000 and button height 100, 900 / 3 * 2
		// = 600.
		int cenX = (contentBottom - payMaskTextHeight) / 3 * 2;
		int testCenterX = (int) (viewWidth - paint.measureText(centerText)) / 2;
		int testCenterY = cenX
				- getResources().getDimensionPixelSize(
						R.dimen.page_pay_tip_margin_bottom_loading);
		canvas.drawText(centerText, testCenterX, testCenterY, paint);

		// 画题目

		paint.setTextSize(SignUtil.getDensity(activity) * 21.0F);
		paint.setColor(ReaderConstants.TITLE_COLORS[ThemeUtil.getThemeIndex(activity)]);
		// The title sits above the tip by one title line height plus the title margin.
		testCenterY = testCenterY
				- SignUtil.getTextHeight(paint.getTextSize());
		int testChapterNameWidth = (int) paint.measureText(titleText);
		testCenterY = testCenterY
				- getResources().getDimensionPixelSize(
						R.dimen.page_pay_title_margin_bottom_loading);

		// A title wider than the view is split by character count at its middle. The first half is
		// drawn one line higher and the second half on the original title baseline; each half is
		// centred on its own.
		if (viewWidth < testChapterNameWidth) {
			// 证明double line
			int titleTextLength = titleText.length();
			String chapterName1 = titleText.substring(0, titleTextLength / 2);
			String chapterName2 = titleText.substring(titleTextLength / 2,
					titleTextLength);

			testCenterX = (int) (viewWidth - paint.measureText(chapterName1)) / 2;
			testCenterY = testCenterY-SignUtil.getTextHeight(SignUtil.getDensity(activity) * 21.0F);
			canvas.drawText(chapterName1, testCenterX, testCenterY, paint);

			testCenterX = (int) (viewWidth - paint.measureText(chapterName2)) / 2;
			testCenterY = testCenterY	+ SignUtil.getTextHeight(SignUtil.getDensity(activity) * 21.0F);
			canvas.drawText(chapterName2, testCenterX, testCenterY, paint);
		} else {
			testCenterX = (viewWidth - testChapterNameWidth) / 2;
			canvas.drawText(titleText, testCenterX, testCenterY, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = pageInfo.getWidth();
		viewHeight = pageInfo.getHeight();
		contentBottom = viewHeight - bottomOffset;
		// The text size, colour and typeface are reset on every draw because drawTexts leaves the
		// paint at its own sizes and colours. drawBattery leaves the style at FILL, which
		// drawTime's text then uses.
		paint.setTextSize(textSize);
		paint.setColor(ReaderConstants.TEXT_COLORS[ThemeUtil.getThemeIndex(activity)]);
		paint.setTypeface(Typeface.DEFAULT);
		drawPercent(canvas);
		drawBattery(canvas);
		drawTime(canvas);
		drawTexts(canvas);
	}
	
	
	
}
