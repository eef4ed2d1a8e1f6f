/*
 * Extends AlertDialog2 with a list of items to pick, held in an insertion-ordered map keyed by
 * item id. The builder copies the choice settings into the dialog in setupDialog. onCreate then
 * puts a vertical box holding the tip, the select-all box and a ListView into the content frame,
 * and row taps reach onItemClick only when selectable is set. The positive button added by
 * ListDialogBuilder hands the selection map to OnSelectListener. The nested Builder fills a
 * single-choice list from Items, checks a starting row, and on a tap picks that item, dismisses
 * and reports the row position.
 */
package com.norveza.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.controller.main.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that lists items to pick (one, or several up to a maximum), with a tip line and, for
 * several, a "select all" box. OK hands the picked items to the builder's OnSelectListener.
 * Subclasses give the list adapter and decide what a click picks.
 */
public class ListDialog extends AlertDialog2 {

    /** Told of the picked items (by id) when the user confirms. */
    public interface OnSelectListener {
        /**
         * Receives the dialog's own selection map rather than a copy, since getSelectedItems
         * returns the field itself.
         */
        void onSelect(Map<Integer, ChoiceItem> items);
    }

    /** One pickable item: its id, its text and what it stands for. */
    public static class ChoiceItem {
        /**
         * Used as the key in the selection map, so two items with the same id count as one pick.
         */
        private final int id;
        private final String text;
        private Object tag;

        public ChoiceItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * LinkedHashMap keeps the order in which items were picked, so the listener sees them in that
     * order.
     */
    private final Map<Integer, ChoiceItem> selected = new LinkedHashMap<>();
    /**
     * These defaults are replaced by the builder's values in initDialog.
     */
    private boolean multipleChoice;
    private boolean selectable = true;
    private int maxSelectCount = Integer.MAX_VALUE;
    private ListView listView;
    private TextView tipView;
    private CheckBox selectAllBox;

    public ListDialog(Context context) {
        super(context);
    }

