package com.norveza.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a book bag row reads the book.
 */
class BookItemClickListener implements AdapterView.OnItemClickListener {
    private final MyBookBagActivity activity;

    BookItemClickListener(MyBookBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.startReadBookBag(activity.bookList.get(position));
    }
}
