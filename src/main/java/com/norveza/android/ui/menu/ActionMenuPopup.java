/*
 * Collects ActionMenuItems built from resource ids with the anchor's context. show builds a fresh
 * white column of rows on each call and opens it in a focusable PopupWindow, placed at the gravity
 * and offsets from setShowPosition. A row tap dismisses the popup first and then hands the item to
 * the listener. isShowing and dismiss also work before show has ever run.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that drops from a view of the action bar: a column of items (icon and title); a tap
 * closes it and hands the item to the listener.
 */
public class ActionMenuPopup {

    private View mAnchorView;
    private final List<ActionMenuItem> mItems = new ArrayList<ActionMenuItem>();
    private ActionMenuItem.OnMenuItemClickListener mListener;
    private PopupWindow mPopup;
    /**
     * By default the menu sits at the window's top-right corner with offsets 0 and 0.
     */
    private int mGravity = Gravity.TOP | Gravity.RIGHT;
    private int mX;
    private int mY;

    public ActionMenuPopup(View anchorView) {
        mAnchorView = anchorView;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public void addMenuItem(int itemId, int titleResId, int iconResId) {
        // Takes the title before the icon, while this ActionMenuItem constructor takes the icon
        // first. A titleResId of 0 gives no title. An anchor must already be set, since its
        // context is used here.
        mItems.add(new ActionMenuItem(mAnchorView.getContext(), itemId, iconResId, titleResId));
    }

    public void clearMenuItems() {
        mItems.clear();
    }

    public void setOnMenuItemClickListener(ActionMenuItem.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    /** Where show puts the menu in the anchor's window. */
    public void setShowPosition(int gravity, int x, int y) {
        mGravity = gravity;
        mX = x;
        mY = y;
    }

    public void show() {
        Context context = mAnchorView.getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final ActionMenuItem item : mItems) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.DKGRAY);
            // getIcon loads the drawable from the item's resource id. When it returns null, the
            // row shows no icon.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            // The right padding is doubled: 12 dp at density 2 gives 24 px on three sides and 48
            // px on the right.
            row.setPadding(padding, padding, padding * 2, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onMenuItemClick(item);
                    }
                }
            });
            column.addView(row);
        }
        // The last argument, true, makes the window focusable, so it takes touches and keys while
        // open.
        mPopup = new PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside close the menu.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.showAtLocation(mAnchorView, mGravity, mX, mY);
    }

    public boolean isShowing() {
        // mPopup stays null until the first show.
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }
}
