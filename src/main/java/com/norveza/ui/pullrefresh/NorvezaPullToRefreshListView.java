package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norveza.android.ui.pullrefresh.PullToRefreshListView;

/**
 * The list with pull-down refresh and load at the end, telling the outcome of a refresh in its
 * header.
 */
public class NorvezaPullToRefreshListView extends PullToRefreshListView {

    public NorvezaPullToRefreshListView(Context context) {
        super(context);
    }

    public NorvezaPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView getListView() {
        return getRefreshableView();
    }

    /** Ends both a pull-down refresh and a load at the end. */
    public void onPullRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    /** Ends the refresh; the tip, when given, stays in the header. */
    public void setPullRefreshResult(boolean success, String tip) {
        onPullRefreshComplete();
        showTip(tip);
    }

    public void setPullRefreshNoNetWork(String tip) {
        onPullRefreshComplete();
        showTip(tip);
    }

    private void showTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            getHeaderView().setText(tip);
        }
    }
}
