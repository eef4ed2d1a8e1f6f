/*
 * Lookups of the reading page's skin resources. Background bitmaps come from the app's own
 * drawables or, when external skins are installed, from the runtime skin apk for the reading skin
 * type. Each color getter reads its skin color through SkinDrawables every time it is called, and
 * the two-element getters pair a start and end resource for gradients. Icons are returned through
 * SkinColorFilters. The name constants are what callers pass to loadPageBackground.
 */
package com.norveza.y4.theme;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norveza.skin.ContextHolder;
import com.norveza.skin.data.apk.SkinRuntimeApk;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.setting.SkinSettingManager;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.R;

/**
 * 读页皮肤资源
 *
 */
public class ReadPageResources {

    /**
     * Names rather than resource ids, because the same name is looked up both locally and inside
     * the skin apk.
     */
    public static final String BG_IMAGE_NAME = "read_page_bg_img";

    public static final String BG_TOP_LEFT_IMAGE_NAME = "read_page_bg_top_left_img";

    public static final String BG_TOP_RIGHT_IMAGE_NAME = "read_page_bg_top_right_img";

    public static final String BG_BOTTOM_LEFT_IMAGE_NAME = "read_page_bg_bottom_left_img";

    public static final String BG_BOTTOM_RIGHT_IMAGE_NAME = "read_page_bg_bottom_right_img";

    public static final String BG_BOTTOM_VERTICAL_IMAGE_NAME = "read_page_bg_bottom_vertical_img";

    public static final String BG_BOTTOM_HORIZONTAL_IMAGE_NAME = "read_page_bg_bottom_horizontal_img";

