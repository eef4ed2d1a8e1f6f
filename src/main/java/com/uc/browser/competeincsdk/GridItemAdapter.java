/*
 * Supplies the activity's grid with views built from the activity's gridItems list. It reads that
 * list live on each call, so the count and the contents always match whatever the list holds at
 * that moment.
 */
package com.uc.browser.competeincsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.browser.competeincsdk.util.AppPrefs;

class GridItemAdapter extends BaseAdapter {
    final BaiduActivity activity;
    private Context context;

    public GridItemAdapter(BaiduActivity baiduAct, Context context) {
        this.activity = baiduAct;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.activity.gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so IDs are not stable if gridItems is reordered.
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListEntry listEntry = this.activity.gridItems.get(position);
        // A new row is built on every call, and the recycled view the caller passes in is not
        // reused.
        LinearLayout row = new LinearLayout(this.context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // A null entry still produces a row, just an empty one with no text.
        if (listEntry != null) {
            TextView tv = new TextView(this.context);
            tv.setText(listEntry.getTitle());
            tv.setTextColor(this.activity.getResources().getColor(com.uc.browser.competeincsdk.R.color.tv_baidu));
            // getDimension() returns pixels while setTextSize(float) expects sp, so the value is
            // converted through AppPrefs.pxToSp.
            tv.setTextSize(AppPrefs.pxToSp(this.activity, this.activity.getResources().getDimension(com.uc.browser.competeincsdk.R.dimen.baidu_gridview_text_size)));
            // A width of 0 with weight 1.0 makes the text view take the row's full width. The
            // height comes from the dimension resource.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) this.activity.getResources().getDimension(com.uc.browser.competeincsdk.R.dimen.baidu_gridview_text_hight), 1.0f);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(com.uc.browser.competeincsdk.R.drawable.bg_gridview_item);
            row.addView(tv, params);
        }
        return row;
    }
}
