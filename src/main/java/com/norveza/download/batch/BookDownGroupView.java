/*
 * Renders the group header row of the download list, either as a fixed header through updateHeader
 * or as a book group through bind. bind sets the divider, the arrow's open or closed drawable, the
 * selection and size widgets for edit mode, the bottom line's inset and the group's total size.
 * The size text is computed from the children and cached in a per-view map keyed by book id,
 * download type and child count. It is reused while those three stay the same.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.controller.main.R;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.common.utils.BookTypeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownGroupView extends FrameLayout {

    private TextView nameView;

    private ImageView openView;

    private ImageView selectedView;

    private ImageView arrowView;

    private TextView sizeView;

    private View driverView;

    private View bottomLineView;

    /**
     * The map lives as long as this view and is never cleared; an entry is reused even if a
     * child's file size changes while the child count stays the same.
     */
    private Map<String, String> sizeTextCache = new HashMap<>();

    public BookDownGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BookDownGroupView(Context context) {

        this(context, null);

    }

    public BookDownGroupView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    private void init(Context context) {

        View groupView =
                LayoutInflater.from(context).inflate(R.layout.all_book_download_group_item, this, false);
        addView(groupView);

        bindViews(groupView);
    }

    private void bindViews(View groupView) {

        /** 分割线 */
        driverView = groupView.findViewById(R.id.group_driver);
        /** 编辑状态 */
        selectedView = (ImageView) groupView.findViewById(R.id.selected_imageview);
        /** 展开收起渲染view */
        arrowView = (ImageView) groupView.findViewById(R.id.all_book_download_group_img);
        /** 书籍名称 */
        nameView = (TextView) groupView.findViewById(R.id.all_book_download_group_name);
        /** 展开收起图标 */
        openView = (ImageView) groupView.findViewById(R.id.all_book_download_group_name_open);
        /** 书籍大小 */
        sizeView = (TextView) groupView.findViewById(R.id.download_size);
        /** 底部分割线 */
        bottomLineView = groupView.findViewById(R.id.v_book_download_group_item_bottom_line);
    }

    public void updateHeader(int iconResId, String name, int openResId) {

        nameView.setText(name);

        // Forces the arrow to a 24dp square in pixels, then tints the icon with c9_1.
        arrowView.getLayoutParams().width = DisplayUtils.dip2px(getContext(), 24.0F);
        arrowView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 24.0F);

        SkinUtils.applyTintedImage((Object) arrowView.getContext(), (View) arrowView, iconResId, R.color.c9_1);
        openView.setImageResource(openResId);
        // Header rows never show the selection image or the size text.
        selectedView.setVisibility(GONE);
        sizeView.setVisibility(GONE);
    }

    public void bind(final AllBookDownloadInfo bean, final OnGroupClickListener listener, boolean open,
            boolean shouldShowDriver, boolean isEditMode) {
        if (bean == null) {
            return;
        }

        // The cast needs the bottom line's parent to be a LinearLayout; its leftMargin is set
        // further down.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLineView.getLayoutParams();

        if (shouldShowDriver) {
            driverView.setVisibility(VISIBLE);
        } else {
            driverView.setVisibility(GONE);
        }

        if (open) {
            arrowView.setBackgroundResource(R.drawable.icon_book_download_group_arrow_down);
        } else {
            arrowView.setBackgroundResource(R.drawable.icon_book_download_group_arrow_right);
        }

        selectedView.setSelected(bean.isSelected());
        // A new listener is set on each bind, so a reused row reports the bean it shows now; with
        // a null listener, taps do nothing.
        openView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupOpen(bean);
                }
            }
        });

        if (isEditMode) {
            sizeView.setVisibility(VISIBLE);
            openView.setVisibility(GONE);
            openView.setClickable(false);
            // In edit mode, a group whose children are editable keeps its arrow and hides its own
            // checkbox. Otherwise the arrow becomes INVISIBLE, keeping its space, and the group
            // checkbox shows.
            boolean hasExpand = bean.isChildEditable();
            arrowView.setVisibility(hasExpand ? VISIBLE : INVISIBLE);
            selectedView.setVisibility(hasExpand ? GONE : VISIBLE);
        } else {
            // Outside edit mode the size is INVISIBLE rather than GONE, so it keeps its space, and
            // the open icon is shown and clickable.
            sizeView.setVisibility(INVISIBLE);
            openView.setVisibility(VISIBLE);
            openView.setClickable(true);
            arrowView.setVisibility(VISIBLE);
            selectedView.setVisibility(GONE);
        }

        // 展开时分割线留出左边距，收起时占满宽度
        if (lp != null) {
            if (open) {
                // Open groups inset the line by 16dp; collapsed groups run it full width.
                lp.leftMargin = CommonUtils.dip2px(AppContext.getAppContext(), 16.0F);
            } else {
                lp.leftMargin = 0;
            }
        }

        nameView.setText(bean.getBookName());
        sizeView.setText(getSizeText(bean));
    }

    private String getSizeText(AllBookDownloadInfo bean) {
        String key = getCacheKey(bean);
        String sizeText = sizeTextCache.get(key);
        // An empty cached string counts as missing and is recomputed; computeSizeText's result
        // always ends in "M", so it is never empty.
        if (TextUtils.isEmpty(sizeText)) {
            sizeText = computeSizeText(bean);
            sizeTextCache.put(key, sizeText);
        }
        return sizeText;
    }

    private String getCacheKey(AllBookDownloadInfo bean) {
        // Book id "b1", download type "x" and three children give "b1_x_3"; a null child list
        // counts as 0.
        String key = bean.getBookId() + "_" + bean.getDownloadType() + "_";
        if (bean.getChildBookDownloadInfoList() == null) {
            key += "0";
        } else {
            key += bean.getChildBookDownloadInfoList().size();
        }
        return key;
    }

    private String computeSizeText(AllBookDownloadInfo bean) {
        long size = 0L;
        if (bean != null) {
            // 计算大小
            List<AllBookDownloadInfo> infoList = bean.getChildBookDownloadInfoList();
            if (infoList == null || infoList.isEmpty()) {
                size = 0L;
            } else {
                // Sums the children's byte sizes as a long and converts once, so two children of
                // 1,048,576 bytes each give 2,097,152 bytes before conversion.
                for (AllBookDownloadInfo b : infoList) {
                    size += b.getFileTotalSize();
                }
            }
        }
        return BookTypeUtils.bytesToMegabytes(size) + "M";
    }

    public interface OnGroupClickListener {

        public void onGroupOpen(AllBookDownloadInfo item);

    }
}
