package com.norveza.activity.viewport;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norveza.controllerpad.R;

/**
 * The "more" row under a list of the search page: its back (footer_back) with the text
 * (footer_content), and the loading part (footer_show_dialog) shown while a page loads.
 */
public class FooterView extends FrameLayout {

    public FooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_search_footer, this);
    }
}
