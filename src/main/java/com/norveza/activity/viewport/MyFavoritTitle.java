/*
 * Builds a title bar with a centre text, a left image and a right text button by inflating a
 * layout into itself. The text, the left drawable and the right label come from the title
 * styleable attributes. Setters later change the text, image, visibility and click handlers. Only
 * the attribute constructor binds the child views, so the other methods rely on a view created
 * that way.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controllerpad.R;

public class MyFavoritTitle extends LinearLayout {
	private View rootView;
	private TextView titleText;
	public ImageView leftImage;
	private TextView rightText;

	public MyFavoritTitle(Context context) {
		super(context);
	}

	public MyFavoritTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.my_favorit_title, this);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		leftImage = (ImageView) rootView.findViewById(R.id.title_left);
		rightText = (TextView) rootView.findViewById(R.id.title_right);

		// Reads indices 0, 1 and 3 of R.styleable.title; index 2 is skipped, and missing
		// attributes come back null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.title);
		String title = a.getString(0);
		Drawable leftDrawable = a.getDrawable(1);
		// This local shadows the field, which is why the field is reached through this.rightText
		// below.
		String rightText = a.getString(3);
		a.recycle();
		titleText.setText(title);
		leftImage.setImageDrawable(leftDrawable);
		this.rightText.setText(rightText);
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(int id) {
		leftImage.setImageDrawable(getResources().getDrawable(id));
	}

	/**
	 * A null listener is ignored, leaving any earlier handlers in place; a shared listener must
	 * tell the views apart by the clicked view.
	 */
	public void setAllClickListeners(View.OnClickListener listener) {
		if (listener != null) {
			leftImage.setOnClickListener(listener);
			rightText.setOnClickListener(listener);
		}
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	/**
	 * INVISIBLE keeps the hidden views' space, so the title stays in place.
	 */
	public void setButtonsVisible(boolean isLeftVisible, boolean rightVisible) {
		leftImage.setVisibility(isLeftVisible ? View.VISIBLE : View.INVISIBLE);
		rightText.setVisibility(!rightVisible ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Exposes the right TextView so callers can change its label or style directly.
	 */
	public TextView getRightText() {
		return rightText;
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		if (listener != null) {
			leftImage.setOnClickListener(listener);
		}
	}

	public void setRightClickListener(View.OnClickListener listener) {
		if (listener != null) {
			rightText.setOnClickListener(listener);
		}
	}
}
