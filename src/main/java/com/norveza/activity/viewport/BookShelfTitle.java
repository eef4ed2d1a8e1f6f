/*
 * Builds the bookshelf title bar: a title, left and right image buttons, a red dot on the left
 * button and an area showing sync status. The two-argument constructor inflates the layout and
 * sets the title and both button images from styled attributes. setSysStatus shows a loading bar
 * or a success or fail icon. After a finished status it schedules the whole status area to hide 2
 * seconds later on the application's handler, and a new sync that starts before then cancels that
 * hide. updateRedDot reads the red dot's visibility from RedDotManager.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.app.NorvezaApplication;
import com.norveza.common.RedDotManager;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.config.RedDotConfig;

/**
 * 书架 标题栏
 */
public class BookShelfTitle extends LinearLayout {
    private TextView titleText;
    public ImageView leftButton;
    private ImageView rightButton;
    private ImageView leftRedPoint;

    private ProgressBar loadingBar;
    ImageView successIcon;
    ImageView failIcon;

    /**
     * The container for the loading bar and both icons; the delayed hide hides this whole
     * container.
     */
    RelativeLayout sysLayout;
    private View titleLayout;

    /**
     * One shared instance, so removeCallbacks can cancel a hide that is still pending.
     */
    private final Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            sysLayout.setVisibility(View.GONE);
        }
    };

    /**
     * This constructor inflates nothing, so every view field stays null; only hideRedDot and the
     * right-button show and hide methods check for that.
     */
    public BookShelfTitle(Context context) {
        super(context);
    }

    /**构造函数
     * @param context .
     * @param attrs 属性
     */
    public BookShelfTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view passed as the root, the layout is attached to it and inflate returns this
        // view itself.
        titleLayout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bookshelf_title, this);
        titleText = (TextView) titleLayout.findViewById(R.id.title_text);
        leftButton = (ImageView) titleLayout.findViewById(R.id.title_left);
        rightButton = (ImageView) titleLayout.findViewById(R.id.title_right);
        leftRedPoint = (ImageView) titleLayout
                .findViewById(R.id.title_left_red_point);
        loadingBar = (ProgressBar) titleLayout.findViewById(R.id.sys_loading);
        successIcon = (ImageView) titleLayout.findViewById(R.id.sys_sucess);
        failIcon = (ImageView) titleLayout.findViewById(R.id.sys_fail);
        sysLayout = (RelativeLayout) titleLayout.findViewById(R.id.sys_rel);

        // Index 0 is the title text, 1 the left image and 2 the right image; a missing attribute
        // gives null.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.title);
        String text = a.getString(0);
        Drawable leftButtonImage = a
                .getDrawable(1);
        Drawable rightButtonImage = a
                .getDrawable(2);
        a.recycle();
        titleText.setText(text);
        leftButton.setImageDrawable(leftButtonImage);
        rightButton.setImageDrawable(rightButtonImage);
    }



    /* 延时2秒后隐藏同步状态 */
    private void hideStatusDelayed() {
        // This runs on the application's handler 2 seconds later. An earlier pending hide is replaced.
        NorvezaApplication.getHandler().removeCallbacks(hideStatusRunnable);
        NorvezaApplication.getHandler().postDelayed(hideStatusRunnable, 2000);
    }

    /**
     * 刷新红点消息
     */
    public void updateRedDot() {
        // When the manager says not to show the dot, hideRedDot hides it.
        boolean isShowMore = RedDotManager.getInstance()
                .isShowRedDot(RedDotConfig.Key.bookshelf_more_red_dot);// 是否显示书架更多红点
        if (isShowMore) {
            leftRedPoint.setVisibility(View.VISIBLE);
        } else {
            hideRedDot();
        }
    }

    /**
     * 设置左按钮图标
     * @param id 图标id号
     */
    public void setLeftIcon(int id) {
        // The id must name a drawable resource; otherwise getDrawable throws
        // Resources.NotFoundException.
        leftButton.setImageDrawable(getResources().getDrawable(id));
    }

    /**
     * 设置左右按钮响应方法
     * @param l 监听器
     */
    public void setButtonsClickListener(View.OnClickListener l) {
        // Both buttons get the same listener, which has to tell them apart by the view it is
        // given; null clears both.
        leftButton.setOnClickListener(l);
        rightButton.setOnClickListener(l);
    }

    /**
     * 设置标题栏文本
     * @param text 文本
     */
    public void setTitle(String text) {
        titleText.setText(text);
    }


    /**
     * 设置更新状态标志
     *
     * @param isUpdate 是否正在同步
     * @param status   0 成功 1 失败
     */
    public void setSysStatus(boolean isUpdate, int status) {
        // Starting a sync cancels any pending hide and shows the area with the loading bar; a
        // finished sync shows the success icon and hides the bar, but does not itself make the
        // area visible.
        if (isUpdate) {
            NorvezaApplication.getHandler().removeCallbacks(hideStatusRunnable);
            sysLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
        } else {
            successIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
        // Only statuses 0 and 1 set the icons and schedule a hide. For example, (true, 2) leaves
        // the loading bar showing and schedules no hide, while (false, 1) shows the fail icon and
        // hides the area 2 seconds later.
        if (status == 0) {
            successIcon.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            successIcon.setBackgroundResource(R.drawable.sys_sucess);
            hideStatusDelayed();
        } else if (status == 1) {
            successIcon.setVisibility(View.GONE);
            failIcon.setVisibility(View.VISIBLE);
            failIcon.setImageResource(R.drawable.sys_fail);
            hideStatusDelayed();
        }
    }

    /**
     * 设置左按钮是否可见
     * @param visible 是否可见
     * @param smallHide 未使用
     */
    public void setLeftVisible(boolean visible, boolean smallHide) {
        // INVISIBLE keeps the button's space in the layout, so the title does not shift.
        leftButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获得左按钮
     */
    public ImageView getLeftButton() {
        return leftButton;
    }

    /**
     * 设置右按钮图标，当前为空实现
     */
    public void setRightIcon(int id) {

    }

    /**
     * 添加左按钮点击事件
     *
     * @param l 监听器
     **/
    public void setLeftClickListener(View.OnClickListener l) {
        // Null is ignored, so this cannot clear an existing listener; setButtonsClickListener with
        // null can.
        if (l != null) {
            leftButton.setOnClickListener(l);
        }
    }

    /**
     * 隐藏红点
     */
    public void hideRedDot() {
        if (leftRedPoint != null)
            leftRedPoint.setVisibility(View.GONE);
    }

    /**
     * 添加右按钮点击事件
     *
     * @param l 监听器
     *
     */
    public void setRightClickListener(View.OnClickListener l) {
        if (l != null) {
            rightButton.setOnClickListener(l);
        }
    }

    /**
     * 隐藏右按钮
     */
    public void hideRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示右按钮
     */
    public void showRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }


}
