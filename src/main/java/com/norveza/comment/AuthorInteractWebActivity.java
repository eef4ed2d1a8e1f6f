/*
 * Shows the book comment web page with an author-comments title, and puts the page info's title in
 * the action bar when it has one.
 */
package com.norveza.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.android.app.ActionBar;
import com.norveza.controller.main.R;

public class AuthorInteractWebActivity extends BookCommentWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_author_comments));
    }

    @Override
    protected void setupActionBar(ActionBar ab) {
        // Does not call the base version, so the title is not faded out; an absent or empty title
        // leaves the bar as it is.
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getTitle())) {
            setActionBarTitle(pageInfo.getTitle());
        }
    }

}
