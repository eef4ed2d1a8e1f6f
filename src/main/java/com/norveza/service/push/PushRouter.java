/*
 * Turns a push into an in-app destination: the push type picks either an Activity intent with its
 * extras or a hand-off to ExternalActionHandler. Intents built here are tagged with "push" as
 * their source and started in a new task. External types are opened by the handler and start
 * nothing here.
 */
package com.norveza.service.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.activity.MainActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.event.BookshelfNotifyEvent;
import com.norveza.android.utils.event.EventBus;
import com.norveza.appwall.AppWallWebActivity;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.douticket.DouTicketActivity;
import com.norveza.security.UrlDecoder;
import com.norveza.service.external.ExternalAction;
import com.norveza.service.external.ExternalActionDispatcher;
import com.norveza.service.external.ExternalActionHandler;

/**
 * 统一进 APP 各种模块路由的工具类
 */
public class PushRouter {

    private static final String TAG = PushConfig.TAG;
    private static final boolean DEBUG = PushConfig.DEBUG;

    public static void routePush(Context context, AgooPushInfo info) {
        // Returns silently on a null context or push, so nothing opens.
        if (context == null || info == null) {
            return;
        }

        final int type = info.getType();
        final String target = info.getTarget();

        // 外链、书籍详情类型需要 target
        if (TextUtils.isEmpty(target)) {
            // Only these two types need a target; every other type carries on with an empty one.
            if (PushType.TYPE_URL == type || PushType.TYPE_BOOK_COVER == type) {
                return;
            }
        }

        Intent intent = null;
        switch (type) {
            case PushType.TYPE_URL: // 打开外链
                String url = target;
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("pageTitle", info.getTitle());
                intent.putExtra("targetUrl", url);
                break;

            case PushType.TYPE_BOOK_COVER: // 打开书籍详情
                intent = new Intent(context, BookCoverWebActivity.class);
                intent.putExtra("bookId", target);
                intent.putExtra("from", "agoo");
                intent.putExtra("messageID", info.getMessageId());
                break;

            case PushType.TYPE_BOOKSHELF: // 跳转书架
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("com.norveza.intent.extra.TAB_NAME", "tag_bookshelf");
                break;

            case PushType.TYPE_TICKET:
                intent = new Intent(context, DouTicketActivity.class);
                break;

            case PushType.TYPE_APP_WALL:
                intent = new Intent(context, AppWallWebActivity.class);
                // The push title is passed in two argument positions.
                AppWallWebActivity.fillIntent(intent, info.getTarget(), info.getTitle(), 501, info.getTitle());
                break;

            case PushType.TYPE_BOOKSHELF_EVENT:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("com.norveza.intent.extra.TAB_NAME", "tag_bookshelf");

                // The event is posted before the intent below is started.
                BookshelfNotifyEvent shelfNotifyEvent = new BookshelfNotifyEvent();
                shelfNotifyEvent.showBookshelfCorner = true;
                EventBus.post(shelfNotifyEvent);
                break;

            case PushType.TYPE_EXTERNAL_FIRST:
            case PushType.TYPE_EXTERNAL_SECOND:
            case PushType.TYPE_LOCAL_PUSH:
                // The three types share one path: the target is decoded and handed to
                // ExternalActionHandler.open, and intent stays null, so nothing more starts here.
                ExternalAction externalAction = new ExternalAction();
                externalAction.setData(UrlDecoder.decode(info.getTarget()));
                externalAction.setFrom("push");
                ExternalActionHandler.open(context, externalAction);
                break;

            default:
                // Unknown types are logged and open nothing.
                LogUtils.error(TAG, "    agoo Push received an error Type " + type);
                break;
        }

        if (intent != null) {
            ExternalActionDispatcher.putFrom(intent, "push");
            // NEW_TASK lets startActivity work from a non-Activity context such as a receiver or
            // the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
