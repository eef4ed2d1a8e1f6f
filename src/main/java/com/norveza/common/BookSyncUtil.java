/*
 * Copies a signed-in user's bookmarks from the server into the local bookmark store when the
 * device holds none for that user. syncIfNeeded decides whether a sync is due. syncBooks then
 * fetches on a background task, saves each bookmark under the user id and flags the bookshelf for
 * a refresh.
 */
package com.norveza.common;

import android.content.Context;

import com.google.gson.Gson;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserInfoManager;

import java.util.List;

/**
 * Brings a signed-in user's bookshelf from the server to a device that has none yet.
 */
public class BookSyncUtil {

    /** The user's bookmarks as the server keeps them. */
    private static class BookMarkListRequest extends NetRequestTask<BookMarkInfo[]> {

        /**
         * Fixed at construction, because the request runs off the caller's thread.
         */
        private final String mUserId;

        BookMarkListRequest(String userId) {
            mUserId = userId;
        }

        @Override
        protected String[] getUrls() {
            return AccountStore.getInstance().getUrls("andapi", "/andapi/bookmark/list");
        }

        @Override
        protected RequestParams getRequestParams() {
            RequestParams params = new RequestParams(false);
            params.put("user_id", mUserId);
            return params;
        }

        /**
         * Gson maps the JSON array in the body to bookmark objects, one per element.
         */
        @Override
        protected BookMarkInfo[] parseResult(String result, NetResponse<BookMarkInfo[]> response) {
            return new Gson().fromJson(result, BookMarkInfo[].class);
        }
    }

    /**
     * Brings the server's shelf when a signed-in user has no bookmarks here and has not synced
     * yet; the start (splash) and the older splash (Loading) ask for it.
     */
    public static void syncIfNeeded(Context context) {
        UserInfo user = UserInfoManager.getUserInfo(context);
        // All three must hold: there is a user record, the session is signed in, and BookUtil
        // reports that this user still needs a sync.
        if (user != null && SignUtil.isLoggedIn() && BookUtil.needsSync(context, user.getUserId())) {
            List<BookMarkInfo> bookMarks = BookMarkDao.getInstance().queryByUser(user.getUserId());
            // A null list and an empty list both count as no shelf, while a single local bookmark
            // is enough to skip the fetch.
            if (bookMarks == null || bookMarks.isEmpty()) {
                syncBooks(context);
            }
        }
    }

    public static void syncBooks(final Context context) {
        // The id is read before the task starts, so a user record must exist when this is called.
        final String userId = UserInfoManager.getUserInfo(context).getUserId();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                NetResponse<BookMarkInfo[]> response = new BookMarkListRequest(userId).execute();
                BookMarkInfo[] bookMarks = response.getResult();
                // A failed request saves nothing and sets no refresh flag.
                if (bookMarks == null) {
                    return;
                }
                for (BookMarkInfo bookMark : bookMarks) {
                    // Each record gets the local user id so that queryByUser finds it later.
                    bookMark.setUserId(userId);
                    BookMarkDao.getInstance().saveBookMark(bookMark);
                }
                // The flag is raised only after every bookmark is saved, so the shelf reloads the
                // full list.
                BookshelfManager.getInstance().setNeedRefresh(true);
            }
        }, true);
    }
}
