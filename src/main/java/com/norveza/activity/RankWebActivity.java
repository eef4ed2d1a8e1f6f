/*
 * Web page screen that, after the base request setup runs, loads the rank URL from AppUtils into
 * the web view through SignUtil.
 */
package com.norveza.activity;

import com.norveza.common.AppUtils;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;

/**
 * 排行
 */
public class RankWebActivity extends BookCityWebBase {
    @Override
    public void onRequestStart() {
        super.onRequestStart();
        url = AppUtils.getRankUrl(this);
        SignUtil.loadUrl(this, webView, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_rank_web;
    }
}
