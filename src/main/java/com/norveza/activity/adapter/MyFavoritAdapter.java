/*
 * Binds favourite books to inflated item_my_favorit rows, with the cover loaded by NetImageView
 * from its URL. The list and the edit flag are set from outside and only stored, so the owner must
 * call notifyDataSetChanged after changing either. getList hands back the same list the owner set.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.android.ui.NetImageView;
import com.norveza.controllerpad.R;
import com.norveza.model.bean.SearchResponse;

import java.util.List;

/**
 * The rows of MyFavoritActivity: cover, name and author of each favourite; in edit mode each row
 * shows its check mark.
 */
public class MyFavoritAdapter extends BaseAdapter {

    private final Context context;
    private List<SearchResponse.FavoritItem> list;
    private boolean editMode;

    public MyFavoritAdapter(Context context, Handler handler) {
        this.context = context;
    }

    public List<SearchResponse.FavoritItem> getList() {
        return list;
    }

    public void setList(List<SearchResponse.FavoritItem> list) {
        this.list = list;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null list, before setList, counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle; every field is rewritten below, so a
        // recycled row keeps nothing of its previous book.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_favorit, parent, false);
        }
        SearchResponse.FavoritItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_favorite_title)).setText(item.getBookName());
        ((TextView) convertView.findViewById(R.id.item_favorite_des)).setText(item.getAuthor());
        ((NetImageView) convertView.findViewById(R.id.item_favorite_book_cover)).setImageUrl(item.getCover());
        // GONE rather than INVISIBLE, so outside edit mode the check mark takes no space.
        convertView.findViewById(R.id.item_favorite_book_check)
                .setVisibility(editMode ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
