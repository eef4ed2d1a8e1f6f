/*
 * Holds a fixed row of seven label slots for a work's detail card; an empty slot is a placeholder
 * item of type -2 with no name. Each removal path appends placeholders for what it takes out,
 * which keeps the list at the seven entries that getCount reports. updateTag and the per-slot
 * click handler change the slots. They then run filterItems, which drops type 2 labels when no
 * code 100 or 111 label is present, and markNamedItems, whose checked flag getView uses to draw a
 * label with a delete icon.
 */
package com.norveza.writer.label.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.writer.label.LabelItem;
import com.norveza.writer.label.LabelListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 卡片作品详情中，作品标签显示
 */
public class LabelAdapter extends BaseAdapter {

    private static final int ITEM_ATYPE=7;
    /**
     * Number of type 2 labels seen on the last filterItems pass.
     */
    int checkedCount = 0;
    private List<LabelItem> items = new ArrayList<LabelItem>();
    private LayoutInflater inflater;
    private LabelListener listener;
    private Context mContext;

    public LabelAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        addPlaceholders(ITEM_ATYPE);
    }

    public List<LabelItem> getItems() {
        return items;
    }

    /**
     * Scans the seven slots. A slot with code 100 or 111, or a checked incoming item with such a
     * code, marks the orientation as present; otherwise a placeholder counts as empty. Type 2
     * slots are counted separately. Example: two type 2 labels plus five placeholders give no
     * orientation and a tone present, so both type 2 labels are removed and two placeholders are
     * appended at the end, leaving seven slots.
     */
    public List<LabelItem> filterItems(LabelItem item) {
        checkedCount = 0;
        int emptyItemType = 0;//空标签的数量
        int sexItemChecked = 0;//性向是否选择
        int toneItemChecked = 0;//是否是有选择基调标签

        for (int i = 0; i < ITEM_ATYPE; i++) {
            LabelItem thisItem = items.get(i);
            if (thisItem.getTagCode() == 100 || thisItem.getTagCode() == 111
                    || (item != null && item.isChecked()
                    && (item.getTagCode() == 100 || item.getTagCode() == 111))) {
                sexItemChecked = 1;
            }else if (thisItem.getType()==-2){
                emptyItemType++;
            }
            if (thisItem.getType() == 2) {
                checkedCount++;
                toneItemChecked = 1;
            }
        }

        if ((sexItemChecked == 0 && toneItemChecked != 0) || emptyItemType + checkedCount == ITEM_ATYPE) {
            //移除基调标签
            List<LabelItem> toneList = new ArrayList<LabelItem>();
            for (LabelItem templateItem : items) {
                if (templateItem.getType() == 2) {
                    toneList.add(templateItem);
                }
            }
            items.removeAll(toneList);
            addPlaceholders(toneList.size());
        }

        return items;
    }

    private void addPlaceholders(int count) {
        for (int i = 0; i < count; i++) {
            addPlaceholder();
        }
    }

    /**
     * 替换作品标签列表
     */
    public void replaceItems(List<LabelItem> list) {
        // Overwrites slots 0 to size-1 in order by removing and inserting at the same index, so
        // the list size is unchanged. Slots past the end of the new list keep their old content.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            items.remove(i);
            LabelItem item = list.get(i);
            items.add(i, item);
        }
        filterItems(null);
    }

    private void addPlaceholder() {
        LabelItem labelItem = new LabelItem();
        labelItem.setType(-2);
        labelItem.setTagCode(0);
        labelItem.setTagName("");
        labelItem.setChecked(false);
        items.add(labelItem);
    }

    public void setListener(LabelListener listener) {
        this.listener = listener;
    }

    /**
     * 更新作品标签
     *
     * @param item
     * @param add  true add,else remove
     */
    public void updateTag(LabelItem item, boolean add) {
        // Order matters here. An incoming type -1 label first clears the checked type -1 labels.
        // filterItems then sees the incoming item, so a checked code 100 or 111 label keeps the
        // tone labels.
        removeCheckedCategories(item);
        items = filterItems(item);
        for (int z = 0; z < ITEM_ATYPE; z++) {
            LabelItem thisItem = items.get(z);
            // Adding fills the first placeholder slot, and adds nothing if no slot is a
            // placeholder. Removing takes out the first slot whose tag code matches and appends a
            // placeholder, which shifts the later labels one slot left.
            if (add) {
                if (thisItem.getType() == -2) {
                    items.set(z, item);
                    break;
                }
            } else if (thisItem != null) {
                int code = thisItem.getTagCode();
                if (code == item.getTagCode()) {
                    items.remove(z);
                    addPlaceholder();
                    break;
                }

            }
        }
        // Runs again on the updated slots, so removing an orientation label also removes the tone
        // labels.
        filterItems(item);
        markNamedItems();
        notifyDataSetChanged();
    }

    //详情页编辑时，创建分类标签多，回到首页时，进入编辑，删除一个创建分类
    private void removeCheckedCategories(LabelItem item) {
        // Only a type -1 incoming item triggers this. Each checked type -1 label is removed and
        // replaced by a trailing placeholder.
        if (item!=null){
            if (item.getType() == -1 && items != null && !items.isEmpty()) {
                int removedCount = 0;
                for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                    LabelItem thisItem = (LabelItem) iterator.next();
                    if (thisItem.getType() == -1 && thisItem.isChecked()) {
                        iterator.remove();
                        removedCount++;
                    }
                }

                addPlaceholders(removedCount);
            }
        }

    }

    private void markNamedItems() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Placeholders have an empty name, so only real labels become checked; nothing here
            // clears the flag.
            if (!TextUtils.isEmpty(items.get(i).getTagName())) {
                LabelItem item = items.get(i);
                item.setChecked(true);
                items.set(i, item);
            }
        }
    }

    @Override
    public int getCount() {
        return ITEM_ATYPE;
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
        LabelViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_writer_item_label, null);
            viewHolder = new LabelViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }

        LabelItem item = items.get(position);

        String tagName = item.getTagName();
        if (item.isChecked()) {
            viewHolder.labelView.setSelected(true);
            viewHolder.labelView.setText(tagName);
            SkinUtils.applyDrawable(mContext, viewHolder.labelView, R.drawable.writer_label_icon_delete, R.color.c5_1);
        } else {
            viewHolder.labelView.setSelected(false);
            viewHolder.labelView.setText("");
            SkinUtils.applyDrawable(mContext, viewHolder.labelView, 0, 0);
        }

        // A tap removes the slot's label. The listener gets the index first, then the label leaves
        // and a placeholder is appended. For code 100 or 111, filterItems then drops the tone
        // labels. onLabelsChanged is called without a null check, so a listener must be set.
        viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyRemoved(position);
                LabelItem removedItem = items.remove(position);//获取删除item
                addPlaceholder();
                int code = removedItem.getTagCode();
                if (code == 100 || code == 111) {
                    filterItems(null);
                }
                markNamedItems();//添加新标签title设置为已选中
                listener.onLabelsChanged();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private void notifyRemoved(int fromIndex) {
        if (listener != null) {
            listener.onLabelRemoved(fromIndex);
        }
    }

    static class LabelViewHolder {
        private TextView labelView;

        public LabelViewHolder(View view) {
            labelView = (TextView) view.findViewById(R.id.item_label_checkbox);
        }
    }
}
