/*
 * Radio button with its check mark hidden, a resource background and padding, whose text turns
 * checkedColor when checked and uncheckedColor otherwise. A checked item also draws a horizontal
 * bar near its bottom edge, inset 80 pixels from each side, in the checked colour.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norveza.controllerpad.R;

public class SelectorItem extends RadioButton {

    private static final int LINE_MARGIN = 80;

    private Context context;

    private Paint paint = null;

    // 一般项颜色
    private int primaryColor = 0xFFFFFFFF;

    // 被选择项颜色
    private int checkedColor = 0xFFFFFFFE;

    // 未被选择项颜色
    private int uncheckedColor = 0xFF888888;

    private int lineOffset = 0;

    public SelectorItem(Context context) {
        // Delegates to the two-argument constructor, which already runs init.
        this(context, null);
        this.context = context;
    }

    public SelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelectorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void drawBar(Canvas canvas, int lineWidth) {
        // Lifts the bar by the stroke width minus the resource offset: with height 100, width 6
        // and offset 2, y is 96 and the stroke is centred there.
        int offset = lineWidth - lineOffset;
        int startX = LINE_MARGIN;
        int y = getHeight() - offset;
        int endX = getWidth() - LINE_MARGIN;

        canvas.drawLine(startX, y, endX, y, paint);
    }

    private void init() {
        if (paint == null) {
            paint = new Paint();
        }

        // A transparent colour resource as the button drawable hides the radio circle.
        super.setButtonDrawable(android.R.color.transparent);
        setBackgroundResource(R.drawable.itembtnbg);

        loadColors();

        lineOffset = context.getResources().getInteger(R.integer.integer_offset);

        int padding = (int) context.getResources().getDimension(R.dimen.selectorItem_list_padding);
        int yPadding = (int) context.getResources().getDimension(R.dimen.selectorItem_list_y_padding);

        super.setPadding(padding, yPadding, padding, yPadding);
    }

    private void loadColors() {
        if (context != null) {
            this.primaryColor = context.getResources().getColor(R.color.siderlip_balance);
            // Both colours come from the same resource, while uncheckedColor keeps its field
            // default.
            this.checkedColor = context.getResources().getColor(R.color.siderlip_balance);
        }
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    /**
     * Setters only store the colour; it takes effect on the next onDraw.
     */
    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public int getUncheckedColor() {
        return uncheckedColor;
    }

    public void setUncheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            super.setTextColor(checkedColor);

            // The bar width is read from resources on every checked draw.
            float lineWidth = context.getResources().getDimension(R.dimen.selectorItem_bar_width);

            paint.setColor(checkedColor);
            paint.setStrokeWidth(lineWidth);
            // The bar is drawn before super.onDraw, so the button's text paints over it.
            drawBar(canvas, (int) lineWidth);
        } else {
            super.setTextColor(uncheckedColor);
        }

        super.onDraw(canvas);
    }
}
