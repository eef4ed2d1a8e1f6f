/*
 * Web fragment that loads one of two URLs chosen by a mode kept in its arguments.
 */
package com.norveza.fragments;

import android.os.Bundle;

import com.norveza.common.AppUtils;
import com.norveza.common.utils.SignUtil;
import com.norveza.framework.base.BaseWebFragment;

/**
 * 人气榜和新书榜的网页界面
 */

public class WebKitComFragment extends BaseWebFragment{
    // 0 为------------人气榜
    // 1 为------------新书榜
    private int mode = 0;
    public WebKitComFragment(){
    }
    /**
     * The mode goes into the arguments rather than the field, so it is read back in
     * onActivityCreated even when the fragment is rebuilt through the empty constructor.
     */
    public WebKitComFragment(int mode){
        Bundle args = new Bundle();
        args.putInt(WEB_TYPE_KEY, mode);
        setArguments(args);
    }

    private void showLoading() {
        // Any mode other than 0 or 1 loads nothing.
        switch (mode) {
            case 0:
                SignUtil.loadUrl(getActivity(), webView, AppUtils.getHotUrl(getActivity()));
                break;
            case 1:
                SignUtil.loadUrl(getActivity(), webView, AppUtils.getNewUrl(getActivity()));
                break;
            default:
                break;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the mode stays 0.
        if (getArguments() != null) {
            mode = getArguments().getInt(WEB_TYPE_KEY);
        }
        showLoading();
    }
}