    /**
     * Returns null when no drawable is found, including when external skins exist but no reading
     * skin apk is available; in that case the app's own drawables are not tried.
     */
    public static Bitmap loadPageBackground(String name) {
        Drawable drawable = null;
        if (!SkinSettingManager.getInstance().hasExternSkins()) {
            drawable = SkinDrawables.getDrawable(name);
        } else {
            SkinRuntimeApk apk = SkinSettingManager.getInstance().getSkinRuntimeApk(SkinMetafileBuildInfo.TYPE.READ);
            if (apk != null) {
                drawable = SkinDrawables.getApkDrawable(name, apk);
            }
        }
        if(drawable != null){
            // Resources under these names must be bitmap drawables; any other Drawable type fails
            // this cast with ClassCastException.
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    /**
     * 阅读页面背景色 b1
     * 
     * @return
     */
    public static int getB1Color() {
        // Also the fallback color used by getPageColor.
        return SkinDrawables.getColor(R.color.read_page_b1_color);
    }

    /**
     * The page colour of the reading theme of that skin id (read_skin_page_colors); the b1 colour
     * for an id without one.
     */
    public static int getPageColor(int skinId) {
        // The TypedArray must be recycled after reading, which is why the color is held in a local
        // before returning.
        TypedArray colors = ContextHolder.getAppContext().getResources().obtainTypedArray(R.array.read_skin_page_colors);
        // Out-of-range ids and entries with no value fall back to b1; with 16 entries, skinId 16
        // or -1 gives b1.
        int color = skinId >= 0 && skinId < colors.length() ? colors.getColor(skinId, getB1Color()) : getB1Color();
        colors.recycle();
        return color;
    }

    /***********
     * 前景色
     ***********/

    /**
     * 阅读书名颜色 t1
     * 
     * @return
     */
    public static int getTitleColor() {
        return SkinDrawables.getColor(R.color.read_page_t1_title_color);
    }

    /**
     * 阅读内容字体颜色 t2
     * 
     * @return
     */
    public static int getContentColor() {
        return SkinDrawables.getColor(R.color.read_page_t2_content_color);
    }

    /**
     * 阅读状态字体颜色 t3
     * 
     * @return
     */
    public static int getStatusColor() {
        return SkinDrawables.getColor(R.color.read_page_t3_status_color);
    }

    /**
     * 购买按钮字体颜色
     * 
     * @return
     */
    public static int getBuyButtonTextColor() {
        return SkinDrawables.getColor(R.color.read_page_buybutton_text_color);
    }

    /**
     * 按钮边框颜色
     * 
     * @param isPressed 是否按下
     * @return
     */
    public static int getBuyButtonStrokeColor(boolean isPressed) {
        // Pressed and unpressed states map to two separate skin colors.
        if (isPressed) {
            return SkinDrawables.getColor(R.color.read_page_buybutton_press_color);
        }

        return SkinDrawables.getColor(R.color.read_page_buybutton_edge_color);
    }

    /**
     * 阅读时长字体颜色
     * @return
     */
    public static int getRdoTimeNumColor() {
        return SkinDrawables.getColor(R.color.read_page_rdotime_num_color);
    }

    /**
     * 阅读时长背景颜色
     * 
     * @return
     */
    public static int getRdoTimeBgColor() {
        return SkinDrawables.getColor(R.color.read_page_rdotime_bg_color);
    }

    /**
     * 阅读时长字体颜色
     * 
     * @return
     */
    public static int getRdoTimeColor() {
        // Delegates, so this and getRdoTimeNumColor always return the same color.
        return getRdoTimeNumColor();
    }

    /**
     * 付费颜色
     * 
     * @return
     */
    public static int getPayColor() {
        return SkinDrawables.getColor(R.color.read_page_pay_color);
    }

    /**
     * 蒙层颜色
     *
     * @return
     */
    public static int getMaskColor() {
        return SkinDrawables.getColor(R.color.read_c_mask);
    }

    /**
     * 进度条颜色
     * @return
     */
    public static int getSeekbarColor() {
        return SkinDrawables.getColor(R.color.read_seekbar_color);
    }

    /**************** 右侧边栏 ****************/

    /**
     * 右侧边栏遮挡阴影 t9
     */
    public static int[] getRightShadowColors() {
        // The first element comes from the _s resource and the second from _e; callers rely on
        // that order.
        return new int[]{SkinDrawables.getColor(R.color.read_page_t9_right_shadow_color_s),
                SkinDrawables.getColor(R.color.read_page_t9_right_shadow_color_e)};
    }

    /**************** 翻页滑动 ****************/

    /**
     * 仿真滑动阴影1
     */
    public static int[] getSimulateMoveShadow1Colors() {
        // Same start-then-end layout as getRightShadowColors, for the first simulated page-turn
        // shadow.
        return new int[]{SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow1_s),
                SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow1_e)};
    }

    public static int[] getSimulateMoveShadow2Colors() {
        return new int[]{SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow2_s),
                SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow2_e)};
    }

    public static int[] getSimulateMoveShadow3Colors() {
        return new int[]{SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow3_s),
                SkinDrawables.getColor(R.color.read_page_t10_simulate_move_shadow3_e)};
    }

    /**
     * opengl-绘制阴影的画笔颜色
     */
    public static int getGLShadowColor() {
        return SkinDrawables.getColor(R.color.read_page_turn_page_shadow_color);
    }

    /********************
     * 其他
     ********************/

    public static Drawable getCouponLogo() {
        // Each icon goes through SkinColorFilters on every call; nothing is cached here.
        return SkinColorFilters.getFilteredDrawable(R.drawable.read_icon_coupon_logo);
    }

    public static Drawable getMonthPaymentIcon() {
        return SkinColorFilters.getFilteredDrawable(R.drawable.read_icon_month_payment);
    }

    public static Drawable getMonthArrowIcon() {
        return SkinColorFilters.getFilteredDrawable(R.drawable.read_icon_month_arrow);
    }

    /**
     * The B and C variants load the same resource as getMonthPaymentIcon.
     */
    public static Drawable getMonthPaymentIconB() {
        return SkinColorFilters.getFilteredDrawable(R.drawable.read_icon_month_payment);
    }

    public static Drawable getMonthPaymentIconC() {
        return SkinColorFilters.getFilteredDrawable(R.drawable.read_icon_month_payment);
    }
}
