/*
 * Renders one child row of the download list: a book's detail text, its size in megabytes, its
 * creation time, and a status area. The status area shows either a circular progress view with a
 * state icon and caption, or a finished label. bind passes a record through setTimeText,
 * updateState and updateSelection. updateState reads the state code with one of two code sets,
 * chosen by whether the book type string is "-1". Rows are reused for different records, so the
 * branches reset the visibility, error state and icon they depend on. In edit mode a selection
 * image replaces the right-hand status area.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CircleProgressBarView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.common.utils.BookTypeUtils;

import java.util.List;

/**
 * 所有下载列表子Item具体内容
 * 
 */
public class BookDownChildView extends FrameLayout {

    private static final String TAG = CommonUtils.buildTag("BookDownChildView");

    /**
     * 最大进度百分比100f
     */
    private static final float MAX_PERCENT = 100f;

    /**
     * 最大进度显示百分比99f
     */
    private static final float MAX_DISPLAY_PERCENT = 99f;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 书籍进度按钮
     */
    private CircleProgressBarView progressView;

    /**
     * 编辑状态图片
     */
    private ImageView selectedView;

    /**
     * 书籍分组详情
     */
    private TextView nameView;

    /**
     * 书籍大小
     */
    private TextView sizeView;

    /**
     * 书籍入库时间
     */
    private TextView timeView;

    /**
     * 下载完成提示
     */
    private TextView finishView;

    /**
     * 书籍下载状态
     */
    private TextView tapView;

    /**
     * 书籍下载状态图标
     */
    private ImageView stateIcon;

    /**
     * 非编辑状态右侧布局
     */
    private View rightRootView;

    /**
     * 列表底部分割线Params
     */
    private RelativeLayout.LayoutParams bottomLineParams;

    public BookDownChildView(Context context, List<AllBookDownloadInfo> infos) {

        super(context);

        init(context);
    }

    public BookDownChildView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public BookDownChildView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    private void init(Context context) {

        this.mContext = context;

        // Inflated with attachToRoot false and then added, so the XML's own layout params are kept
        // and the layout becomes this frame's only child; the findViewById calls below only find
        // views after this addView has run.
        View childView =
                LayoutInflater.from(mContext).inflate(R.layout.all_book_download_child_item, this, false);

        addView(childView);

        /** 书籍名称 */
        nameView = (TextView) findViewById(R.id.item_book_down_name);
        /** 书籍大小 */
        sizeView = (TextView) findViewById(R.id.item_book_down_size);
        /** 书籍入库时间 */
        timeView = (TextView) findViewById(R.id.item_book_down_time);
        /** 下载状态 */
        tapView = (TextView) findViewById(R.id.item_book_down_tap);
        /** 下载进度 */
        progressView = (CircleProgressBarView) findViewById(R.id.item_book_down_circleProgressbar);
        /** 下载完成提示 */
        finishView = (TextView) findViewById(R.id.item_book_down_finish);
        /** 下载状态图标 */
        stateIcon = (ImageView) findViewById(R.id.item_book_down_state_icon);
        /** 获取底部分割线Params */
        bottomLineParams = (RelativeLayout.LayoutParams) findViewById(R.id.v_book_download_child_item_bottom_line)
                .getLayoutParams();
        /** 编辑状态图片 */
        selectedView = (ImageView) findViewById(R.id.selected_imageview);
        /** 非编辑状态右侧布局 */
        rightRootView = findViewById(R.id.item_book_down_right_root_view);
    }

    /**
     * 绑定子item数据
     * 
     * @param bean
     *            书籍数据
     * @param isEditMode
     *            是否是编辑状态
     */
    public void bind(AllBookDownloadInfo bean, boolean isEditMode) {

        /** 数据不为空 */
        if (bean != null) {
            /** 书籍名称 */
            nameView.setText(bean.getBookDownloadDetail());
            /** 书籍大小 */
            sizeView.setText(String.valueOf(BookTypeUtils.bytesToMegabytes(bean.getFileTotalSize())) + "M");
            /** 书籍入库时间 */
            setTimeText(bean.getCreateTime(), timeView);
            /** 更新下载进度以及状态 */
            updateState(bean.getDownloadBookType(), bean.getDownloadStatus(), bean.getDownloadPercent());
            /** 更新编辑状态 */
            updateSelection(bean, isEditMode);
        }
    }

    /**
     * 更新编辑状态
     * 
     * @param bean
     *            书籍数据
     * @param isEditMode
     *            是否处于编辑状态
     */
    private void updateSelection(AllBookDownloadInfo bean, boolean isEditMode) {
        /** 显示隐藏编辑状态布局 */
        selectedView.setVisibility(isEditMode ? VISIBLE : GONE);
        /** 设置编辑状态 */
        selectedView.setSelected(bean.isSelected());
        /** 显示隐藏非编辑状态布局 */
        rightRootView.setVisibility(!isEditMode ? VISIBLE : GONE);
    }

