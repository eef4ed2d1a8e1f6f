package com.norveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A content view with a second view under it that can be shown or collapsed; subclasses hear of
 * each change through onCollapseStateChanged.
 */
public class CollapsiblePanel extends LinearLayout {

    private View contentView;
    private View collapsibleView;
    private boolean showCollapsedView = true;

    public CollapsiblePanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CollapsiblePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CollapsiblePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
    }

    public void setCollapsibleView(View view) {
        if (collapsibleView != null) {
            removeView(collapsibleView);
        }
        collapsibleView = view;
        addView(view);
        refreshCollapsibleView();
    }

    /** Whether the second view shows until it is toggled. */
    public void setCollapsibleViewDefaultVisible(boolean visible) {
        showCollapsedView = visible;
        refreshCollapsibleView();
    }

    public void toggleCollapsibleView() {
        showCollapsedView = !showCollapsedView;
        refreshCollapsibleView();
    }

    /** Applies the current state to the second view again. */
    public void refreshCollapsibleView() {
        if (collapsibleView != null) {
            collapsibleView.setVisibility(showCollapsedView ? VISIBLE : GONE);
        }
        onCollapseStateChanged(showCollapsedView);
    }

    protected void onCollapseStateChanged(boolean showCollapsedView) {
    }
}
