/*
 * Shows a non-touchable tip bubble next to an anchor view and turns raw touch events into clicks
 * on its close icon. The constructor inflates the bubble and registers a scroll listener on the
 * anchor's view tree. Once setDismissOffset has set a positive threshold, that listener hides or
 * re-shows the bubble from the anchor's on-screen Y. The window itself does not take touches, so
 * the host must pass its touch events to onTouchClose. That method estimates where the close icon
 * is and reports hits to the PopupClickListener. onDestroy removes the scroll listener and closes
 * the window.
 */
package com.norveza.writer.writerlist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.controller.main.R;

public class MonthlyTipPopup {
    private Context mContext;

    private PopupWindow mPopupWindow;
    private View mRootView;
    private View anchorView;
    private ImageView closeImageView;
    private PopupClickListener listener;
    /**
     * Kept so that onDestroy can remove the exact listener instance that initView registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    // 当anchor view滚出屏幕dismissOffset的距离时包弹框消失, -1表示不消失
    private int dismissOffset = -1;

    public MonthlyTipPopup(Context context, View anchorView, String text) {
        this.mContext = context;
        this.anchorView = anchorView;
        initView(text);
    }

    /**
     * 当anchor view滚出屏幕dismissOffset的距离时包弹框消失, -1表示不消失
     * @param dismissOffset
     */
    public void setDismissOffset(int dismissOffset) {
        // Only values above zero turn on the scroll-based hiding, because the listener checks
        // dismissOffset > 0; passing 0 acts the same as -1.
        this.dismissOffset = dismissOffset;
    }

    public void setListener(PopupClickListener listener) {
        this.listener = listener;
    }

