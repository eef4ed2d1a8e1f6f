/*
 * Shows local bookshelf hits and web suggestions together in one expandable list. When there are
 * local results, group 0 is the first local hit with the rest as its children, group 1 is a tip
 * row that toggles group 0, and web results start at group 2. With no local results, every group
 * is a web result. Each setter replaces one list and clears the other if its items came from a
 * different keyword. Holders record their flat, group and child positions, and their click
 * handlers map these back to local or web indexes before calling SugItemListener.
 */
package com.norveza.search2;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.NetImageView;
import com.norveza.activity.bookshelf.BookShelfConstant;
import com.norveza.activity.bookshelf.util.BookShelfUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.search2.LocalBookSearchSource.LocalBookResult;
import com.norveza.search2.SearchSource.SearchItem;
import com.norveza.search2.SearchSource.SearchRequest;
import com.norveza.skin.resource.SkinDrawables;

import java.util.ArrayList;
import java.util.List;

public class SearchSugAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * These view types are returned by getGroupType and must stay below getGroupTypeCount for view
     * recycling to work.
     */
    private static final int TYPE_WEB = 0;
    private static final int TYPE_LOCAL = 1;
    private static final int TYPE_TIP = 2;
    private LayoutInflater inflater;
    private AnimatedExpandableListView listView;
    private SugItemListener listener;

    /**
     * arrayIndex is an index into the web results, and flatPos an index into the local results, as
     * mapped by the holders' onClick methods.
     */
    public interface SugItemListener {
        void onGroupClick(AnimatedExpandableListView parent, BaseSugHolder holder, int arrayIndex);
        void onLocalItemClick(AnimatedExpandableListView parent, LocalSugHolder holder, int flatPos);
        void onLocalActionClick(AnimatedExpandableListView parent, LocalSugHolder holder, int flatPos);
    }

    public SearchSugAdapter(Context context, AnimatedExpandableListView listView) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        webResults = new ArrayList<>();
        localResults = new ArrayList<>();
    }

    public void setListener(SugItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    private List<SearchItem> webResults;
    private List<SearchItem> localResults;

    private SearchItem tipItem;

    /**
     * Only the first item's request is checked, since each setter fills a list from a single
     * request.
     */
    private void clearIfKeywordChanged(SearchRequest request, List<SearchItem> dest) {
        if (!dest.isEmpty()) {
            SearchRequest o = dest.get(0).request;
            if (!TextUtils.equals(request.keyword, o.keyword)) { // 关键字变了
                dest.clear();
            }
        }
    }

    public void setWebResults(SearchRequest request, List<SearchItem> results) {
        webResults.clear();
        webResults.addAll(results);

        // Local results from a different keyword are dropped; local results for the same keyword
        // are kept, so both sections show together.
        clearIfKeywordChanged(request, localResults);

        notifyDataSetChanged();

        // 全部收起
        for (int i = getGroupCount() - 1; i >= 0; --i) {
            listView.collapseGroup(i);
        }
    }

    public void setLocalResults(SearchRequest request, List<SearchItem> results) {
        localResults.clear();
        localResults.addAll(results);

        clearIfKeywordChanged(request, webResults);

        if (!localResults.isEmpty()) {
            // The tip row exists only alongside local results. Its text is a placeholder, because
            // the tip holder takes its label from resources.
            tipItem = new SearchItem(request, "tip", "");
        } else {
            tipItem = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Holders are cached in the view tag and reused, which relies on the list recycling only
        // views of the same group type.
        int type = getGroupType(groupPosition);
        BaseSugHolder holder;
        if (convertView == null) {
            switch (type) {
                case TYPE_WEB:
                    convertView = inflater.inflate(R.layout.view_search_sug_item_web, parent, false);
                    holder = new BaseSugHolder(convertView);
                    break;
                case TYPE_LOCAL:
                    convertView = inflater.inflate(R.layout.view_search_sug_item_local, parent, false);
                    holder = new LocalSugHolder(convertView);
                    break;
                case TYPE_TIP:
                    convertView = inflater.inflate(R.layout.view_search_sug_item_tip, parent, false);
                    holder = new TipViewHolder(convertView);
                    break;
                default:
                    // An unknown type returns the null convertView without binding anything.
                    return convertView;
            }
            convertView.setTag(holder);
        } else {
            holder = (BaseSugHolder) convertView.getTag();
        }

        // Marks the holder as a group row with childPos -1; onClick uses this to tell group rows
        // from child rows.
        holder.position = listView.getFlatListPosition(AnimatedExpandableListView.getPackedPositionForGroup(groupPosition));
        holder.viewType = 0; // group
        holder.groupPos = groupPosition;
        holder.childPos = -1;
        SearchItem item = getGroupItem(groupPosition);
        holder.item = item;
        if (holder instanceof LocalSugHolder) {
            // The cast requires every local result to be a LocalBookResult, as
            // LocalBookSearchSource builds them.
            bindLocalHolder(context, ((LocalSugHolder) holder), (LocalBookResult) item);
        } else if (holder instanceof TipViewHolder) {
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            tipViewHolder.enable = localResults.size() > 1; // 只有多于1条才能收起
            if (!tipViewHolder.enable) {
                tipViewHolder.titleView.setVisibility(View.GONE);
            } else {
                tipViewHolder.titleView.setVisibility(View.VISIBLE);
                // The label follows group 0's current state. When collapsed, it shows how many
                // children would appear: for example, 4 local results show 3.
                if (listView.isGroupExpanded(0)) {
                    tipViewHolder.titleView.setText(R.string.search_text_local_sug_collapse);
                } else {
                    tipViewHolder.titleView.setText(parent.getResources().getString(R.string.search_text_local_sug_expand,
                            getRealChildrenCount(0)));
                }
            }
        } else {
            holder.titleView.setText(item.text);
        }

        return convertView;
    }

    private void bindLocalHolder(Context context, LocalSugHolder holder, LocalBookResult item) {
        holder.titleView.setText(highlightKeyword(context, item.text, item.request.keyword));
        // Without an author, the description falls back to a book-type label from BookShelfUtils,
        // or to the default author string when no type is found.
        if (TextUtils.isEmpty(item.description)) {
            holder.desc.setText(getBookTypeLabel(item.bookMark));
        } else {
            holder.desc.setText(highlightKeyword(context, item.description, item.request.keyword));
        }
        holder.cover.setImageUrl(item.bookMark.getBookCoverImgUrl());

        // 是否有声书
        if (TextUtils.equals("777", item.bookMark.getBookClass())) {
            holder.audioIcon.setVisibility(View.VISIBLE);
            holder.audioIcon.setImageResource(R.drawable.bookshelf_icon_audio);
            holder.audioIcon.setBackgroundResource(R.color.bookshelf_audio_flag_bg);
            holder.actionButton.setText(R.string.search_local_sug_audio);
        } else {
            holder.audioIcon.setVisibility(View.GONE);
            holder.actionButton.setText(R.string.search_local_sug_read);
        }
    }

    private CharSequence getBookTypeLabel(BookMarkInfo info) {
        BookShelfConstant.LocalBookTypeEnum type = BookShelfUtils.getLocalBookType(info);
        return type != null ? type.getTypeName() : listView.getResources().getString(R.string.search_default_author);
    }

    /**
     * Finds the first case-insensitive occurrence of keyword and colors that range in a copy of
     * text. For example, text "Harry" with keyword "har" matches at index 0 and colors characters
     * 0 to 3. Empty input, or no match, returns text unchanged.
     */
    private CharSequence highlightKeyword(Context context, CharSequence text, CharSequence keyword) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            String s = text.toString().toLowerCase(); // 忽略大小写，所以都转成小写
            String k = keyword.toString().toLowerCase();
            int index = s.indexOf(k);
            if (index >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                int color = SkinDrawables.getColor(R.color.c9_1);
                builder.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), 0);
                text = builder;
            }
        }
        return text;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public int getGroupType(final int groupPosition) {
        // 是否拥有tip和项目类型
        if (localResults.isEmpty()) {
            return TYPE_WEB;
        } else if (groupPosition == 0) {
            return TYPE_LOCAL;
        } else if (groupPosition == 1) {
            return TYPE_TIP;
        }
        return TYPE_WEB;
    }

    @Override
    public int getGroupCount() {
        // Two extra groups hold the first local result and the tip, so 3 web results and 2 local
        // results give 5 groups.
        return localResults.isEmpty() ? webResults.size() : webResults.size() + 2;
    }

    public SearchItem getGroupItem(int groupPosition) {
        // With local results present, group 2 maps to webResults[0]. tipItem is non-null whenever
        // localResults is non-empty, because setLocalResults sets both together.
        return localResults.isEmpty() ?
                webResults.get(groupPosition) :
                (groupPosition == 0 ? localResults.get(0) : (groupPosition == 1 ? tipItem : webResults.get(groupPosition - 2)));
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Every id is 0 and hasStableIds returns false, so the list does not rely on ids to track
        // rows.
        return 0L;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LocalSugHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_search_sug_item_local, parent, false);
            holder = new LocalSugHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocalSugHolder) convertView.getTag();
        }

        // Children only belong to group 0 and are bound like the local group row. childPos is
        // non-negative here, which routes their clicks as child clicks.
        holder.position = listView.getFlatListPosition(AnimatedExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        holder.viewType = 1;
        holder.groupPos = groupPosition;
        holder.childPos = childPosition;

        // getChildItem returns null for any group but 0, but that case does not arise here because
        // getRealChildrenCount gives other groups no children.
        LocalBookResult child = getChildItem(groupPosition, childPosition);
        holder.item = child;
        bindLocalHolder(context, holder, child);

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // With 4 local results, group 0 has 3 children (local indexes 1 to 3); with fewer than 2
        // local results, it has none.
        int size = localResults.size();
        // 大于1的情况下，第一个item需要单独显示，所以child是剩余的数据
        return size < 2 ? 0 : groupPosition == 0 ? size - 1 : 0;
    }

    public LocalBookResult getChildItem(int groupPosition, final int childPosition) {
        // The child position is offset by one because local index 0 is shown as the group row
        // itself.
        return localResults.size() < 2 ?
                null :
                groupPosition == 0 ? (LocalBookResult) localResults.get(childPosition + 1) : null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not select children; clicks reach the holders through the OnClickListener
        // each holder sets on its row.
        return false;
    }

    /**
     * Holder stored in a row view's tag; it listens for clicks on the whole row and maps its
     * stored positions to list indexes.
     */
    class BaseSugHolder implements View.OnClickListener {
        public final View itemView;
        public final TextView titleView;

        public int position; // 在列表中的位置(扁平化)
        int viewType; // 0 -> group, 1 -> child
        int groupPos;
        int childPos;
        public SearchItem item;

        public BaseSugHolder(View itemView) {
            this.itemView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.search_sug_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks that isClickValid rejects are dropped before any callback.
            if (!ViewUtils.isClickValid(v)) {
                return;
            }
            if (listener != null) {
                if (childPos >= 0) { // 子项
                    // Child n maps to local index n + 1, since local index 0 is the group row.
                    listener.onLocalItemClick(listView, (LocalSugHolder) this, childPos + 1);
                } else { // 分组
                    // Without local results, groupPos is already a web index. With local results,
                    // group 0 is local index 0, group 1 is the tip (whose holder overrides
                    // onClick), and higher groups shift down by 2 into the web list.
                    if (localResults.isEmpty()) {
                        listener.onGroupClick(listView, BaseSugHolder.this, groupPos);
                    } else {
                        if (groupPos == 0) {
                            listener.onLocalItemClick(listView, (LocalSugHolder) this, 0);
                        } else if (groupPos > 1) {
                            listener.onGroupClick(listView, this, groupPos - 2);
                        }
                    }
                }
            }
        }

        @Override
        public String toString() {
            return item + " " + super.toString();
        }
    }

    /**
     * Holder for local rows. The action button shares this listener, so both row clicks and button
     * clicks arrive in onClick.
     */
    class LocalSugHolder extends BaseSugHolder {

        public final NetImageView cover;
        public final TextView desc;
        public final TextView actionButton;
        public final ImageView audioIcon;

        public LocalSugHolder(View view) {
            super(view);
            cover = (NetImageView) view.findViewById(R.id.search_sug_cover);
            desc = (TextView) view.findViewById(R.id.search_sug_desc);
            actionButton = (TextView) view.findViewById(R.id.search_sug_btn);
            audioIcon = (ImageView) view.findViewById(R.id.search_sug_audio_icon);

            cover.setDefaultImage(R.drawable.search2_local_sug_cover);
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == actionButton) {
                if (!ViewUtils.isClickValid(v)) {
                    return;
                }

                if (listener != null) {
                    // Uses the same mapping as row clicks: the group row is local index 0, and
                    // child n is local index n + 1.
                    listener.onLocalActionClick(listView, this, childPos < 0 ? 0 : childPos + 1);
                }
            } else {
                super.onClick(v);
            }
        }
    }

    class TipViewHolder extends BaseSugHolder {

        boolean enable;

        public TipViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            // enable is set during binding and is false with one or no local results, so the
            // hidden tip ignores clicks.
            if (!enable) {
                return;
            }
            // Clicks during group 0's expand or collapse animation are ignored, so toggles never
            // overlap.
            if (isGroupAnimating(0)) {
                // 正在动画，忽略
                return;
            }
            if (!ViewUtils.isClickValid(v)) {
                return;
            }
            // Toggles group 0 without calling the base onClick, so the listener is never told
            // about tip clicks.
            if (listView.isGroupExpanded(0)) {
                listView.collapseGroupWithAnimation(0);
            } else {
                listView.expandGroupWithAnimation(0);
            }
        }
    }
}
