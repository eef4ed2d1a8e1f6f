/*
 * Builds a title bar by inflating a layout into itself, binding a centre text, a left image, a
 * right image and a right wifi image, then filling the text and the left and right drawables from
 * the title styleable attributes set in XML. After that, the setters change text, images,
 * visibility and click handlers. Only the attribute constructor inflates and binds the child
 * views, so the setters rely on a view created through that constructor.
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

public class FileManageTitle extends LinearLayout {
	private View rootView;
	private TextView titleText;
	public ImageView leftImage;
	private ImageView rightImage;
	private ImageView rightWifiImage;

	public FileManageTitle(Context context) {
		super(context);
	}

	public FileManageTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so the
		// following lookups find them among its children.
		rootView = inflater.inflate(R.layout.file_manage_title, this);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		leftImage = (ImageView) rootView.findViewById(R.id.title_left);
		rightImage = (ImageView) rootView.findViewById(R.id.title_right);
		rightWifiImage = (ImageView) rootView
				.findViewById(R.id.title_right_wifi_iv);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.title);
		// Indices 0, 1 and 2 are positions inside R.styleable.title; an attribute left out of the
		// XML comes back null, which leaves the text empty or the image cleared.
		String title = a.getString(0);
		Drawable leftDrawable = a
				.getDrawable(1);
		Drawable rightDrawable = a
				.getDrawable(2);
		// The TypedArray must not be read after recycle, so all three values are taken out first.
		a.recycle();
		titleText.setText(title);
		leftImage.setImageDrawable(leftDrawable);
		rightImage.setImageDrawable(rightDrawable);
	}

	public void setLeftImage(int id) {
		leftImage.setImageDrawable(getResources().getDrawable(id));
	}
	
	/**
	 * A null listener is ignored, keeping any earlier handlers; one shared listener has to tell
	 * the three views apart by the clicked view.
	 */
	public void setAllClickListeners(View.OnClickListener listener) {
		if (listener != null) {
			leftImage.setOnClickListener(listener);
			rightImage.setOnClickListener(listener);
			rightWifiImage.setOnClickListener(listener);
		}
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	/**
	 * Hidden buttons use INVISIBLE rather than GONE so they keep their space and the title does
	 * not shift; the wifi image follows rightVisible.
	 */
	public void setButtonsVisible(boolean isLeftVisible, boolean rightVisible) {
		leftImage.setVisibility(isLeftVisible ? View.VISIBLE : View.INVISIBLE);
		rightImage.setVisibility(rightVisible ? View.VISIBLE : View.INVISIBLE);
		rightWifiImage.setVisibility(!rightVisible ? View.INVISIBLE
				: View.VISIBLE);
	}
	
	public void setRightImage(int id) {
		rightImage.setImageDrawable(getResources().getDrawable(id));
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		if (listener != null) {
			leftImage.setOnClickListener(listener);
		}
	}

	public void setRightClickListener(View.OnClickListener listener) {
		if (listener != null) {
			rightImage.setOnClickListener(listener);
		}
	}
}
