/*
 * Builds the overlay card from screenshot_float_layout: a screenshot thumbnail over a bottom
 * strip, inside a center card on a root layout. Construction inflates the layout, applies the skin
 * color filter and sets the mask's visibility. ScreenFloatActivity then attaches click listeners
 * to the card and the root and fills the thumbnail. onMeasure chooses landscape or portrait sizes
 * from the given width and height on each pass.
 */
package com.norveza.controller.share.screenshot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.controller.share.R;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.data.setting.SkinSettingManager;

/**
 * 截屏浮层VIEW
 */
public class ScreenshotFloatView extends RelativeLayout {

    private ImageView screenshotImage;

    private RelativeLayout rootLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout centerLayout;
    // 夜间模式下显示的遮罩
    private View maskView;

    private Context mContext;

    public ScreenshotFloatView(Context context) {
        super(context);
        init(context);
    }

    public ScreenshotFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScreenshotFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Kept for the dip-to-pixel conversions in onMeasure.
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.screenshot_float_layout, this);
        SkinColorFilters.applyColorFilter(this, false);
        bottomLayout = (RelativeLayout) findViewById(R.id.screen_shot_bottom_rl);
        screenshotImage = (ImageView) findViewById(R.id.screen_shot_iv);
        centerLayout = (LinearLayout) findViewById(R.id.center_container_rl);
        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        maskView = findViewById(R.id.maskview);
        // Night mode is read once, at construction, so switching modes while the overlay is
        // visible leaves the mask as it was.
        maskView.setVisibility(
                SkinSettingManager.getInstance().isNightMode() ? VISIBLE : GONE);
    }

    public ImageView getScreenshotView() {
        return screenshotImage;
    }

    /**
     * 设置截屏浮层布局的点击事件
     */
    public void setRealLayoutOnClickListener(OnClickListener onClickListener) {
        // ScreenFloatActivity treats a tap on the card as a request to share.
        centerLayout.setOnClickListener(onClickListener);
    }

    /**
     * 设置非截屏浮层布局的其他区域的点击事件
     */
    public void setOtherAreaOnClickListener(OnClickListener onClickListener) {
        // ScreenFloatActivity treats a tap on the root as a dismiss.
        rootLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are reset on every measure pass so rotation swaps the layout; the children are
        // measured with them at the end.
        int currentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int currentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // These casts depend on the layout file: the thumbnail and bottom strip must sit in a
        // LinearLayout and the card in a RelativeLayout, or a ClassCastException is thrown here.
        LinearLayout.LayoutParams ivLp = (LinearLayout.LayoutParams) screenshotImage.getLayoutParams();
        LinearLayout.LayoutParams rlLp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        RelativeLayout.LayoutParams llLp = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        // Landscape only when width exceeds height, so a square size takes the portrait branch.
        // Example: 1920x1080 gives a 134 by 81 dp thumbnail.
        if (currentWidth > currentHeight) {//横屏
            // In landscape the thumbnail is wide and the strip matches its 134 dp width. The card
            // also sits closer to the right and bottom edges than in portrait (4 and 5 dp instead
            // of 16 and 20 dp).
            ivLp.width = DisplayUtils.dip2px(mContext, 134);
            ivLp.height = DisplayUtils.dip2px(mContext, 81);
            rlLp.width = DisplayUtils.dip2px(mContext, 134);
            rlLp.height = DisplayUtils.dip2px(mContext, 20);
            llLp.rightMargin = DisplayUtils.dip2px(mContext, 4);
            llLp.bottomMargin = DisplayUtils.dip2px(mContext, 5);
        } else {
            // In portrait the thumbnail is tall, 75 by 139 dp, and the strip again matches its
            // width.
            ivLp.width = DisplayUtils.dip2px(mContext, 75);
            ivLp.height = DisplayUtils.dip2px(mContext, 139);
            rlLp.width = DisplayUtils.dip2px(mContext, 75);
            rlLp.height = DisplayUtils.dip2px(mContext, 20);
            llLp.rightMargin = DisplayUtils.dip2px(mContext, 16);
            llLp.bottomMargin = DisplayUtils.dip2px(mContext, 20);
        }
        screenshotImage.setLayoutParams(ivLp);
        bottomLayout.setLayoutParams(rlLp);
        centerLayout.setLayoutParams(llLp);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