    /**
     * 设置分割线左边距
     * 
     * @param showLine
     *            是否显示通栏分割线
     */
    public void setChildBottomLineStyle(boolean showLine) {

        /** 设置分割线 */
        if (bottomLineParams != null) {

            /** 显示通栏分割线 */
            if (showLine) {

                // Zero inset gives a full-width divider; the params object is the divider view's
                // own, so the field change applies to that view.
                bottomLineParams.leftMargin = 0;
            }
            /** 显示带左边距的分割线 */
            else {

                // Otherwise the divider is inset by 16dp, converted to pixels for the screen's
                // density.
                int leftMarGin = CommonUtils.dip2px(mContext, 16.0F);
                bottomLineParams.leftMargin = leftMarGin;
            }
        }
    }

    /**
     * 更新下载状态
     * 
     * @param bookType
     *            书籍类型
     * @param state
     *            书籍下载状态
     * @param percent
     *            下载百分比
     */
    public void updateState(String bookType, int state, float percent) {

        // The log shows the inputs before clamping, so it may read 100 while the row shows 99.
        LogUtils.debug(TAG, "bookType = " + bookType + " state = " + state + " percent = " + percent);

        /**
         * 百分比为100,改为99
         */
        if (percent == MAX_PERCENT) {

            // Only an exact 100 is lowered: 100f becomes 99f and shows as "99%", while 99.6f stays
            // and truncates to 99 later; a finished record is shown by the done codes instead of a
            // full ring.
            percent = MAX_DISPLAY_PERCENT;
        }

        /** 按照正常进度条显示 */
        progressView.setErrorState(false);
        // With book type "-1" the branch comments read the codes as 1 wait, 2 caching, 3 error, 4
        // done and 5 paused; any other type uses the second code set below. The error state is
        // cleared just above, so a reused row does not keep an error ring from an earlier record.
        if ("-1".equals(bookType)) {
            switch (state) {
            /** 等待 */
            case 1:
                /** 正在缓存 */
            case 2: {

                // The cast truncates toward zero, so 42.9 shows as "42%".
                int pro = (int) percent;

                /** 拼接文案 */
                String text = pro + "%";

                /** 等待 */
                if (state == 1) {
                    /** 设置状态图标 */
                    setBookStateIcon(R.drawable.book_down_icon);
                    /** 设置进度 */
                    progressView.setProgress(0);

                    // Waiting replaces the percentage caption with the wait text and forces the
                    // ring to 0, whatever percent was passed.
                    text = getResources().getString(R.string.download_book_wait);
                }
                /** 正在缓存 */
                else {
                    /** 设置进度 */
                    progressView.setProgressBySize(pro);
                    /** 设置状态图标 */
                    setBookStateIcon(R.drawable.book_down_run);
                }

                /** 隐藏下载完成提示 */
                setStatusVisible(false);
                /** 设置下载状态文案 */
                tapView.setText(text);
            }
                break;
            /** 下载错误 */
            case 3:

                /** 设置为错误状态 */
                progressView.setErrorState(true);

                /** 设置错误状态下的下载图标 */
                setBookStateErrorIcon(R.drawable.book_down_error_normal);

                // The error case keeps the partial progress on the ring, with a retry caption and
                // the error-tinted icon.
                int pro = (int) percent;
                progressView.setProgressBySize(pro);

                setStatusVisible(false);
                tapView.setText(getResources().getString(R.string.download_book_retry));
                break;
            /** 已完成 */
            case 4:
                // Done sets the same visibilities as setStatusVisible(true): the finished label is
                // shown, the icon and ring are removed, and the caption is INVISIBLE so it still
                // holds its space.
                finishView.setVisibility(View.VISIBLE);

                stateIcon.setVisibility(View.GONE);

                progressView.setVisibility(View.GONE);

                tapView.setVisibility(View.INVISIBLE);
                break;
            /** 暂停 */
            case 5:

                // Paused always shows an empty ring in this code set, while paused code 6 in the
                // other set keeps the percent.
                progressView.setProgressBySize(0);

                setBookStateIcon(R.drawable.book_down_pause);
                setStatusVisible(false);
                tapView.setText(getResources().getString(R.string.download_book_pause));
                break;
            // Unknown codes change nothing, so the row keeps what the previous bind drew.
            default:
                break;
            }
        }
        else {
            switch (state) {
            /** 暂停或下载失败 */
            case -1:
            // Codes -1, 2 and 4 share one block. A positive truncated percent with a code other
            // than -1 means paused: code 2 at 30.5 shows the pause icon, the pause caption and the
            // ring at 30. Code 2 at 0.4 truncates to 0 and, like any -1, shows the error icon with
            // a retry caption.
            case 2:
            case 4: {
                /** 进度 */
                int pro = (int) percent;
                /** 有进度且状态有效时显示暂停 */
                if (pro > 0 && state != -1) {
                    /** 显示暂停图标 */
                    setBookStateIcon(R.drawable.book_down_pause);
                    /** 下载文案为 暂停 */
                    tapView.setText(getResources().getString(R.string.download_book_pause));
                }
                /** 下载失败 */
                else {

                    progressView.setErrorState(true);

                    /** 设置错误状态下的下载图标 */
                    setBookStateErrorIcon(R.drawable.book_down_error_normal);
                    /** 下载文案为重试 */
                    tapView.setText(getResources().getString(R.string.download_book_retry));

                }

                /** 设置下载进度 */
                progressView.setProgressBySize(pro);

                // The ring gets the partial percent in both outcomes, and the status widgets are
                // made visible again in case the row last showed a finished record.
                setStatusVisible(false);

            }
                break;
            /** 等待或下载中 */
            case 0:
            case 1:
            case 3: {

                /** 进度 */
                int pro = (int) percent;
                /** 状态文案 */
                String text = pro + "%";
                /** 是否为下载中 */
                boolean isDown = true;

                // Code 0 is waiting; codes 1 and 3 both count as downloading.
                progressView.setErrorState(false);

                /** 是否为等待状态 */
                if (state == 0) {

                    isDown = false;
                }

                /** 等待 */
                if (isDown == false) {
                    /** 设置等待图标 */
                    setBookStateIcon(R.drawable.book_down_icon);
                    /** 显示进度 */
                    progressView.setProgress(pro <= 0 ? 0 : pro);

                    // Unlike the first code set, waiting here keeps any positive percent on the
                    // ring and clamps negatives to 0, while the caption shows the wait text
                    // instead of a percentage.
                    text = getResources().getString(R.string.download_book_wait);
                }
                /** 缓存中 */
                else {
                    /** 设置下载进度 */
                    progressView.setProgressBySize(pro);

                    /** 设置图标为下载中 */
                    setBookStateIcon(R.drawable.book_down_run);
                }

                /** 设置下载状态 */
                tapView.setText(text);

                setStatusVisible(false);
            }
                break;
            /** 已完成 */
            case 5: {

                // Code 5 is done and only swaps the status area for the finished label; the icon
                // and caption keep their old values but are hidden.
                setStatusVisible(true);
            }
                break;

            /** 暂停 */
            case 6: {

                // Code 6 is paused and keeps the truncated partial percent on the ring.
                progressView.setProgressBySize((int) percent);

                setBookStateIcon(R.drawable.book_down_pause);

                tapView.setText(getResources().getString(R.string.download_book_pause));

                setStatusVisible(false);
            }
                break;
            default:
                break;
            }
        }

    }

