/*
 * One row of the developer lists: a title, an optional right-hand text and an optional toggle.
 * Each constructor inflates the same layout into this view through init, and bind then sets all
 * three parts for the item being shown.
 */
package com.norveza.developer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.controller.main.R;

class DebugItemView extends RelativeLayout {
	private TextView titleView;
	private TextView rightTextView;	
	private ToggleButton checkBox;

	public DebugItemView(Context context) {
		super(context);
		init();
	}

	public DebugItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DebugItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_developer_item_layout, this);
		titleView = (TextView) findViewById(R.id.item_text);
		rightTextView = (TextView) findViewById(R.id.item_right_text);
		checkBox = (ToggleButton) findViewById(R.id.item_right_checkbox);
		// The toggle is made non-clickable, so its state is set only through bind and taps are
		// left to the row.
		checkBox.setClickable(false);
	}

	public void bind(String title, String rightText, boolean isCheckBoxVisiable, boolean isCheck) {
		titleView.setText(title);
		rightTextView.setText(rightText);
		checkBox.setChecked(isCheck);
		// A null or empty right text hides that view with GONE instead of showing an empty label.
		rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
		checkBox.setVisibility(isCheckBoxVisiable ? VISIBLE : GONE);
	}	
}