    @Override
    public ListDialogBuilder getBuilder() {
        return (ListDialogBuilder) super.getBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a content frame it returns before building the list, leaving listView null;
        // setListAdapter and refresh then do nothing.
        FrameLayout content = (FrameLayout) findViewById(R.id.alert_dialog2_content);
        if (content == null) {
            return;
        }
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(getContext());
        tipView.setVisibility(View.GONE);
        box.addView(tipView);
        selectAllBox = new CheckBox(getContext());
        selectAllBox.setText(android.R.string.selectAll);
        // multipleChoice is read once here, so it must already be set when onCreate runs.
        selectAllBox.setVisibility(multipleChoice ? View.VISIBLE : View.GONE);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // isPressed is true only during a user's touch, so checked changes made from code
                // (setConfirmEnabled) are ignored here.
                if (button.isPressed()) {
                    onSelectAllChanged(checked);
                }
            }
        });
        box.addView(selectAllBox);
        listView = new ListView(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When selectable is false, taps on rows are dropped.
                if (selectable) {
                    ListDialog.this.onItemClick(view, position);
                }
            }
        });
        box.addView(listView);
        content.addView(box);
    }

    public void setListAdapter(ListAdapter adapter) {
        // Does nothing before onCreate has built the list.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /** A click on a row; subclasses pick the row's item. */
    protected void onItemClick(View view, int position) {
    }

    /** The "select all" box was ticked or cleared by the user. */
    protected void onSelectAllChanged(boolean select) {
    }

    /**
     * Picks the item, or drops it when already picked. With single choice it replaces the pick;
     * with several, no more than the maximum are kept.
     */
    public void selectItem(int id, ChoiceItem item) {
        // Example with single choice and {3} picked: selectItem(5) gives {5}, and calling it again
        // gives {}. With several allowed, a maximum of 2 and {1,2} picked, selectItem(3) is
        // ignored without any signal.
        if (selected.containsKey(id)) {
            selected.remove(id);
        } else if (!multipleChoice) {
            selected.clear();
            selected.put(id, item);
        } else if (selected.size() < maxSelectCount) {
            selected.put(id, item);
        }
    }

    /** Picks all of the items (no more than the maximum), or none. */
    public void selectAll(boolean select, List<ChoiceItem> items) {
        // The map is cleared first, so select=false empties the selection. Filling stops at the
        // maximum: with a maximum of 2 and ids 1, 2, 3, the result is {1,2}. A duplicate id
        // overwrites its entry without raising the count.
        selected.clear();
        if (select && items != null) {
            for (ChoiceItem item : items) {
                if (selected.size() >= maxSelectCount) {
                    break;
                }
                selected.put(item.getId(), item);
            }
        }
    }

    public boolean isItemSelected(int id) {
        return selected.containsKey(id);
    }

    public Map<Integer, ChoiceItem> getSelectedItems() {
        // Returns the live map, so a caller's changes alter the selection itself.
        return selected;
    }

    /** Ticks the "select all" box (all items picked) without telling onSelectAllChanged. */
    public void setConfirmEnabled(boolean allSelected) {
        if (selectAllBox != null) {
            selectAllBox.setChecked(allSelected);
        }
    }

    public void setTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
            // A null or empty tip hides the tip line.
            tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        }
    }

    /** Builds a ListDialog; OK reports the picked items to the select listener. */
    public static class ListDialogBuilder extends AlertDialogBuilder {

        /**
         * These values are copied into each dialog by initDialog.
         */
        private OnSelectListener onSelectListener;
        private boolean multipleChoice;
        private boolean selectable = true;
        private int maxSelectCount = Integer.MAX_VALUE;

        public ListDialogBuilder(Context context) {
            super(context);
            // Adds a default OK button. Its listener casts the dialog to ListDialog, which holds
            // because createDialog here and in Builder always returns a ListDialog.
            setPositiveButton(context.getString(R.string.alert_dialog2_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(((ListDialog) dialog).getSelectedItems());
                    }
                }
            });
        }

        @Override
        protected AlertDialog2 createDialog(Context context) {
            return new ListDialog(context);
        }

        @Override
        protected void setupDialog(AlertDialog2 dialog) {
            // Delegates to initDialog so that subclasses can extend the setup by overriding one
            // method.
            initDialog(dialog);
        }

        /** Copies the choice settings into the dialog; subclasses add their own. */
        protected void initDialog(AlertDialog2 dlg) {
            ListDialog dialog = (ListDialog) dlg;
            dialog.multipleChoice = multipleChoice;
            dialog.selectable = selectable;
            dialog.maxSelectCount = maxSelectCount;
        }

        /** Shows the picks again after a change. */
        public void refresh() {
            // getDialog can be null before the dialog is created. Only adapters extending
            // BaseAdapter are refreshed, and the ArrayAdapter used by Builder is one of them.
            ListDialog dialog = (ListDialog) getDialog();
            if (dialog != null && dialog.listView != null && dialog.listView.getAdapter() instanceof android.widget.BaseAdapter) {
                ((android.widget.BaseAdapter) dialog.listView.getAdapter()).notifyDataSetChanged();
            }
        }

        /** Told of the row position a single-choice {@link Builder} list picked. */
        public interface OnItemSelectedListener {
            void onItemSelected(int position);
        }

        /** A row of a single-choice {@link Builder} list. */
        public static class Item extends ChoiceItem {
            public Item(int id, String text) {
                super(id, text);
            }
        }

        /** A single-choice list: a tap marks the row, tells its position and closes the dialog. */
        public static class Builder extends ListDialogBuilder {
            /**
             * Items in the order they were added; a row position indexes this list directly.
             */
            private final List<ChoiceItem> items = new java.util.ArrayList<>();
            /**
             * -1 means no row is checked; a position outside the list is also ignored.
             */
            private int selectedPosition = -1;
            private OnItemSelectedListener itemSelectedListener;

            public Builder(Context context) {
                super(context);
            }

            public Builder addItem(Item item) {
                items.add(item);
                return this;
            }

            public Builder setSelectedPosition(int position) {
                selectedPosition = position;
                return this;
            }

            public Builder setOnItemSelectedListener(OnItemSelectedListener listener) {
                itemSelectedListener = listener;
                return this;
            }

            @Override
            protected AlertDialog2 createDialog(Context context) {
                return new ListDialog(context) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        List<String> texts = new java.util.ArrayList<>();
                        for (ChoiceItem item : items) {
                            texts.add(item.getText());
                        }
                        // listView is private to ListDialog and not inherited by this anonymous
                        // subclass, so it is read through a ListDialog-typed reference.
                        ListView list = ((ListDialog) this).listView;
                        if (list != null) {
                            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            // The texts are built in the same order as items, so row positions
                            // line up with items.
                            setListAdapter(new android.widget.ArrayAdapter<>(getContext(),
                                    android.R.layout.simple_list_item_single_choice, texts));
                            if (selectedPosition >= 0 && selectedPosition < items.size()) {
                                list.setItemChecked(selectedPosition, true);
                            }
                        }
                    }

                    @Override
                    protected void onItemClick(View view, int position) {
                        // Stored on the builder, so a dialog created later by the same builder
                        // checks this row.
                        selectedPosition = position;
                        selectItem(items.get(position).getId(), items.get(position));
                        // The dialog is closed before the listener is told of the position.
                        dismiss();
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected(position);
                        }
                    }
                };
            }
        }

        public ListDialogBuilder setOnSelectListener(OnSelectListener listener) {
            onSelectListener = listener;
            return this;
        }

        public ListDialogBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public ListDialogBuilder setMultipleChoice(boolean multipleChoice) {
            this.multipleChoice = multipleChoice;
            return this;
        }

        public ListDialogBuilder setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        /**
         * Overridden only to narrow the return type, so chained calls stay on ListDialogBuilder.
         */
        @Override
        public ListDialogBuilder setSelectMode(int mode) {
            super.setSelectMode(mode);
            return this;
        }

        @Override
        public ListDialogBuilder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public ListDialogBuilder setGravity(int gravity) {
            super.setGravity(gravity);
            return this;
        }
    }
}
