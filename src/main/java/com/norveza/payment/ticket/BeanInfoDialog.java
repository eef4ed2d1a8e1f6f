/*
 * Shows a selectable list of book tickets in a dialog built on ListDialog. The Builder collects
 * the ticket list and the preset selection, creates the dialog and copies both lists into it in
 * initDialog. onCreate then installs the row adapter, applies the presets and recomputes whether
 * confirm is enabled. Selection state lives in the base class, keyed by ticket id. Clicks and
 * select-all build ChoiceItem objects tagged with the ticket and then notify the adapter so the
 * check boxes repaint, while id -1 is drawn as a separate row with a fixed title.
 */
package com.norveza.payment.ticket;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.ListDialog;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.skin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户选择自己购买书票的弹层界面
 */
public class BeanInfoDialog extends ListDialog {

    /**
     * Set by Builder.initDialog rather than the constructor; the adapter reads it directly, and a
     * null list shows zero rows.
     */
    private List<ChapterBatchBeanInfo> beanList;
    private BeanInfoAdapter beanAdapter;
    /**
     * Tickets to pre-select when the dialog is created; null or empty selects nothing.
     */
    private List<ChapterBatchBeanInfo> presetBeans;

    protected BeanInfoDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a dialog made by this class's Builder gets the adapter and presets. The lists must
        // already have been copied in by initDialog, because applyPresetSelection reads them here.
        if (getBuilder() instanceof Builder) {
            beanAdapter = new BeanInfoAdapter(getContext());
            setListAdapter(beanAdapter);
            // 默认选中
            applyPresetSelection();
            refreshConfirmState();
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // After the base class handles the click, the row position is used directly as the index
        // into beanList.
        toggleBean(position);
    }

