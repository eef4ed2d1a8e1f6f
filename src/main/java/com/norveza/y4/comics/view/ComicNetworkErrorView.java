/*
 * Network-error view for the comic screens that keeps the base NetworkErrorView's constructors but
 * swaps in its own layout through the initView hook.
 */
package com.norveza.y4.comics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.y4.R;

/**
 * @description 重载本地基础库的NetworkErrorView，以满足特定需求
 */
public class ComicNetworkErrorView extends NetworkErrorView {
    public ComicNetworkErrorView(Context context) {
        super(context);
    }

    public ComicNetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicNetworkErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context){
        // With a null root the layout_ attributes on the XML's top element are dropped, and
        // addView gives the child this container's default layout params.
        View view = LayoutInflater.from(context).
                inflate(R.layout.comic_act_nonetwork, null, false);
        view.setVisibility(View.VISIBLE);
        addView(view);
    }
}
