/*
 * Lays out background choices as a single-row grid and keeps the selection in the data items
 * themselves. setData hands the list to the adapter and sizes the grid so every item gets its own
 * column. A click on an unselected item goes to selectById, which rewrites each item's selected
 * flag by id, tells the listener and refreshes the adapter so every DigestShareBgItemView rebinds.
 * setData must run before selectById or any click, since both read the list.
 */
package com.norveza.service.share.digest.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.service.share.digest.common.DigestShareBgData;
import com.norveza.skin.utils.SkinUtils;

import java.util.List;

/**
 * 书摘分享出图背景选择View
 *
 */
public class DigestShareBgSelView extends RelativeLayout implements AdapterView.OnItemClickListener {

    private Context mContext;
    private GridView gridView;
    private DigestShareBgAdapter adapter;

    /**
     * Same list instance the adapter holds, so flag changes made in selectById show up on the next
     * adapter refresh.
     */
    private List<DigestShareBgData> dataList;

    private OnBgSelectedListener bgSelectedListener;

    public DigestShareBgSelView(Context context){
        super(context);
        init(context);
    }

    public DigestShareBgSelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DigestShareBgSelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_digest_share_bg_select, this);
        SkinUtils.setSkinBackgroundColor(context, this, R.color.c5_1);

        gridView = (GridView) findViewById(R.id.digest_share_bg_gridview);
        adapter = new DigestShareBgAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public void setOnBgSelectedChangeListener(OnBgSelectedListener listener){
        bgSelectedListener = listener;
    }

    /**
     * 设置相关数据
     *
     * @param dataList 书摘分享出图背景数据
     */
    public void setData(List<DigestShareBgData> dataList){
        this.dataList = dataList;
        adapter.setList(this.dataList);

        // The grid width is all columns plus the gaps between them plus side padding; for example
        // 4 items 60 wide with gap 10 and padding 15 on each side give 4*60 + 3*10 + 15 + 15 = 300
        // pixels.
        int itemNum = dataList.size();
        int itemWidth = (int) getResources().getDimension(R.dimen.digest_bg_sel_item_width);
        int spacing = (int) getResources().getDimension(R.dimen.digest_bg_sel_item_gap);
        int listLeft = (int) getResources().getDimension(R.dimen.digest_bg_sel_list_left);
        int listRight = (int) getResources().getDimension(R.dimen.digest_bg_sel_list_right);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                itemNum * itemWidth + (itemNum - 1) * spacing + listLeft + listRight,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(layoutParams);
        // One column per item puts every item in a single row, and NO_STRETCH keeps each column at
        // exactly itemWidth so the content matches the width computed above.
        gridView.setNumColumns(itemNum);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(spacing);
        gridView.setPadding(listLeft, 0, listRight, 0);
        gridView.setStretchMode(GridView.NO_STRETCH);
    }

    /**
     * 根据id设置选择对应的View
     *
     * @param id 对应的id
     */
    public void selectById(String id) {
        // Each item is marked selected only if its id matches; TextUtils.equals also treats two
        // null ids as equal, and when several items share the id every one of them is selected and
        // reported.
        for(DigestShareBgData bgData : dataList) {
            boolean equal = TextUtils.equals(bgData.getId(), id);
            bgData.setSelected(equal);

            // The listener runs inside the loop, before the adapter refresh, and is skipped when
            // none has been set.
            if(equal && bgSelectedListener != null){
                bgSelectedListener.onBgSelected(bgData);
            }
        }

        // Rebinding the visible cells is what moves the mark on screen; the flags alone do not
        // redraw anything.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DigestShareBgData digestShareBgData = adapter.getItem(position);
        // Clicking the item that is already selected does nothing, so neither the listener nor the
        // statistics event fires for it.
        if(!digestShareBgData.isSelected()) {
            selectById(digestShareBgData.getId());

            StatisticsAgent.onEvent("DigestShareActivity", "digest_img_c");
        }
    }

    /**
     * 适配器
     */
    private static final class DigestShareBgAdapter extends BaseListAdapter<DigestShareBgData> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DigestShareBgItemView item;
            // A fresh cell gets AbsListView.LayoutParams, the params type a GridView's children
            // use; a recycled cell is reused with its existing params.
            if (convertView == null) {
                item = new DigestShareBgItemView(parent.getContext());
                item.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                item = (DigestShareBgItemView) convertView;
            }
            DigestShareBgItemView itemView = item;

            // Binding runs on every call, recycled cells included, so thumbnail and mark always
            // follow the current position.
            itemView.setData(getItem(position));
            return item;
        }
    }


    /**
     * 背景选择监听
     */
    public interface OnBgSelectedListener{

        /**
         * 选择背景数据
         *
         * @param digestShareBgData 选中的背景数据
         */
        void onBgSelected(DigestShareBgData digestShareBgData);
    }
}
