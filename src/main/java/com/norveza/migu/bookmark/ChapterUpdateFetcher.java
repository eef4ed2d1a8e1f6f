/*
 * Asks the Migu status URL whether a bookmarked book has chapters after the given one, and turns
 * the JSON reply into a ChapterUpdateInfo. fetch builds the query and runs the request. It then
 * hands the body to parseResponse, which copies the local and external ids from the constructor
 * onto the result.
 */
package com.norveza.migu.bookmark;

import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.UrlUtils;
import com.norveza.developer.QaConfigLoader;
import com.norveza.migu.MiguUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterUpdateFetcher {
    private static final String TAG = "MiguBookMarkUpdateManager";
    private static final boolean DEBUG = QaConfigLoader.DEBUG;
    private static final String VERSION_TYPE = "9";

    private String mBookId;
    /**
     * External id sent as the bid parameter; unlike the other two ids it is not checked for
     * emptiness.
     */
    private String miguBookId;
    private String chapterId;

    public ChapterUpdateFetcher(String bookId, String miguBookId, String chapterId) {
        this.mBookId = bookId;
        this.miguBookId = miguBookId;
        this.chapterId = chapterId;
    }

    public ChapterUpdateInfo fetch() {
        // If either id is missing there is nothing to ask about, so no request is made.
        if (TextUtils.isEmpty(mBookId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }

        String url = MiguUrls.getStatusUrl();
        url = UrlUtils.appendParam(url, "bid", miguBookId);
        url = UrlUtils.appendParam(url, "cid", chapterId);
        url = UrlUtils.appendParam(url, "vt", VERSION_TYPE);

        // A one-element array lets the anonymous callback store its result. It is read as soon as
        // get returns, so a value comes back only if the callback has already run by then.
        // Otherwise, and on any error, fetch returns null.
        final ChapterUpdateInfo[] result = new ChapterUpdateInfo[1];
        HttpClient client = HttpClient.getInstance();
        client.get(new String[]{url}, new RequestParams(false),
                new HttpCallback() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(int statusCode, String responseJson) {
                        result[0] = parseResponse(responseJson);
                    }
                }
        );

        return result[0];
    }

    private ChapterUpdateInfo parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);

                // optString gives an empty string for a missing key, so a reply without these
                // fields still yields an object with empty values.
                String orderState = json.optString("status");
                String cid = json.optString("nextChapterId");
                String remainChapterNum = json.optString("remainChapterNum");

                ChapterUpdateInfo info = new ChapterUpdateInfo();
                info.setBookId(mBookId);
                info.setMiguBookId(miguBookId);
                info.setStatus(orderState);
                info.setNextChapterId(cid);
                info.setRemainChapterNum(remainChapterNum);

                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
