/*
 * Book category web page: after the base setup it loads the URL from AppUtils.getSortUrl into the
 * inherited web view through SignUtil.
 */
package com.norveza.activity;

import com.norveza.common.AppUtils;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;

/**
 * 书城书籍分类页
 */
public class SortWebActivity extends BookCityWebBase {

    @Override
    public void onRequestStart() {
        super.onRequestStart();
        url = AppUtils.getSortUrl(this);
        SignUtil.loadUrl(this, webView, url);
    }

	@Override
	protected int getLayoutId() {
		return R.layout.act_sort_web;
	}

}
