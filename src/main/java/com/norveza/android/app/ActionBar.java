/*
 * Builds every child view in code in the constructor: a background image and a cover layer under
 * the rest, a left group, the right menu bar, a centred title, a centre container between the side
 * groups, and a bottom line. Menu items live in mItems. refreshMenu rebuilds the bar's buttons
 * from that list and toggleMenu builds the popup from it, so item changes show only after
 * refreshMenu. AlphaScrollHandler sets the alpha of the current background drawable from the
 * scroll position. Colour and background changes call its refresh, so each new drawable gets the
 * same alpha.
 */
package com.norveza.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.ui.menu.listener.OnMenuStateChangeListener;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' title bar: a back button, a left title and a second left view, a centred title or
 * a view of the caller's, the menu items (those shown on the bar, the rest behind a "more"
 * button), a bottom line, and a background that a colour, an image or the scroll position sets.
 * The host screen hears the back button and the menu items through
 * {@link #setOnBackClickListener} and {@link #setOnMenuItemClickListener}.
 */
public class ActionBar extends RelativeLayout {

    private final ImageView mBackgroundImage;
    private final View mCover;
    private final TextView mBack;
    private final TextView mLeftTitle;
    private final ImageView mLeftSecondView;
    private final TextView mTitle;
    private final LinearLayout mCenter;
    private final LinearLayout mMenuBar;
    private final ImageView mRightMenuImage;
    private final TextView mMore;
    private final View mBottomLine;
    /**
     * The order here is the order on the bar and in the popup; addMenuItem places each item by its
     * index.
     */
    private final List<ActionMenuItem> mItems = new ArrayList<ActionMenuItem>();
    private final AlphaScrollHandler mAlphaScrollHandler = new AlphaScrollHandler();
    /**
     * Restored by resetBackground; mBackgroundColor is the last colour set, which clearBackground
     * reuses after an image.
     */
    private final int mDefaultBackgroundColor;
    private int mBackgroundColor;
    /**
     * The cover shows only while this is on and a background image is visible.
     */
    private boolean mEditState;
    /**
     * Non-null only while the overflow popup is open; its dismiss listener sets it back to null.
     */
    private PopupMenu mPopupMenu;
    private OnClickListener mBackClickListener;
    private ActionMenuItem.OnMenuItemClickListener mMenuItemClickListener;
    private OnMenuStateChangeListener mMenuStateChangeListener;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultBackgroundColor = getResources().getColor(R.color.actionbar_bg);
        mBackgroundColor = mDefaultBackgroundColor;
        setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_height));
        int textColor = getResources().getColor(R.color.actionbar_text);

        // The image and cover are added before all other children, so they are drawn beneath them.
        mBackgroundImage = new ImageView(context);
        mBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackgroundImage.setVisibility(GONE);
        addView(mBackgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCover = new View(context);
        mCover.setVisibility(GONE);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout left = new LinearLayout(context);
        // The id lets the centre container's RIGHT_OF rule refer to this group.
        left.setId(View.generateViewId());
        left.setGravity(Gravity.CENTER_VERTICAL);
        mBack = newText(context, textColor);
        mBack.setText(R.string.actionbar_back);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, back goes to the hosting activity's onBackPressed; with
                // any other kind of context, the tap does nothing.
                if (mBackClickListener != null) {
                    mBackClickListener.onClick(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        left.addView(mBack);
        mLeftTitle = newText(context, textColor);
        left.addView(mLeftTitle);
        mLeftSecondView = new ImageView(context);
        mLeftSecondView.setVisibility(GONE);
        left.addView(mLeftSecondView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(left, leftParams);

        mMenuBar = new LinearLayout(context);
        mMenuBar.setId(View.generateViewId());
        mMenuBar.setGravity(Gravity.CENTER_VERTICAL);
        mRightMenuImage = new ImageView(context);
        mRightMenuImage.setVisibility(GONE);
        mMenuBar.addView(mRightMenuImage);
        // mMore is not added here; refreshMenu adds it to the menu bar the first time it runs.
        mMore = newText(context, textColor);
        mMore.setText(R.string.actionbar_more);
        mMore.setVisibility(GONE);
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mMenuBar, menuParams);

        mTitle = newText(context, textColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred in the whole bar, not between the side groups. It is added after
        // them, so it is drawn above them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);

        mCenter = new LinearLayout(context);
        mCenter.setGravity(Gravity.CENTER_VERTICAL);
        mCenter.setVisibility(GONE);
        LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container fills only the space between the left group and the menu bar. It stays
        // hidden until setContentCenterVisible(true).
        centerParams.addRule(RIGHT_OF, left.getId());
        centerParams.addRule(LEFT_OF, mMenuBar.getId());
        addView(mCenter, centerParams);

        mBottomLine = new View(context);
        mBottomLine.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_line)));
        // A height of 1 pixel, whatever the density, pinned to the bottom edge.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomLine, lineParams);
    }

    /** Unless its parent fixes it, the bar is its minimum height below its top padding. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, with a 120 px minimum and 60 px top padding, a WRAP_CONTENT or
            // unspecified height becomes exactly 180 px. A height the parent fixes is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight() + getPaddingTop(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static TextView newText(Context context, int color) {
        TextView text = new TextView(context);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        // 8 dp on each side; at density 3 that is 24 px, and the cast drops any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, 0, pad, 0);
        return text;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mBackClickListener = listener;
    }

    public void setOnMenuItemClickListener(ActionMenuItem.OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mMenuStateChangeListener = listener;
    }

    // ---- title and left side ----

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setTitleAlpha(float alpha) {
        mTitle.setAlpha(alpha);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /** Shows the title again, as it is, after a caller hid or faded it. */
    public void updateTitleBar() {
        mTitle.setVisibility(VISIBLE);
        mTitle.setAlpha(1f);
    }

    public void setLeftTitle(String title) {
        mLeftTitle.setText(title);
        // A null or empty title hides the view, so its padding takes no space.
        mLeftTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void setBackImageViewVisible(boolean visible) {
        mBack.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showBackIcon() {
        setBackImageViewVisible(true);
    }

    /**
     * Takes any View visibility constant, where setBackImageViewVisible chooses only between
     * VISIBLE and GONE.
     */
    public void setLeftBackArrowVisibility(int visibility) {
        mBack.setVisibility(visibility);
    }

    public void setLeftSecondViewVisibility(int visibility) {
        mLeftSecondView.setVisibility(visibility);
    }

    public boolean isLeftSecondViewVisible() {
        return mLeftSecondView.getVisibility() == VISIBLE;
    }

    public void setLeftSecondViewOnClickListener(OnClickListener listener) {
        mLeftSecondView.setOnClickListener(listener);
    }

    /** Puts a view of the caller's in the middle of the bar, in place of the title. */
    public void setCenterView(View view, ViewGroup.LayoutParams params) {
        // Any earlier centre view is always removed, so null leaves the centre empty; without
        // params the view fills the width and wraps its height.
        mCenter.removeAllViews();
        if (view != null) {
            mCenter.addView(view, params != null ? params
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setContentCenterVisible(boolean visible) {
        // The centre container and the title are shown one at a time, never together.
        mCenter.setVisibility(visible ? VISIBLE : GONE);
        mTitle.setVisibility(visible ? GONE : VISIBLE);
    }

    // ---- background ----

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        setBackgroundDrawable(new ColorDrawable(color));
        // The new drawable starts opaque; refresh gives it the current scroll alpha again.
        mAlphaScrollHandler.refresh();
    }

    /** An image for the background, as base64 data (a "data:" URL or the bare data). */
    public void setBackgroundImage(String imageData) {
        Bitmap bitmap = null;
        if (imageData != null && imageData.length() > 0) {
            try {
                // Everything after the first comma is decoded, so both a "data:…;base64," URL and
                // bare data work. With no comma, indexOf gives -1 and substring(0) keeps the whole
                // string.
                byte[] bytes = Base64.decode(imageData.substring(imageData.indexOf(',') + 1), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
        }
        // On empty or undecodable input, any earlier image and background stay as they were.
        if (bitmap != null) {
            mBackgroundImage.setImageBitmap(bitmap);
            mBackgroundImage.setVisibility(VISIBLE);
            // The colour drawable is replaced, but mBackgroundColor keeps the colour for
            // clearBackground.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A failed decode also hides the cover, even while an earlier image is still shown.
        mCover.setVisibility(mEditState && bitmap != null ? VISIBLE : GONE);
    }

    /** The colour laid over the background image while {@link #setEditeState} is on. */
    public void setCoverColor(int color) {
        mCover.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setEditeState(boolean editState) {
        mEditState = editState;
        // Both conditions are needed: edit state on and an image currently visible.
        mCover.setVisibility(editState && mBackgroundImage.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    /** Drops the background image and cover, keeping the current colour. */
    public void clearBackground() {
        mBackgroundImage.setImageDrawable(null);
        mBackgroundImage.setVisibility(GONE);
        mCover.setVisibility(GONE);
        // Clearing also ends the edit state, so a later image shows without a cover until
        // setEditeState(true).
        mEditState = false;
        setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        // Gives the fresh colour drawable the current scroll alpha.
        mAlphaScrollHandler.refresh();
    }

    /** Back to the default colour, without image. */
    public void resetBackground() {
        mBackgroundColor = mDefaultBackgroundColor;
        clearBackground();
    }

    public View getBottomLine() {
        return mBottomLine;
    }

    public void setBottomLineVisibility(int visibility) {
        mBottomLine.setVisibility(visibility);
    }

    public AlphaScrollHandler getAlphaScrollHandler() {
        return mAlphaScrollHandler;
    }

    public void refreshAlpha() {
        mAlphaScrollHandler.refresh();
    }

    public void onScrolled(int scrollY) {
        mAlphaScrollHandler.onScrollY(scrollY);
    }

    public void updateScrollY(int scrollY) {
        onScrolled(scrollY);
    }

    /** Height of the system status bar, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, which gives a height of
        // 0 here.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    // ---- menu ----

    public void addMenuItem(ActionMenuItem item) {
        int at = mItems.size();
        // For example, with three items, an index of 1 inserts at position 1 and moves the others
        // down. An index of -1, 3 or 5 appends at position 3.
        if (item.getIndex() >= 0 && item.getIndex() < at) {
            at = item.getIndex();
        }
        mItems.add(at, item);
        refreshMenu();
    }

    public void updateMenuItem(ActionMenuItem item) {
        // Rebuilds the whole bar from mItems, so changes already made to any item object show.
        refreshMenu();
    }

    public ActionMenuItem findMenuItem(int itemId) {
        int index = indexOfItem(itemId);
        // The first item with that id wins; no match gives null.
        return index < 0 ? null : mItems.get(index);
    }

    public int indexOfItem(int itemId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    public List<ActionMenuItem> getAllMenu() {
        // The list itself, not a copy; changes to it show only after refreshMenu.
        return mItems;
    }

    public void clearMenu() {
        mItems.clear();
        refreshMenu();
    }

    /** Lays the items out again: those shown on the bar as buttons, the others in the menu. */
    public void refreshMenu() {
        // Walks backwards so each removal shifts only children already visited. The right image
        // and "more" stay.
        for (int i = mMenuBar.getChildCount() - 1; i >= 0; i--) {
            View child = mMenuBar.getChildAt(i);
            if (child != mRightMenuImage && child != mMore) {
                mMenuBar.removeViewAt(i);
            }
        }
        // "More" is appended once and stays last. Each item view is then inserted just before it,
        // so buttons follow mItems order after the right image.
        if (mMore.getParent() == null) {
            mMenuBar.addView(mMore);
        }
        boolean overflow = false;
        for (final ActionMenuItem item : mItems) {
            // Hidden items go neither on the bar nor in the popup.
            if (!item.isVisible()) {
                continue;
            }
            if (!item.isShowAsAction()) {
                // One overflow item is enough to show the "more" button below.
                overflow = true;
                continue;
            }
            View view = item.getCustomView();
            if (view == null) {
                // An icon with no title gives an image-only button; every other case gets a text
                // button.
                if (item.getIcon() != null && (item.getTitle() == null || item.getTitle().length() == 0)) {
                    ImageView image = new ImageView(getContext());
                    image.setImageDrawable(item.getIcon());
                    view = image;
                } else {
                    // An item with a title shows it, beside its icon where it has one.
                    TextView text = newText(getContext(), mTitle.getCurrentTextColor());
                    text.setText(item.getTitle());
                    text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                    // Half the horizontal padding; at density 3, 24 / 2 = 12 px between icon and
                    // text.
                    text.setCompoundDrawablePadding(text.getPaddingLeft() / 2);
                    view = text;
                }
                // Only buttons built here get this listener; a custom view's clicks stay the
                // caller's own.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            } else if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // This greys the button; onItemClick also checks isEnabled at click time, so a later
            // disable blocks clicks even before a refresh.
            view.setEnabled(item.isEnabled());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mMenuBar.addView(view, mMenuBar.indexOfChild(mMore), params);
        }
        // Set on every refresh, so "more" disappears once no visible item overflows.
        mMore.setVisibility(overflow ? VISIBLE : GONE);
    }

    private void onItemClick(ActionMenuItem item) {
        // Disabled items, and any click while no listener is set, do nothing.
        if (item.isEnabled() && mMenuItemClickListener != null) {
            mMenuItemClickListener.onMenuItemClick(item);
        }
    }

    /** Opens the menu of the items not shown on the bar, or closes it when open. */
    public void toggleMenu() {
        if (mPopupMenu != null) {
            // The popup's dismiss listener clears mPopupMenu, so a second call closes and a third
            // opens.
            mPopupMenu.dismiss();
            return;
        }
        // Anchored to "more" when it shows, otherwise to the whole menu bar; the popup is empty if
        // no visible item overflows.
        PopupMenu popup = new PopupMenu(getContext(), mMore.getVisibility() == VISIBLE ? mMore : mMenuBar);
        Menu menu = popup.getMenu();
        for (ActionMenuItem item : mItems) {
            if (item.isVisible() && !item.isShowAsAction()) {
                // The item id becomes the menu id, so a click maps back through findMenuItem; with
                // duplicate ids the first item is used.
                menu.add(Menu.NONE, item.getItemId(), Menu.NONE, item.getTitle()).setEnabled(item.isEnabled());
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ActionMenuItem item = findMenuItem(menuItem.getItemId());
                if (item != null) {
                    onItemClick(item);
                }
                // Returning true marks every popup click as handled.
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenu = null;
                if (mMenuStateChangeListener != null) {
                    mMenuStateChangeListener.onMenuDismiss();
                }
            }
        });
        // Stored before show so that a toggle during showing closes this popup.
        mPopupMenu = popup;
        popup.show();
        if (mMenuStateChangeListener != null) {
            mMenuStateChangeListener.onMenuShow();
        }
    }

    public void setRightMenuVisibility(int visibility) {
        mMenuBar.setVisibility(visibility);
    }

    /** An image button at the right end, tinted by a colour state list. */
    public void setRightMenuImage(int drawableResId, int colorStateListResId) {
        // mutate keeps the tint off other drawables loaded from the same resource.
        Drawable drawable = getResources().getDrawable(drawableResId).mutate();
        drawable.setTintList(getResources().getColorStateList(colorStateListResId));
        mRightMenuImage.setImageDrawable(drawable);
        mRightMenuImage.setVisibility(VISIBLE);
    }

    public ImageView getRightMenuItemImageView() {
        return mRightMenuImage;
    }

    /**
     * Fades the bar in as the page scrolls: while active, the background (and, when asked, the
     * title and the bottom line) goes from clear at the top to opaque at the scroll start.
     */
    public class AlphaScrollHandler {
        /**
         * Off means the bar is fully opaque whatever the scroll.
         */
        private boolean mActive;
        private boolean mAlphaTitle;
        private boolean mDividerVisible = true;
        /**
         * Scroll distance at which the bar becomes opaque; 0 or less uses the bar's height
         * instead.
         */
        private int mScrollStart;
        private int mScrollY;

        /**
         * Setters return this for chaining. setScrollStart and setAlphaTitle do not refresh, so
         * they take effect on the next refresh or scroll.
         */
        public AlphaScrollHandler setActive(boolean active) {
            mActive = active;
            refresh();
            return this;
        }

        public AlphaScrollHandler setAlphaEnabled(boolean enabled) {
            return setActive(enabled);
        }

        public AlphaScrollHandler setScrollStart(int scrollStart) {
            mScrollStart = scrollStart;
            return this;
        }

        public AlphaScrollHandler setAlphaTitle(boolean alphaTitle) {
            mAlphaTitle = alphaTitle;
            return this;
        }

        public AlphaScrollHandler setDividerVisible(boolean visible) {
            mDividerVisible = visible;
            // The line's visibility changes at once; the flag also decides whether apply fades the
            // line.
            mBottomLine.setVisibility(visible ? VISIBLE : GONE);
            return this;
        }

        public void onScrollY(int scrollY) {
            mScrollY = scrollY;
            refresh();
        }

        public void onScrollAlpha(int scrollY) {
            onScrollY(scrollY);
        }

        public void updateScrollY(int scrollY) {
            onScrollY(scrollY);
        }

        /** Opaque again, whatever the scroll position. */
        public void resetAlpha() {
            mScrollY = 0;
            // mActive is left as it is, so if fading is active the next scroll event fades the bar
            // again.
            apply(255);
        }

        public void refresh() {
            if (!mActive) {
                apply(255);
                return;
            }
            // For example, with a range of 300, scrollY 150 gives 150 × 255 / 300 = 127. Scrolling
            // to 400 gives 340, clamped to 255, and a negative scroll clamps to 0.
            int range = mScrollStart > 0 ? mScrollStart : Math.max(getHeight(), 1);
            apply(Math.max(0, Math.min(255, mScrollY * 255 / range)));
        }

        private void apply(int alpha) {
            Drawable background = getBackground();
            if (background != null) {
                // mutate keeps the alpha change off state this drawable shares with others from
                // the same source.
                background.mutate().setAlpha(alpha);
            }
            if (mAlphaTitle) {
                // For example, alpha 127 gives a title alpha of about 0.5. With mAlphaTitle off,
                // the title's alpha is left as it is.
                mTitle.setAlpha(alpha / 255f);
            }
            // The line fades only while the divider is set visible; otherwise its alpha is left
            // unchanged.
            if (mBottomLine.getBackground() != null && mDividerVisible) {
                mBottomLine.getBackground().mutate().setAlpha(alpha);
            }
        }
    }
}
