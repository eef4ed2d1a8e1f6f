/*
 * Fills a plain ListView with the current user's auto-buy books, keeping mBooks and the adapter's
 * names in the same order so that a row's position picks the same book in both. A tap passes that
 * book's id and 0, 0 to updateAutoBuyBookState, then removes it from both lists and shows a toast.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.model.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The books that are bought automatically, chapter by chapter; a tap stops it for that book.
 */
public class CancleBuyActivity extends ActivityBase {
    private final List<BookInfo> mBooks = new ArrayList<BookInfo>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String userId = UserInfoManager.getUserInfo(this).getUserId();
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        List<BookInfo> books = BookInfoProvider.getInstance().getAllAutoBuyBookInfo(userId, false);
        // A null result leaves both lists empty, so the screen shows a blank list.
        if (books != null) {
            for (BookInfo book : books) {
                mBooks.add(book);
                mAdapter.add(book.getBookName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookInfo book = mBooks.remove(position);
                BookInfoProvider.getInstance().updateAutoBuyBookState(userId, book.getBookId(), 0, 0);
                // Removing by position in both keeps them aligned: tapping row 2 of 5 drops index
                // 2 from each, and the old row 3 becomes row 2.
                mAdapter.remove(mAdapter.getItem(position));
                showToast("已取消自动购买");
            }
        });
        setContentView(list);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }
}
