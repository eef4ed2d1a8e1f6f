/*
 * Builds one popup list in the constructor and refills it on each show call from the given
 * keywords. The adapter is bound to the words list, so clearing and adding there, then calling
 * notifyDataSetChanged, updates the rows. A tapped row's word goes to the search method of the
 * hosting activity when it is one of the two search activity types, and the popup then closes.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norveza.activity.BookSearchParentActivity;
import com.norveza.activity.BookSearchResultActivity;
import com.norveza.logic.model.SearchKeyword;

import java.util.ArrayList;
import java.util.List;

/**
 * The old search pages' popup under the search box: the history or the suggestions; a tap
 * searches the word on the page that shows it.
 */
public class SearchViewport {

    private final Activity activity;
    private final ListView listView;
    private final PopupWindow window;
    /**
     * The adapter's backing list; any change to it must be followed by notifyDataSetChanged.
     */
    private final List<String> words = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public SearchViewport(Activity activity) {
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, words);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(words.get(position));
            }
        });
        window = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touch on, a touch outside the popup dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    private void search(String word) {
        // An activity of any other type gets no search, yet the popup still closes below.
        if (activity instanceof BookSearchResultActivity) {
            ((BookSearchResultActivity) activity).search(word);
        } else if (activity instanceof BookSearchParentActivity) {
            ((BookSearchParentActivity) activity).search(word);
        }
        dismiss();
    }

    /** Shows the words below the anchor; with none it closes. */
    public void show(Activity owner, String keyword, View anchor, List<SearchKeyword> results) {
        words.clear();
        // Null results count as none: the list stays empty and the popup is closed.
        if (results != null) {
            for (SearchKeyword result : results) {
                words.add(result.getKeyword());
            }
        }
        adapter.notifyDataSetChanged();
        // A finishing owner closes the popup rather than showing it.
        if (words.isEmpty() || owner.isFinishing()) {
            dismiss();
        } else if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
