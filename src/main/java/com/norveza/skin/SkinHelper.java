/*
 * Each method builds new drawables from the skin colour resources of the given context at call
 * time and sets them on the widget, so calling it again after a skin change picks up the colours
 * then in force.
 */
package com.norveza.skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.ListView;

import com.norveza.controller.main.R;

/**
 * Skin colours for common widgets: buttons, list dividers and list selectors.
 */
public class SkinHelper {

    public static void applyButtonSkin(Context context, Button button) {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must come before the empty state set, because a StateListDrawable uses
        // the first entry that matches, and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getColor(R.color.skin_button_pressed)));
        background.addState(new int[]{}, new ColorDrawable(context.getColor(R.color.skin_button_normal)));
        button.setBackground(background);
        button.setTextColor(context.getColor(R.color.skin_button_text));
    }

    public static void setListViewDivider(Context context, ListView listView) {
        // Read first because setDivider replaces the height with the drawable's intrinsic height,
        // which a ColorDrawable does not have.
        int dividerHeight = listView.getDividerHeight();
        listView.setDivider(new ColorDrawable(context.getColor(R.color.skin_list_divider)));
        listView.setDividerHeight(dividerHeight);
    }

    public static void setListViewSelector(Context context, ListView listView) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getColor(R.color.skin_list_pressed)));
        // Colour 0 is fully transparent, so rows that are not pressed show no selector.
        selector.addState(new int[]{}, new ColorDrawable(0));
        listView.setSelector(selector);
    }
}
