package com.norveza.service.share.digest.common;

import android.graphics.drawable.Drawable;

/**
 * One background of the quote card: its id (such as "A1"), the thumbnail the picker shows and
 * whether it is the one picked.
 */
public class DigestShareBgData {

    private final String id;
    private final Drawable thumbDrawable;
    private boolean selected;

    public DigestShareBgData(String id, Drawable thumbDrawable) {
        this.id = id;
        this.thumbDrawable = thumbDrawable;
    }

    public String getId() {
        return id;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
