/*
 * Shows a title bar with a centre text, left and right images and a small marker on the right,
 * filled from XML attributes when it is built. Callers then change the text, images, click
 * handlers and visibility through the setters, which all rely on the views found in the attribute
 * constructor.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controllerpad.R;
import com.umeng.socialize.utils.Log;

/**
 * 通用标题栏；左控件、中标题、右控件。
 */
public class CommonTitle extends LinearLayout {
	private TextView titleText;
	private View rootView;
	public ImageView leftImage;
	private ImageView rightImage;
	private ImageView rightPoint = null;

	/**
	 * Inflates nothing, so the view fields stay null and the setters work only after the attribute
	 * constructor.
	 */
	public CommonTitle(Context context) {
		super(context);
	}

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.common_title, this);

		titleText = (TextView) rootView.findViewById(R.id.title_text);
		leftImage = (ImageView) rootView.findViewById(R.id.title_left);
		rightImage = (ImageView) rootView.findViewById(R.id.title_right);
		rightPoint = (ImageView) rootView.findViewById(R.id.title_right_point);

		// Attributes are read by position in the title styleable: text, then the left and right
		// drawables, then the two widths, each width falling back to its dimension resource.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.title);
		String text = typedArray.getString(0);
		Drawable leftImg = typedArray.getDrawable(1);
		Drawable rightImg = typedArray.getDrawable(2);

		float leftImgWidth = context.getResources().getDimension(R.dimen.common_title_left_img_width);
		float rightImgWidth = context.getResources().getDimension(R.dimen.common_title_right_img_width);

		leftImgWidth = typedArray.getDimension(4, leftImgWidth);
		rightImgWidth = typedArray.getDimension(5, rightImgWidth);
		typedArray.recycle();

		titleText.setText(text);
		leftImage.setImageDrawable(leftImg);
		rightImage.setImageDrawable(rightImg);

		ViewGroup.LayoutParams leftParams = leftImage.getLayoutParams();
		ViewGroup.LayoutParams rigthParams = rightImage.getLayoutParams();

		// The widths are truncated to whole pixels by the int cast.
		leftParams.width = (int) leftImgWidth;
		rigthParams.width = (int) rightImgWidth;

		leftImage.setLayoutParams(leftParams);
		rightImage.setLayoutParams(rigthParams);
	}

	public void setLeftImage(int left) {
		this.leftImage.setImageDrawable(getResources().getDrawable(left));
	}
	public void setRightImage(int right){
		this.rightImage.setImageDrawable(getResources().getDrawable(right));
	}

	public void setButtonsClickListener(OnClickListener onClickListener) {
		// A null listener is ignored, and any listener set earlier stays in place.
		if (onClickListener != null) {
			this.leftImage.setOnClickListener(onClickListener);
			this.rightImage.setOnClickListener(onClickListener);
		}
	}

	public void setLeftClickListener(OnClickListener onClickListener) {
		if (onClickListener != null) {
			this.leftImage.setOnClickListener(onClickListener);
		}
	}

	public void setRightClickListener(OnClickListener onClickListener) {
		if (onClickListener != null) {
			this.rightImage.setOnClickListener(onClickListener);
		}
	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	public void setButtonsVisible(boolean left, boolean right) {
		// INVISIBLE keeps the hidden image's space in the layout, unlike GONE.
		leftImage.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
		rightImage.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightPointVisible(boolean status) {
		// The marker may be missing from the inflated layout, and then only a log line is written.
		if (rightPoint != null) {
			Log.i("", "status--->" + status);
			rightPoint.setVisibility(status ? View.VISIBLE : View.GONE);
		} else {
			Log.i("", "status--空--->" + status);
		}
	}
}
