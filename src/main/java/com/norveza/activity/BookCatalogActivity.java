/*
 * Shows a book's chapter names in a plain list and opens the reader at a tapped chapter. The
 * catalog loads asynchronously and is applied on the UI thread. A tap turns the chosen chapter
 * into a bookmark for the current user and passes it to BookReaderLauncher.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.BookReaderLauncher;
import com.norveza.controllerpad.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalog (extra "bookId"): its chapters, loaded through CatalogManager; a tap reads the
 * chapter. Without a book id, or when the catalog can't be had, the list stays empty.
 */
public class BookCatalogActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Parallel to the adapter: entry i is the chapter whose name is row i, kept so a tap can
     * recover the whole bean.
     */
    private final List<BookCatalogBean> chapters = new ArrayList<BookCatalogBean>();
    private ArrayAdapter<String> adapter;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_catalog);
        ((CommonTitle) findViewById(R.id.title)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Holds only chapter names, one text row each.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.book_catalog_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        bookId = getIntent().getStringExtra("bookId");
        if (!TextUtils.isEmpty(bookId)) {
            // The loaded catalog is moved onto the UI thread before showCatalog touches the
            // adapter.
            CatalogManager.getInstance().loadCatalog(bookId, UserInfoManager.getUserInfo(this).getUserId(),
                    new CatalogManager.CatalogCallback() {
                        @Override
                        public void onCatalogLoaded(final BookCatalogInfo catalogInfo) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCatalog(catalogInfo);
                                }
                            });
                        }

                        @Override
                        public void onCatalogFailed() {
                            // Unlike the success path, this calls showToast straight from the
                            // callback.
                            showToast(getString(R.string.net_error_text));
                        }
                    });
        }
    }

    private void showCatalog(BookCatalogInfo catalogInfo) {
        // Both are cleared together so a repeated load doesn't append to old rows, and positions
        // stay aligned.
        chapters.clear();
        adapter.clear();
        // A null catalog or null chapter list leaves both empty.
        if (catalogInfo != null && catalogInfo.getCatalogList() != null) {
            for (BookCatalogBean chapter : catalogInfo.getCatalogList()) {
                chapters.add(chapter);
                adapter.add(chapter.getChapterName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position matches this list index for index, so the row tapped is the chapter
        // read.
        BookCatalogBean chapter = chapters.get(position);
        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId(UserInfoManager.getUserInfo(this).getUserId());
        mark.setBookId(bookId);
        mark.setChapterId(chapter.getChapterId());
        mark.setBookType(9);
        BookReaderLauncher.launch(this, mark, -1);
    }

    /**
     * These request hooks do nothing here, so the screen shows no loading state of its own.
     */
    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }
}
