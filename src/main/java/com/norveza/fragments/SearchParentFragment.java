/*
 * Shows four search channels as child fragments under a radio-button title bar. tabFragments maps
 * each tab constant to a fragment class. onCreateView finds the radio group, listens to it and
 * adds the hot tab unless a child under that class's name is already present. Each checked change
 * swaps the shown child through switchChildFragment, and currentTabClass records which class is
 * shown.
 */
package com.norveza.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.norveza.activity.Fragments.BookSearchAllFragment;
import com.norveza.activity.Fragments.BookSearchManFragment;
import com.norveza.activity.Fragments.BookSearchRankFragment;
import com.norveza.activity.Fragments.BookSearchWomanFragment;
import com.norveza.controllerpad.R;
import com.norveza.framework.base.BaseActionBarFragment;

public class SearchParentFragment extends BaseActionBarFragment implements RadioGroup.OnCheckedChangeListener {
    protected static final int TAB_HOT = 0;
    protected static final int TAB_BOY = 1;
    protected static final int TAB_GIRL = 2;
    protected static final int TAB_FINISH = 3;

    /**
     * Entries must stay in the order of the TAB constants, since those constants index this array.
     */
    private static final Class<?>[] tabFragments = {
                    // 热门频道
                    BookSearchRankFragment.class,
                    //男生频道
                    BookSearchManFragment.class,
                    //女生频道
                    BookSearchWomanFragment.class,
                    //完结频道
                    BookSearchAllFragment.class,
    };
    private RadioGroup tabGroup = null;
    private View rootView = null;
    /**
     * Starts on the hot tab, matching the child initData adds.
     */
    private Class<?> currentTabClass = tabFragments[TAB_HOT];

    private void switchTab(int checkedId) {
        Class<?> nextTabClass = null;
        // An id outside the four radio buttons leaves nextTabClass null, which is passed on and
        // stored as the current tab.
        switch (checkedId) {
            case R.id.titlebar_radio_hot:
                nextTabClass = tabFragments[TAB_HOT];
                break;
            case R.id.titlebar_radio_boy:
                nextTabClass = tabFragments[TAB_BOY];
                break;
            case R.id.titlebar_radio_girl:
                nextTabClass = tabFragments[TAB_GIRL];
                break;
            case R.id.titlebar_radio_finish:
                nextTabClass = tabFragments[TAB_FINISH];
                break;
        }
        // The old class is needed by the switch, so currentTabClass is updated only afterwards.
        switchChildFragment(R.id.search_frame_content, currentTabClass, nextTabClass, null);
        currentTabClass = nextTabClass;
    }

    @Override
    protected void initViews(View root) {
        tabGroup = (RadioGroup) root.findViewById(R.id.titlebar_radiogroup);
    }

    @Override
    protected void initData() {
        tabGroup.setOnCheckedChangeListener(this);
        // The lookup uses the hot tab's class name as tag; adding only when it is missing keeps a
        // recreated view from adding a second copy.
        if (getChildFragmentManager().findFragmentByTag(tabFragments[TAB_HOT].getName()) == null) {
            addChildFragment(R.id.search_frame_content, tabFragments[TAB_HOT], null);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchTab(checkedId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.inflateLayout(inflater, container, savedInstanceState, R.layout.search_fragment);
        // initViews must run before initData, which uses tabGroup.
        initViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
