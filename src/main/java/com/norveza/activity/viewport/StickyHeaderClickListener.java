package com.norveza.activity.viewport;

import android.view.View;

/**
 * A tap on the sticky group header of a {@link MyExpandableListView} folds that group and
 * scrolls back to it.
 */
class StickyHeaderClickListener implements View.OnClickListener {
    private final MyExpandableListView listView;

    StickyHeaderClickListener(MyExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        int group = listView.currentGroup;
        if (group >= 0) {
            listView.collapseGroup(group);
            listView.setSelectedGroup(group);
        }
    }
}
