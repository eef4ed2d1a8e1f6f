/*
 * Holds the state of one action button: a fixed id, label and icon set once in the constructor,
 * plus a checked flag, a count and a text color that callers change later and that BookActionView
 * reads each time it refreshes.
 */
package com.norveza.writer.read;

import android.content.res.ColorStateList;

/**
 * 赞、收藏、举报等动作的数据模型。
 */
public class ActionItem {
    /**
     * Id codes 100 to 104 tell the actions apart; the constructor accepts any int, so an item's id
     * need not be one of them.
     */
    public static final int ACTION_ID_PRAISE = 100;

    public static final int ACTION_ID_DISPRAISE = 101;

    public static final int ACTION_ID_COLLECT = 102;

    public static final int ACTION_ID_REWARD = 103;

    public static final int ACTION_ID_HELP = 104;

    private int mId;
    private int mIcon;
    private String mText;
    private boolean checked;
    /**
     * Count shown after the label only when it is above zero; it stays 0 until setNum is called.
     */
    private int num;
    private ColorStateList textColor;

    /**
     *
     * @param id 每个数据结构的id
     * @param text 每个数据结构的text
     * @param iconId  图标资源id
     */
    public ActionItem(int id, String text, int iconId) {
        this.mId = id;
        this.mText = text;
        this.mIcon = iconId;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

}