    @Override
    protected void onSelectAllChanged(boolean select) {
        super.onSelectAllChanged(select);
        // Selecting all passes a ChoiceItem for every ticket, including an id -1 entry if the list
        // holds one. An empty or null list skips selectAll but still logs the event, and
        // unselecting passes null instead of a list.
        if (select) {
            // 全选时需要考虑所有书票的情况
            if (beanList != null && !beanList.isEmpty()) {
                List<ChoiceItem> list = new ArrayList<>();
                for (ChapterBatchBeanInfo bean : beanList) {
                    ChoiceItem item = new ChoiceItem(bean.getBeanId(), String.valueOf(bean.getBeanPrice()));
                    item.setTag(bean);
                    list.add(item);
                }
                selectAll(select, list);
            }
            StatisticsAgent.onEvent("ReadActivity", "r_bas");
        } else {
            selectAll(select, null);
            StatisticsAgent.onEvent("ReadActivity", "r_ubas");
        }
        if (beanAdapter != null) {
            beanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a ChoiceItem keyed by ticket id for selectItem, then clears the tip, repaints the
     * rows and recomputes the confirm state. A null or empty list makes the click do nothing.
     */
    protected void toggleBean(int position) {
        if (beanList != null && !beanList.isEmpty()) {
            ChapterBatchBeanInfo info = beanList.get(position);
            ChoiceItem item = new ChoiceItem(info.getBeanId(), String.valueOf(info.getBeanPrice()));
            item.setTag(info);
            selectItem(info.getBeanId(), item);
            setTip("");
            if (beanAdapter != null) {
                beanAdapter.notifyDataSetChanged();
            }
            refreshConfirmState();
        }
    }

    /**
     * Confirm is enabled only when the selection lacks id -1 and its size equals the list size
     * minus one. For example, with a list of 4, three selected ids without -1 enable it, while two
     * ids, or any set containing -1, disable it. An empty or null selection leaves the enabled
     * state as it was before the builder refresh.
     */
    private void refreshConfirmState() {
        Map<Integer, ChoiceItem> map = getSelectedItems();
        if (map != null && !map.isEmpty()) {
            // 因为无可用书票的选项不算到总数里面
            if (!map.containsKey(-1) && (map.size() == beanList.size() - 1)) {
                setConfirmEnabled(true);
            } else {
                setConfirmEnabled(false);
            }
        }
        if (getBuilder() != null) {
            getBuilder().refresh();
        }
    }

    /**
     * 默认选中书票
     */
    protected void applyPresetSelection() {
        // Each preset becomes a ChoiceItem keyed by its id, and rows match the selection by id
        // rather than by object. The tip is cleared even when there are no presets.
        if (null != presetBeans && !presetBeans.isEmpty()) {
            for (ChapterBatchBeanInfo person : presetBeans) {
                ChoiceItem item = new ChoiceItem(person.getBeanId(), String.valueOf(person.getBeanPrice()));
                item.setTag(person);
                selectItem(person.getBeanId(), item);
            }
        }
        setTip("");
    }

    private class BeanInfoAdapter extends BaseAdapter {

        private Context mContext;

        public BeanInfoAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return beanList != null ? beanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return beanList != null && !beanList.isEmpty() ? beanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The check box reflects the base class's selection for this ticket id.
            final ChapterBatchBeanInfo person = beanList.get(position);
            ItemHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_beaninfo_item, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.tipText.setVisibility(View.VISIBLE);
            boolean isChecked = isItemSelected(person.getBeanId());
            holder.checkBox.setChecked(isChecked);
            // The -1 row gets drawable 0 instead of the ticket icon, hides its tip and time lines,
            // and is the only kind of row with its divider visible.
            if (person.getBeanId() == -1) {
                SkinUtils.applyDrawable(BeanInfoDialog.this, holder.titleText, 0);
                holder.tipText.setVisibility(View.GONE);
                holder.titleText.setText(R.string.no_use_beaninfo_tip);
                holder.timeText.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                SkinUtils.applyDrawable(BeanInfoDialog.this, holder.titleText, R.drawable.icon_beanticket);
                holder.tipText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.titleText.setText(String.valueOf(person.getBeanPrice()));
                String expiredTimeString = person.getExpiredTimeString();
                // An empty expiry string hides the time line; otherwise the string is formatted
                // into the validity text.
                if (TextUtils.isEmpty(expiredTimeString)) {
                    holder.timeText.setText(null);
                    holder.timeText.setVisibility(View.GONE);
                } else {
                    holder.timeText.setText(mContext.getString(R.string.text_validity_date, expiredTimeString));
                    holder.timeText.setVisibility(View.VISIBLE);
                }
                holder.dividerView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * ViewHolder类
         */
        private class ItemHolder {

            private TextView tipText;
            private CheckBox checkBox;
            private TextView titleText;
            private TextView timeText;
            // 分割线
            private View dividerView;

            public ItemHolder(View root) {
                titleText = (TextView) root.findViewById(R.id.text_order_title);
                checkBox = (CheckBox) root.findViewById(R.id.rad_btn);
                timeText = (TextView) root.findViewById(R.id.text_beaninfo_time);
                tipText = (TextView) root.findViewById(R.id.text_order_title_tip);
                dividerView = root.findViewById(R.id.line_gray_bottom);
                // Not clickable, so the check box changes only through setChecked in getView.
                checkBox.setClickable(false);
            }
        }
    }

    /**
     * 书票选择弹框的构建器
     */
    public static class Builder extends ListDialogBuilder {

        private List<ChapterBatchBeanInfo> beanList;
        private List<ChapterBatchBeanInfo> presetBeans;

        public Builder(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected AlertDialog2 createDialog(Context context) {
            return new BeanInfoDialog(context);
        }

        /**
         * Overridden only to return this builder; the behaviour is the base class's.
         */
        @Override
        public ListDialogBuilder setMaxSelectCount(int maxSelectCount) {

            super.setMaxSelectCount(maxSelectCount);
            return this;
        }

        @Override
        protected void initDialog(AlertDialog2 dlg) {
            super.initDialog(dlg);
            // The cast holds because createDialog above returns a BeanInfoDialog. The lists are
            // passed by reference, so later changes to them appear in the dialog.
            BeanInfoDialog dialog = (BeanInfoDialog) dlg;
            dialog.beanList = beanList;
            dialog.presetBeans = presetBeans;
        }

        /**
         * 设置数据源
         *
         * @param beanList 数据源
         */
        public BeanInfoDialog.Builder setBeanList(List<ChapterBatchBeanInfo> beanList) {

            // Kept until initDialog hands it to the dialog; null gives an empty list.
            this.beanList = beanList;
            return this;
        }

        /**
         * 设置默认选中书票
         *
         * @param beansInfo 书票列表
         */
        public BeanInfoDialog.Builder setPresetBeans(List<ChapterBatchBeanInfo> beansInfo) {
            this.presetBeans = beansInfo;
            return this;
        }
    }
}
