/*
 * Turns a text view into a 60-second countdown that ticks once a second. Each tick disables
 * clicks, shows the waiting background and writes the seconds left, and the finish restores the
 * clickable style. startCountDown begins or restarts the timer, the two style methods set either
 * look directly, and detaching from the window cancels the timer.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norveza.controllerpad.R;

public class CountDownTimmerViewRegister extends TextView {
	private CodeCountDownTimer timer;

	public CountDownTimmerViewRegister(Context context) {
		super(context);
		initTimer();
	}

	public CountDownTimmerViewRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimer();
	}

	public CountDownTimmerViewRegister(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTimer();
	}

	private void initTimer() {
		timer = new CodeCountDownTimer(this, 60000, 1000);
	}

	public void startCountDown() {
		timer.start();
	}

	public void showWaitingStyle() {
		timer.applyWaitingStyle();
	}

	public void showReadyStyle() {
		timer.applyReadyStyle();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling stops further onTick and onFinish calls against a view that has left the
		// window.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * An inner class, so getResources resolves to the enclosing view; all styling targets the view
	 * passed in.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		private TextView targetView;

		public CodeCountDownTimer(TextView view, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			targetView = view;
		}

		public void applyWaitingStyle() {
			if (targetView != null) {
				targetView.setText("");
				targetView.setBackgroundResource(R.drawable.identify_code);
				targetView.setTextColor(getResources().getColor(R.color.c4));
				targetView.setClickable(false);
			}
		}

		public void applyReadyStyle() {
			if (targetView != null) {
				targetView.setText("");
				targetView
						.setBackgroundResource(R.drawable.act_booksear_table_select);
				targetView
						.setTextColor(getResources()
								.getColorStateList(
										R.drawable.textcolor_common_green2white_selector));
				targetView.setClickable(true);
			}
		}

		@Override
		public void onFinish() {
			if (targetView != null) {
				targetView.setText("");
				targetView
						.setBackgroundResource(R.drawable.act_booksear_table_select);
				targetView
						.setTextColor(getResources()
								.getColorStateList(
										R.drawable.textcolor_common_green2white_selector));
				targetView.setClickable(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (targetView != null) {
				targetView.setClickable(false);
				targetView.setBackgroundResource(R.drawable.identify_code_n);
				targetView.setTextColor(getResources().getColor(R.color.c4));

				// Integer division floors the seconds, so 59400 ms left shows as "59)".
				targetView.setText("" + millisUntilFinished / 1000 + ")");
			}
		}
	}

}
