/*
 * Gives the search suggestion list expand and collapse calls whose "animated" forms act at once.
 * The adapter base class has final overrides that send the framework's child queries to the two
 * getReal methods, so a subclass implements only those.
 */
package com.norveza.search2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The suggestion list: an ExpandableListView whose adapter supplies its children through
 * getRealChildView/getRealChildrenCount. Groups open and close at once, without animation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        // Returns expandGroup's flag, which is false when the group was already expanded.
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        // Returns collapseGroup's flag, which is false when the group was already collapsed.
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /** Groups never animate here. */
        public boolean isGroupAnimating(int groupPosition) {
            return false;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