    private void initView(String text) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the layout params are set explicitly on the next lines.
        mRootView = inflater.inflate(R.layout.view_dialog_monthly, null, false);
        closeImageView = (ImageView) mRootView.findViewById(R.id.monthly_close_imageview);
        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView tv = (TextView) mRootView.findViewById(R.id.pop_auto_msg_textview);
        tv.setText(text);
        tv.setMaxWidth((int)mContext.getResources().getDimension(R.dimen.writer_catalog_popup_max_width));
        mPopupWindow = new PopupWindow(mRootView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Because the window is not touchable, taps go to the window underneath, which is why
        // close-icon hits are detected in onTouchClose rather than by a click listener.
        mPopupWindow.setTouchable(false);
        mPopupWindow.setClippingEnabled(true);
        // 监听anchorview的滚动，控制弹框的显示隐藏
        anchorView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener(){
            @Override
            public void onScrollChanged() {
                // Example with dismissOffset 300: when the anchor's top is at screen Y 250, the
                // bubble is dismissed; at Y 400, showPopup runs, and it does nothing if the bubble
                // is already showing.
                if (dismissOffset > 0) {
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);
                    if (location[1] < dismissOffset) {
                        mPopupWindow.dismiss();
                    } else {
                        showPopup();}
                }
            }});
    }
    /**
     * 关闭弹出框
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 显示弹出Popup
     */
    public void showPopup() {
        // The isShowing check keeps a scroll event from showing the same window twice.
        if (mContext != null && !mPopupWindow.isShowing()) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int screenHeight = wm.getDefaultDisplay().getHeight();
            int actionbarHeight = NetworkUtils.getStatusBarHeight(mContext); // 状态栏高度
            int toolbarHeight = CommonUtils.dip2px(mContext, 50.0F); // 工具栏高度
            mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // measure(0, 0) passes a spec of size 0 in UNSPECIFIED mode, the same as the explicit
            // specs built for the other views.
            anchorView.measure(0, 0);
            closeImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Centres the bubble on the anchor, then moves it right by half the close icon's
            // width. Example: bubble 400, anchor 100, icon 40 gives -(200 - 50 - 20) = -130. The
            // bubble's centre lands at anchorLeft - 130 + 200 = anchorLeft + 70, which is 20 px
            // right of the anchor's centre.
            int xOffset = - (mRootView.getMeasuredWidth() / 2 - anchorView.getMeasuredWidth() / 2 - closeImageView.getMeasuredWidth() / 2);

            // Takes the space left below the anchor after removing the status bar and a 50 dp
            // toolbar. If any remains, the bubble drops below the anchor. Example: screen 1920,
            // anchor Y 1800, status bar 60, toolbar 150 gives -90, so the bubble is placed above
            // the anchor instead.
            if ((screenHeight - location[1] - actionbarHeight - toolbarHeight) > 0) {
                mPopupWindow.showAsDropDown(anchorView, xOffset, 0);
            } else {
                // anchorView可能被隐藏了,动态计算高度
                int anchorHeight = anchorView.getMeasuredHeight();
                if (anchorHeight == 0) {
                    anchorView.measure(0, 0);
                    anchorHeight = anchorView.getMeasuredHeight();
                }
                mRootView.measure(0, 0);
                int pppHeight = 0 + mRootView.getMeasuredHeight();
                // A negative Y offset of anchor height plus bubble height lifts the bubble from
                // below the anchor to just above it.
                mPopupWindow.showAsDropDown(anchorView, xOffset, -(anchorHeight + pppHeight));
            }
        }
    }

    public void onDestroy() {
        anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Only ACTION_UP is considered. The event's getX/getY are compared with a close-icon position
     * built from getLocationOnScreen values. Returns true only when the tap falls inside the
     * enlarged hit box around the icon.
     */
    public boolean onTouchClose(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getX();
            float upY = event.getY();

            if (mPopupWindow == null || mRootView == null) {
                return false;
            }

            float popupMargin = mContext.getResources().getDimension(R.dimen.writer_catalog_popup_right_padding); // 弹框默认mergin
            float screenWidth = DisplayUtils.getScreenWidth(mContext) - popupMargin;

            ImageView closeIconView = (ImageView) mPopupWindow.getContentView().findViewById(R.id.monthly_close_imageview);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int anchorLeft = location[0] + anchorView.getMeasuredWidth() / 2;
            int anchorTop = location[1];
            int anchorBottom = anchorTop + anchorView.getMeasuredHeight();

            // Estimates the icon's X from the anchor's centre. Example: anchor centre 500, bubble
            // width 400, icon width 40 gives 500 + (400 - 20) / 2 = 690.
            float closeIconLeft = anchorLeft + (mRootView.getMeasuredWidth() - closeIconView.getWidth() / 2.0F) / 2.0F;
            int[] popupLocation = new int[2];
            mRootView.getLocationOnScreen(popupLocation);
            // When the bubble is showing above the anchor, its real top is used; otherwise the
            // bubble is assumed to start at the anchor's bottom edge.
            int popupTop = (mPopupWindow.isShowing() && popupLocation[1] < anchorTop) ? popupLocation[1] : anchorBottom;
            float closeIconTop = popupTop + closeIconView.getHeight() / 2.0F;

            // 判断关闭弹框位置不超过屏幕的点击响应
            if (closeIconLeft > screenWidth) {
                closeIconLeft = screenWidth;
            }
            // 扩大关闭按钮的点击区域
            if (upX < closeIconLeft + closeIconView.getWidth() * 2
                    && upX > closeIconLeft - closeIconView.getWidth() * 2
                    && upY < closeIconTop + closeIconView.getHeight() * 2
                    && upY > closeIconTop - closeIconView.getHeight() * 2) {
                // The hit box reaches two icon sizes in each direction; with a 40 px icon at X
                // 690, taps strictly between 610 and 770 match. A hit returns true even with no
                // listener set, so the caller can consume the event.
                if (listener != null) {
                    listener.onPopupClick();
                }
                return true;
            }
        }
        return false;
    }

    public boolean isShowing() {
        // False both before the window exists and after it has been dismissed.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public interface PopupClickListener {
        public void onPopupClick();
    }
}
