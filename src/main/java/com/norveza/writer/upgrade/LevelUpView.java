/*
 * Shows a level-up prompt: a top line, an HTML title, a message and three blinking stars. Each
 * constructor inflates the layout and looks up its views; setTitleAndMessage stores the texts,
 * fills the views and starts the star animations.
 */
package com.norveza.writer.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;

/**
 * 升级提示视图
 */
public class LevelUpView extends RelativeLayout {

	private Resources resources;
	TextView topTextView; // 顶部文案
	TextView titleTextView; // 标题
	ImageView star1ImageView, star2ImageView, star3ImageView;
	TextView msgTextView; // 说明
	private String mTitle, mMsg;
	private static final String TAG = "LevelUpView";

	public LevelUpView(Context context) {
		super(context);
		resources = getResources();
		init(context);
	}

	/**
	 * Can be called again; each call re-parses the message and schedules the star starts again.
	 */
	public void setTitleAndMessage(String title, String msg) {
		mTitle = title;
		mMsg = msg;
		initView();
	}

	public LevelUpView(Context context, AttributeSet ats) {
		super(context, ats);
		resources = getResources();
		init(context);
	}

	public LevelUpView(Context context, AttributeSet ats, int i) {
		super(context, ats, i);
		resources = getResources();
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.dialog_levelup, this);
		topTextView = (TextView) findViewById(R.id.levelup_top_textview);
		titleTextView = (TextView) findViewById(R.id.levelup_title_textview);
		msgTextView = (TextView) findViewById(R.id.levelup_msg_textview);
		star1ImageView = (ImageView) findViewById(R.id.levelup_star1_imageview);
		star2ImageView = (ImageView) findViewById(R.id.levelup_star2_imageview);
		star3ImageView = (ImageView) findViewById(R.id.levelup_star3_imageview);
	}

	private void initView() {

		if (!TextUtils.isEmpty(mMsg)) {
			try {
				// The message needs at least three "##" parts, the third split by "**"; for
				// example "a##b##c**d" fills the title format with a, b and c and the message with
				// d.
				String[] msgArr = mMsg.split("##");
				String[] msgArr2 = msgArr[2].split("\\*\\*");
				titleTextView
						.setText(Html.fromHtml(resources.getString(
								R.string.text_levelup_dialog_title, msgArr[0],
								msgArr[1], msgArr2[0])));
				msgTextView.setText(msgArr2[1]);
			} catch (RuntimeException ex) {
				// Too few parts throw an index exception that is only logged; if only the "**"
				// part is missing, the title is already set but the message is not.
				LogUtils.e(TAG, ex.getMessage());
			}
		}

		if (!TextUtils.isEmpty(mTitle)) {
			topTextView.setText(mTitle);
		}

		// 星星动画
		startStarAnimation(star1ImageView, 0);
		startStarAnimation(star2ImageView, 1);
		startStarAnimation(star3ImageView, 2);
	}

	// 星星动画
	private void startStarAnimation(final ImageView starImageView,
			final int startOffset) {
		// The animation is created once per star, so repeat calls reuse it: alpha from 1 to 0 over
		// 700 ms, reversing forever.
		if (starImageView.getAnimation() == null) {
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(700);
			alpha.setInterpolator(new LinearInterpolator());
			alpha.setRepeatCount(Animation.INFINITE);
			alpha.setRepeatMode(Animation.REVERSE);
			starImageView.setAnimation(alpha);
		}

		// Starts are staggered by offset times 500 ms, so the stars begin at 0, 500 and 1000 ms.
		NorvezaApplication.getMainHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (starImageView != null
						&& starImageView.getAnimation() != null) {
					starImageView.getAnimation().start();
				}
			}
		}, 500L * startOffset);
	}
}
