/*
 * Each instance holds one attribute's name, resource id and resource type name. apply picks a
 * setter from the name, the view's class and whether the type is color, reading the value through
 * SkinDrawables.
 */
package com.norveza.skin.attr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.skin.resource.SkinDrawables;

/**
 * One skinnable attribute of a view (background, textColor or src) and the resource it refers to;
 * {@link #apply} sets it again from the skin in use.
 */
public class SkinAttribute {

    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";
    public static final String SRC = "src";

    private final String mName;
    private final int mResId;
    private final String mTypeName;

    public SkinAttribute(String name, int resId, String typeName) {
        mName = name;
        mResId = resId;
        mTypeName = typeName;
    }

    /**
     * Names outside these three are never recorded as skinnable.
     */
    public static boolean isSupported(String name) {
        return BACKGROUND.equals(name) || TEXT_COLOR.equals(name) || SRC.equals(name);
    }

    public void apply(View view) {
        // A background may take a colour or a drawable, but textColor is set only for a colour
        // resource on a TextView, and src only for a non-colour resource on an ImageView; any
        // other combination leaves the view unchanged.
        boolean color = "color".equals(mTypeName);
        if (BACKGROUND.equals(mName)) {
            if (color) {
                view.setBackgroundColor(SkinDrawables.getColor(mResId));
            } else {
                view.setBackground(SkinDrawables.getDrawable(mResId));
            }
        } else if (TEXT_COLOR.equals(mName) && view instanceof TextView && color) {
            ((TextView) view).setTextColor(SkinDrawables.getColorStateList(mResId));
        } else if (SRC.equals(mName) && view instanceof ImageView && !color) {
            ((ImageView) view).setImageDrawable(SkinDrawables.getDrawable(mResId));
        }
    }
}
