package com.norveza.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState;
import com.norveza.controller.main.R;
import com.norveza.event.MsgNumUpdateEvent;
import com.norveza.msgcenter.msgnotice.NoticeFragment;
import com.norveza.msgcenter.msgnum.MsgNumStore;
import com.norveza.msgcenter.msgreply.MsgReplyFragment;
import com.norveza.skin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 *
 */
public class MsgCenterActivity extends ViewPagerBaseActivity {
    private static final String STATE_NOTICE_KEY = "state_notice";
    private static final String STATE_COMMENT_KEY = "state_comment";

    private ViewPagerState.ViewPagerInfo noticeTab;
    private ViewPagerState.ViewPagerInfo commentTab;

    /**
     * The transition override is applied right after the start call, so it affects this launch.
     */
    public static void start(Context context) {
        ActivityNavigator.startActivity(context, new Intent(context, MsgCenterActivity.class));
        ActivityNavigator.overrideTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens on the notice tab (0) only when notices are unread, otherwise on the comment tab
        // (1). This matches the order tabs are added in getViewPagerInfos. Both values are set
        // before super.onCreate runs.
        setInitSelectedPosition(MsgNumStore.getNoticeNum() > 0 ? 0 : 1);
        setTitle(getString(R.string.msg_center_label));

        super.onCreate(savedInstanceState);
        SkinUtils.setWindowBackground(this, getWindow().getDecorView(), R.color.c6);
        // Registered here and unregistered in onDestroy, so count events reach only a live
        // activity.
        EventBus.register(this);
        setWatchKeyboardStatusFlag(true);
    }

    @Override
    public List<ViewPagerState.ViewPagerInfo> getViewPagerInfos() {
        // The list order fixes tab positions: notice is 0 and comment is 1. Each call builds new
        // fragments and replaces both tab fields.
        final List<ViewPagerState.ViewPagerInfo> viewPagerInfos = new ArrayList<>();
        noticeTab = new ViewPagerState.ViewPagerInfo(STATE_NOTICE_KEY, getResources().getString(R.string.msg_notice), new NoticeFragment());
        commentTab = new ViewPagerState.ViewPagerInfo(STATE_COMMENT_KEY, getResources().getString(R.string.msg_comment), new MsgReplyFragment());
        viewPagerInfos.add(noticeTab);
        viewPagerInfos.add(commentTab);
        updateUnreadCounts();
        return viewPagerInfos;
    }

    private void updateUnreadCounts() {
        // Both tabs are null until getViewPagerInfos has run, and an update arriving before then
        // is skipped.
        if (noticeTab != null && commentTab != null) {
            noticeTab.setNumber(MsgNumStore.getNoticeNum());
            commentTab.setNumber(MsgNumStore.getCommentNum());
        }
    }

    @Subscribe
    public void onEventMainThread(MsgNumUpdateEvent event) {
        // Counts are copied into the tabs first, then the tab bar is redrawn so the badges show
        // them.
        updateUnreadCounts();
        refreshTabBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }
}
