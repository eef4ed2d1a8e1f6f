/*
 * Shows a selectable list of labels for editing a work's categories and keeps one running count of
 * checked labels across all types. A tap toggles a label, updates checkedCount, applies the limits
 * (one type -1 label, and at most three checked by the shared count) and reports to the
 * LabelListener. LabelCheckState entries given through applyCheckStates set checked flags; each is
 * removed the next time getView binds its position. The listener is called without null checks, so
 * setListener must come before rows are bound or tapped.
 */
package com.norveza.writer.label.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.writer.label.LabelCheckState;
import com.norveza.writer.label.LabelItem;
import com.norveza.writer.label.LabelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑分类标签适配器
 */
public class LabelEditAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<LabelItem> items = new ArrayList<LabelItem>();

    /***
     * 选中标签列表
     */
    private List<LabelCheckState> checkStates;

    private LabelListener listener;

    private int checkedCount = 0;

    public LabelEditAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<LabelItem> items) {
        this.items = items;
    }

    public void setListener(LabelListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelEditViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_writer_item_label, null);
            viewHolder = new LabelEditViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelEditViewHolder) convertView.getTag();
        }

        viewHolder.labelView.setText(items.get(position).getTagName());
        // Binding a row consumes a pending state for its position, so each state fires
        // onLabelsChanged once, on its first bind.
        removeCheckState(position);
        bindClickListener(viewHolder, position);

        viewHolder.labelView.setSelected(items.get(position).isChecked());//根据是否选中呈现状态

        return convertView;
    }

    public void removeCheckState(int position) {

        if (checkStates == null || checkStates.isEmpty()) {
            return;
        }

        int fromIndex = -1;
        int checkSize = checkStates.size();
        for (int i = 0; i < checkSize; i++) {
            if (checkStates.get(i).getPosition() == position) {
                listener.onLabelsChanged();
                fromIndex = i;
                break;
            }
        }

        if (fromIndex != -1) {
            checkStates.remove(fromIndex);
        }

    }

    /**
     * Changing a type -1 label first clears the checked flag of every item, of any type, before
     * setting the target.
     */
    private void setItemChecked(int position, boolean check) {
        LabelItem item = items.get(position);
        if (item.getType() == -1) {
            for (int i = 0; i < items.size(); i++) {
                LabelItem labelItem = items.get(i);
                if (labelItem.isChecked()) {
                    labelItem.setChecked(false);
                }
            }
        }
        item.setChecked(check);
    }

    /**
     * Null or empty input leaves the stored states and the count untouched. States are applied in
     * list order through setItemChecked, so a later type -1 state clears what earlier ones
     * checked. Passing true recounts checkedCount from the items; otherwise the caller keeps it in
     * step with setCheckedCount.
     */
    public void applyCheckStates(List<LabelCheckState> list, boolean updateCheckCount) {
        if (list == null || list.isEmpty()) {
            return;
        }

        checkStates = list;

        int items_size = items.size();
        for (LabelCheckState state : list) {
            for (int i = 0; i < items_size; i++) {
                if (state.getPosition() == i) {
                    //根据回传选中状态位置，修改指定位置状态
                    setItemChecked(i, state.isChecked());
                }
            }
        }
        if (updateCheckCount) {
            checkedCount = 0;
            for (LabelItem item : items) {
                if (item.isChecked()) {
                    checkedCount++;
                }
            }
        }
    }

    public void setCheckedCount(int count) {
        checkedCount = count;
    }

    private void bindClickListener(final LabelEditViewHolder viewHolder, final int position) {
        viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position was captured at bind time and the list may have been replaced
                // since, so taps outside the list are ignored.
                if (position >= items.size() || position < 0) {
                    return;
                }

                LabelItem item = items.get(position);
                //改变由用户操作所导致的选中状态
                item.setChecked(!item.isChecked());

                boolean isChecked = item.isChecked();
                int currentType = item.getType();
                int currentCode = item.getTagCode();

                //计算当前所有选中的总数
                if (isChecked) {
                    checkedCount++;
                } else {
                    checkedCount--;
                }

                //对多个性向进行限制
                if (currentType == -1) {
                    // A second type -1 check steps the counter back and logs an event. The tap
                    // still goes through, and setItemChecked below unchecks every other item.
                    if (checkedCount > 1) {
                        checkedCount--;
                        //性向有多个只能选择一个
                        StatisticsAgent.onEvent("WriterEditActivity", "wr_l_s16");
                    }
                    //特殊属性标签选择时，列表展示需要重新排列值显示当前选中
                    if (isSpecialCode(currentCode) && isChecked) {
                        listener.onLabelChecked(true, isSpecialChecked(currentCode, isChecked), position, isChecked, -1);
                    } else {
                        listener.onLabelChecked(false, isSpecialChecked(currentCode, isChecked), position, isChecked, -1);
                    }

                    setItemChecked(position, isChecked);
                } else {

                    //对多个标签进行限制,风格不能选择超过3个，分类不能超过3个
                    if (checkedCount > 3) {

                        String tip = "";
                        if (currentType == 1) {
                            tip = mContext.getString(R.string.writer_style_label_tip_left);
                            StatisticsAgent.onEvent("WriterEditActivity", "wr_l_s17");
                        } else if (currentType == 2) {
                            tip = mContext.getString(R.string.writer_genre_label_tip_left);
                            StatisticsAgent.onEvent("WriterEditActivity", "wr_l_g18");
                        }
                        tip += mContext.getString(R.string.writer_label_tip_right, 3);

                        showTipAndUncheck(position, tip);
                        return;
                    }

                    setItemChecked(position, isChecked);

                    listener.onLabelChecked(false, isSpecialChecked(currentCode, isChecked), position, isChecked, currentType);

                }
                notifyDataSetChanged();
                // The same count is passed for all three count arguments.
                listener.onCheckedCountChanged(currentType, checkedCount, checkedCount, checkedCount);
            }
        });
    }

    private boolean isSpecialChecked(int currentCode, boolean newChecked) {
        return (currentCode == 100 || currentCode == 111) && newChecked;
    }

    /**
     * Lowers the count by one for a checked non-special label, clamps it at 0, then notifies the
     * listener.
     */
    public void onCheckUpdated(boolean isSpecialCode, int currentType, boolean currentChecked) {

        if (!isSpecialCode && currentChecked) {
            checkedCount--;
        }

        if (checkedCount < 0) {
            checkedCount = 0;
        }

        listener.onCheckedCountChanged(currentType, checkedCount, checkedCount, checkedCount);
    }

    public boolean isSpecialCode(int code) {
        return code == 100 || code == 111
                || code == 101 || code == 102
                || code == 103 || code == 104
                || code == 105;
    }

    private void showTipAndUncheck(int position, String tip) {
        ToastUtils.showToast(tip);
        LabelItem item = items.get(position);
        item.setChecked(false);
        checkedCount--;
    }

    static class LabelEditViewHolder {
        private TextView labelView;

        public LabelEditViewHolder(View view) {
            labelView = (TextView) view.findViewById(R.id.item_label_checkbox);
        }
    }
}