    /**
     * 设置下载状态图标
     * 
     * @param drawableResId
     *            图标的id
     */
    private void setBookStateIcon(int drawableResId) {
        // Normal icons are tinted with the c3 skin color and error icons with c10_1, so the icon
        // color follows the skin.
        SkinUtils.applyTintedImage(getContext(), stateIcon, drawableResId, R.color.c3);
    }

    /**
     * 设置异常的下载图标
     * 
     * @param drawableResId
     *            图标的id
     */
    private void setBookStateErrorIcon(int drawableResId) {
        SkinUtils.applyTintedImage(getContext(), stateIcon, drawableResId, R.color.c10_1);
    }

    /**
     * 设置下载状态控件显示
     * 
     * @param isFinish
     *            下载状态
     */
    private void setStatusVisible(boolean isFinish) {

        // true shows the finished label alone; false restores the icon, ring and caption.
        // INVISIBLE on the caption keeps its layout space while it is hidden.
        if (isFinish) {
            finishView.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            tapView.setVisibility(View.INVISIBLE);
        } else {
            finishView.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            tapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置时间文本显示
     * 
     * @param time
     *            时间
     * @param timeView
     *            展示时间view
     */
    private void setTimeText(long time, TextView timeView) {
        long timeLong = time;
        // The creation time is passed as its decimal string, for example the long 1500 becomes
        // "1500", and is formatted with FORMAT_8.
        String strTime = DateFormatUtils.formatTime(String.valueOf(timeLong),
                DateFormatUtils.DateFormatType.FORMAT_8);
        timeView.setText(strTime);
    }
}
