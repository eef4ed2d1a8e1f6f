/*
 * Shows a stored per-user notice in a NoticeDialog when the context and tab allow it.
 * showNoticeIfNeeded asks shouldShowNotice, loads the current user's NoticeInfo from
 * NoticeStorage, and passes a non-null result to showNoticeDialog. showNoticeDialog copies the
 * notice into a NoticeBean, attaches statistics listeners and shows the dialog. After showing, it
 * clears both the user's stored notice and the stored phone number, so the same stored notice is
 * not shown again.
 */
package com.norveza.notice;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.NoticeDialog;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.model.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

public class NoticePopupManager {

    /**
     * Tab tags on which a notice may appear when the context is not MainActivity.
     */
    private static final List<String> TAB_TAGS;

    static {
        TAB_TAGS = new ArrayList<>();
        TAB_TAGS.add("tag_bookshelf");
        TAB_TAGS.add("tag_searchbook");
        TAB_TAGS.add("tag_bookstore");
        TAB_TAGS.add("tag_writer");
        TAB_TAGS.add("tag_personal");
    }

    public static void showNoticeIfNeeded(Context context, String tab) {
        if (shouldShowNotice(context, tab)) {
            final String userId = AccountUtils.getUserId();
            NoticeInfo noticeInfo = NoticeStorage.loadNotice(userId);
            if (noticeInfo != null) {
                showNoticeDialog(context, noticeInfo);
            }
        }
    }

    private static void showNoticeDialog(Context context, final NoticeInfo noticeInfo) {
        // The threshold here is <= 0, while shouldShowNotice needs < 0 for MainActivity. A counter
        // of 0 therefore lets a notice through only for other contexts whose tab is listed.
        if (com.norveza.activity.bookshelf.dialog.DialogStateManager.getShowingDialog() <= 0) {
            NoticeBean noticeBean = new NoticeBean();
            noticeBean.setJumpUrl(noticeInfo.getJumpUrl());
            noticeBean.setButtonText(noticeInfo.getButtonText());
            noticeBean.setContent(noticeInfo.getContent());
            noticeBean.setPopType("6");
            noticeBean.setTitle(context.getString(R.string.taobao_notice_dialog_title));
            // Precondition: context must be an Activity. This cast runs before the instanceof
            // check further down, so any other Context throws ClassCastException here.
            NoticeDialog dialog = new NoticeDialog((Activity) context, noticeBean);
            dialog.setAutoDismiss(false);
            dialog.setStyle(3);
            dialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsAgent.onEvent("MainActivity", "t_ncc");
                }
            });
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TYPE_2, TYPE_3 and TYPE_5 record the same event. Any other type, such as 0,
                    // records nothing.
                    switch (noticeInfo.getType()) {
                        case NoticeInfo.TYPE_1:
                            StatisticsAgent.onEvent("MainActivity", "t_nck");
                            break;
                        case NoticeInfo.TYPE_3:
                        case NoticeInfo.TYPE_5:
                            StatisticsAgent.onEvent("MainActivity", "t_ncl");
                            break;
                        case NoticeInfo.TYPE_4:
                            StatisticsAgent.onEvent("MainActivity", "t_ncb");
                            break;
                        case NoticeInfo.TYPE_2:
                            StatisticsAgent.onEvent("MainActivity", "t_ncl");
                            break;
                    }
                }
            });
            // If the activity is finishing, nothing is shown and nothing is cleared, so the stored
            // notice remains for a later call.
            if (context instanceof Activity && !((Activity)context).isFinishing()) {
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                final String userId = AccountUtils.getUserId();
                // Storage is cleared only after show(), so a notice that was never displayed is
                // not lost.
                NoticeStorage.clearNotice(userId);
                NoticeStorage.clearPhoneNum();
            }
        }
    }

    private static boolean shouldShowNotice(Context context, String tab) {
        boolean isShow;
        // For MainActivity the tab is ignored and only a negative dialog counter allows the
        // notice. For other contexts only the tab matters: "tag_writer" passes, while an unlisted
        // tag or null fails.
        if (context instanceof MainActivity) {
            isShow = com.norveza.activity.bookshelf.dialog.DialogStateManager.getShowingDialog() < 0;
        } else {
            isShow = TAB_TAGS.contains(tab);
        }
        return isShow;
    }
}
