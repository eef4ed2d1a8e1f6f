/*
 * Shows the grouped download rows in an expandable list, binding each group and child into a
 * reused or new view. Selection is kept on the row objects themselves: getSelectedList,
 * isAllSelected and selectAll read and write their selected flags, using the children of
 * child-editable groups and the group itself otherwise. setData, clear, setEditable, selectAll and
 * updateItem each call notifyDataSetChanged, so every visible view is bound again. Ids are plain
 * positions.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.norveza.download.database.AllBookDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline manager's list: a BookDownGroupView per book and a BookDownChildView per download.
 * In edit mode a group whose children are editable is selected through its children, else as a
 * whole.
 */
public class BookDownloadAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Never null, because setData turns a null argument into an empty list.
     */
    private List<AllBookDownloadInfo> data = new ArrayList<AllBookDownloadInfo>();
    private BookDownGroupView.OnGroupClickListener onGroupClickListener;
    private boolean editable;

    public BookDownloadAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AllBookDownloadInfo> data) {
        // The caller's list is kept, not copied, so changes made to its rows elsewhere appear at
        // the next rebind.
        this.data = data == null ? new ArrayList<AllBookDownloadInfo>() : data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = new ArrayList<AllBookDownloadInfo>();
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(BookDownGroupView.OnGroupClickListener listener) {
        onGroupClickListener = listener;
    }

    public BookDownGroupView.OnGroupClickListener getOnGroupClickListener() {
        return onGroupClickListener;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /** The selected rows: whole groups, or the selected children of child-editable groups. */
    public List<AllBookDownloadInfo> getSelectedList() {
        List<AllBookDownloadInfo> selected = new ArrayList<AllBookDownloadInfo>();
        for (AllBookDownloadInfo group : data) {
            if (group.isChildEditable()) {
                for (AllBookDownloadInfo child : group.getChildBookDownloadInfoList()) {
                    if (child.isSelected()) {
                        selected.add(child);
                    }
                }
            } else if (group.isSelected()) {
                selected.add(group);
            }
        }
        return selected;
    }

    public boolean hasSelected() {
        return !getSelectedList().isEmpty();
    }

    public boolean isAllSelected() {
        // An empty data list gives true because no row is left unselected, and a child-editable
        // group with no children also counts as fully selected.
        for (AllBookDownloadInfo group : data) {
            if (group.isChildEditable()) {
                for (AllBookDownloadInfo child : group.getChildBookDownloadInfoList()) {
                    if (!child.isSelected()) {
                        return false;
                    }
                }
            } else if (!group.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public void selectAll(boolean select) {
        for (AllBookDownloadInfo group : data) {
            // Groups and children are both set, so the flags agree whichever way a group's
            // selection is read later.
            group.setSelected(select);
            for (AllBookDownloadInfo child : group.getChildBookDownloadInfoList()) {
                child.setSelected(select);
            }
        }
        notifyDataSetChanged();
    }

    /** Shows the row's new state (the row is one of the list's own objects). */
    public void updateItem(AllBookDownloadInfo info) {
        // Binds every visible row again, so the changed fields of the passed row are shown.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).getChildBookDownloadInfoList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An out-of-range position, such as -1, gives null here instead of throwing.
        return groupPosition >= 0 && groupPosition < data.size() ? data.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getChildBookDownloadInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift when rows are added or removed.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a group view; any other view is replaced with a
        // new one.
        BookDownGroupView view = convertView instanceof BookDownGroupView
                ? (BookDownGroupView) convertView : new BookDownGroupView(context);
        // The fourth argument is false only for the first group.
        view.bind(data.get(groupPosition), onGroupClickListener, isExpanded, groupPosition != 0, editable);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        List<AllBookDownloadInfo> children = data.get(groupPosition).getChildBookDownloadInfoList();
        BookDownChildView view = convertView instanceof BookDownChildView
                ? (BookDownChildView) convertView : new BookDownChildView(context, children);
        // A child is editable only in edit mode and only when its group is child-editable; other
        // groups are selected as a whole.
        view.bind(children.get(childPosition), editable && data.get(groupPosition).isChildEditable());
        view.setChildBottomLineStyle(isLastChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be tapped, whether or not edit mode is on.
        return true;
    }
}
