package com.norveza.android.ui.viewpager;

/** A tab of a {@link PagerTabHost}: its title, and whether it shows a dot (something new). */
public class PagerTabItem {

    private String title;

    private boolean showDot;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }
}
