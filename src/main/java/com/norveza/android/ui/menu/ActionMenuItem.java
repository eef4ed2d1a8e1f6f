package com.norveza.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An item of the action bar's menu: an id, a title, an icon or a view of its own, and whether it
 * shows on the bar or in the overflow menu.
 */
public class ActionMenuItem {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(ActionMenuItem item);
    }

    private final Context mContext;

    private final int mItemId;

    private CharSequence mTitle;

    private int mIconResId;

    private int mNormalIconResId;

    private int mDisabledIconResId;

    private Drawable mIcon;

    private View mCustomView;

    private boolean mEnabled = true;

    private boolean mVisible = true;

    private boolean mShowAsAction;

    private boolean mAlwaysShow;

    private int mIndex = -1;

    private int mWidth;

    private String mJumpUrl;

    public ActionMenuItem(Context context, int itemId, CharSequence title) {
        mContext = context;
        mItemId = itemId;
        mTitle = title;
    }

    public ActionMenuItem(Context context, int itemId, CharSequence title, int iconResId) {
        this(context, itemId, title);
        mIconResId = iconResId;
    }

    public ActionMenuItem(Context context, int itemId, CharSequence title, Drawable icon) {
        this(context, itemId, title);
        mIcon = icon;
    }

    /** An item with an icon, and a title by resource id (0 for none). */
    public ActionMenuItem(Context context, int itemId, int iconResId, int titleResId) {
        this(context, itemId, titleResId == 0 ? null : context.getText(titleResId), iconResId);
    }

    /** An item drawn by a view of its own, always on the bar. */
    public ActionMenuItem(Context context, int itemId, View customView) {
        this(context, itemId, (CharSequence) null);
        mCustomView = customView;
        mShowAsAction = true;
    }

    public int getItemId() {
        return mItemId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    /** The icon set as a drawable, else the one set by resource id; null when none. */
    public Drawable getIcon() {
        if (mIcon == null && mIconResId != 0) {
            mIcon = mContext.getResources().getDrawable(mIconResId, mContext.getTheme());
        }
        return mIcon;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
        mIcon = null;
        mDisabledIconResId = 0;
    }

    /** The icon by resource id, with a second one for the disabled state (0 for none). */
    public void setIconResource(int iconResId, int disabledIconResId) {
        setIconResId(mEnabled || disabledIconResId == 0 ? iconResId : disabledIconResId);
        mNormalIconResId = iconResId;
        mDisabledIconResId = disabledIconResId;
    }

    /** Width of the item on the bar in pixels; 0 wraps its content. */
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mDisabledIconResId != 0) {
            mIconResId = enabled ? mNormalIconResId : mDisabledIconResId;
            mIcon = null;
        }
        if (mCustomView != null) {
            mCustomView.setEnabled(enabled);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /** Shown on the bar rather than in the overflow menu. */
    public boolean isShowAsAction() {
        return mShowAsAction || mAlwaysShow;
    }

    public void setShowAsAction(boolean showAsAction) {
        mShowAsAction = showAsAction;
    }

    public void setShowOnBar(boolean showOnBar) {
        setShowAsAction(showOnBar);
    }

    public void setAlwaysShow(boolean alwaysShow) {
        mAlwaysShow = alwaysShow;
    }

    /** Position among the bar's items; -1 puts it after the others. */
    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }
}
