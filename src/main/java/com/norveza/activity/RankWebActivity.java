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
        SignUtil.loadUrl(this, webView, AppUtils.getRankUrl(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_rank_web;
    }
}
