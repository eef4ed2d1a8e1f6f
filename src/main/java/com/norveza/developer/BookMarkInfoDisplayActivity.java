/*
 * Lists the current user's bookshelf bookmarks, one numbered text block per row. onCreate loads
 * the bookmarks once for AccountUtils.getUserId() into bookMarks and then installs the adapter
 * that reads that list, so the rows are a snapshot taken at creation. The adapter reuses rows
 * through a holder stored on each view's tag, and launch opens the screen through
 * ActivityNavigator.
 */
package com.norveza.developer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

/**
 * 书签信息展示界面
 *
 */
public class BookMarkInfoDisplayActivity extends ListActivity {
    /**
     * Loaded once in onCreate before the adapter is set; getCount, getItem and getView all index
     * into it.
     */
    List<BookMarkInfo> bookMarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookMarks = BookMarkInfoDao.getInstance().getBookShelfBookMarkList(AccountUtils.getUserId());

        setListAdapter(new BookMarkInfoAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static class BookMarkViewHolder {
        TextView textView;
    }

    private class BookMarkInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bookMarks.size();
        }

        @Override
        public Object getItem(int position) {
            return bookMarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookMarkViewHolder viewHolder;
            // No recycled row: inflate one and keep its TextView in a holder on the tag, which
            // recycled rows read back below.
            if (convertView == null) {
                viewHolder = new BookMarkViewHolder();
                convertView = LayoutInflater.from(BookMarkInfoDisplayActivity.this).inflate(
                        R.layout.item_dbinfo_view, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.contenttext);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BookMarkViewHolder) convertView.getTag();
            }

            BookMarkInfo currentInfo = bookMarks.get(position);
            String bookMarkStr = currentInfo.toFormatString();

            // Labels are 1-based: position 0 shows "1:", a blank line, the bookmark's formatted
            // text and two trailing newlines.
            String textViewStr = String.valueOf(position + 1) + ":";
            textViewStr += "\n\n" + bookMarkStr + "\n\n";
            viewHolder.textView.setText(textViewStr);
            return convertView;
        }
    }

    /**
     * Launch this Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BookMarkInfoDisplayActivity.class);
        ActivityNavigator.startActivity(context, intent);
    }
}
