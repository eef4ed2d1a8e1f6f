/*
 * Fetches the action-bar counts and the comment count from the server and keeps per-user copies in
 * SharedPreferences. fetchActionItems signs the parameters and posts them through request; on a
 * state-200 reply it stores the raw data JSON under actions_<userId>_<bookId> before building the
 * items. getLocalActionItems builds items again from that same key, so a screen can show the last
 * counts before a fetch returns. The items are always five, in COUNT_KEYS order.
 */
package com.norveza.writer.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.controller.main.R;
import com.norveza.security.M9Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者阅读页的数据：底部动作栏（赞、反对、收藏、打赏、帮助）的计数、书评数，以及按用户保存的书籍信息。
 * 服务器的计数在本地留一份，下次打开时先显示。
 */
public class WriterApi {

    static final String ACTIONS_PATH = "/api/writer/book/actions";
    static final String COMMENT_COUNT_PATH = "/api/comment/book/count";
    private static final String PREFS = "writer_read_api";
    /**
     * COUNT_KEYS, TEXTS and ICONS are parallel arrays: index i gives item i's JSON key, label and
     * icon, so all three must keep the same length and order.
     */
    private static final String[] COUNT_KEYS = {"praise", "dispraise", "collect", "reward", "help"};
    private static final int[] TEXTS = {R.string.writer_action_praise, R.string.writer_action_dispraise,
            R.string.writer_action_collect, R.string.writer_action_reward, R.string.writer_action_help};
    private static final int[] ICONS = {R.drawable.writer_action_praise, R.drawable.writer_action_dispraise,
            R.drawable.icon_collect_n, R.drawable.writer_action_reward, R.drawable.icon_help_grey};

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to AppContext, so the fetch methods, which have no context,
        // reach the same preferences.
        Context c = context != null ? context : AppContext.getContext();
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The bar items with the counts last fetched for this user and book (none yet: zero). */
    public static List<ActionItem> getLocalActionItems(Context context, String userId, String bookId) {
        // The key is actions_<userId>_<bookId>, and a null id becomes the text "null", the same
        // way fetchActionItems builds it.
        String saved = prefs(context).getString("actions_" + userId + "_" + bookId, null);
        JSONObject counts = new JSONObject();
        if (saved != null) {
            try {
                counts = new JSONObject(saved);
            } catch (JSONException e) {
                // A corrupt saved string falls back to an empty object, so every count reads as
                // zero.
                counts = new JSONObject();
            }
        }
        return buildItems(context, counts);
    }

    private static List<ActionItem> buildItems(Context context, JSONObject counts) {
        Context c = context != null ? context : AppContext.getContext();
        List<ActionItem> items = new ArrayList<ActionItem>();
        for (int i = 0; i < COUNT_KEYS.length; i++) {
            // Ids are consecutive from ACTION_ID_PRAISE, so collect, the third item, gets
            // ACTION_ID_PRAISE + 2.
            ActionItem item = new ActionItem(ActionItem.ACTION_ID_PRAISE + i, c.getString(TEXTS[i]), ICONS[i]);
            // optInt gives 0 for a missing or non-numeric key; for example, {"praise":7} gives
            // praise 7 and the other four 0.
            item.setNum(counts.optInt(COUNT_KEYS[i]));
            item.setTextColor(c.getResources().getColorStateList(R.color.writer_action_text_selector, c.getTheme()));
            items.add(item);
        }
        return items;
    }

    /** Fetches the counts; code 200 carries the items, which are also kept locally. */
    public static NetResponse<List<ActionItem>> fetchActionItems(String userId, String bookId) {
        RequestParams params = signedParams(userId);
        // A null bookId is sent as an empty string.
        params.put("bookId", bookId == null ? "" : bookId);
        final NetResponse<List<ActionItem>> response = new NetResponse<List<ActionItem>>();
        JSONObject data = request(ACTIONS_PATH, params, response);
        if (data != null) {
            // Written only when request returned data, so a failed fetch leaves the earlier counts
            // in place.
            prefs(null).edit().putString("actions_" + userId + "_" + bookId, data.toString()).apply();
            response.setResult(buildItems(null, data));
        }
        return response;
    }

    /** Fetches the number of comments of the book; the result is an Integer. */
    public static NetResponse<Integer> fetchCommentCount(BookDetailInfo bookInfo) {
        // With no user id, user_id is left out and only the timestamp goes into the sign.
        RequestParams params = signedParams(null);
        params.put("bookId", bookInfo.getBookId() == null ? "" : bookInfo.getBookId());
        NetResponse<Integer> response = new NetResponse<Integer>();
        JSONObject data = request(COMMENT_COUNT_PATH, params, response);
        if (data != null) {
            // A missing count reads as 0.
            response.setResult(data.optInt("count"));
        }
        return response;
    }

    public static void saveBookInfo(BookDetailInfo bookInfo, String bookId, String userId) {
        // Stored as Gson JSON under book_<userId>_<bookId>.
        prefs(null).edit().putString("book_" + userId + "_" + bookId, new Gson().toJson(bookInfo)).apply();
    }

    private static RequestParams signedParams(String userId) {
        RequestParams params = new RequestParams(false);
        params.put("timestamp", NetworkUtils.getTimestamp().toString());
        if (userId != null) {
            params.put("user_id", userId);
        }
        // The sign covers only the params present at this point, the timestamp and any user_id;
        // the common params and later puts such as bookId are added after it.
        params.put("sign", SignHelper.sign(params.getParams(), 1));
        params.putAll(CommonParams.getCommonParams());
        return params;
    }

    /** Posts to the ognv server; returns "data" of a state-200 answer, else null (10103 when unreached). */
    private static JSONObject request(String path, RequestParams params, final NetResponse<?> response) {
        // A one-slot array lets the anonymous callback set a value that the method returns; the
        // method returns whatever the callback stored by the time HttpClient.request returns.
        final JSONObject[] data = new JSONObject[1];
        // Set before the call, and kept unless onSuccess overwrites it with the server's state.
        response.setCode(10103);
        HttpClient.getInstance().request(AccountStore.getInstance().getUrls("ognv", path), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int status, byte[] body) {
                        try {
                            // The body passes through M9Util.m9Decode before JSON parsing; a parse
                            // error records the exception and leaves data null.
                            JSONObject json = new JSONObject(M9Util.m9Decode(body));
                            response.setCode(json.optInt("state"));
                            response.setMsg(json.optString("message"));
                            // Only state 200 keeps data, but any other state still sets code and
                            // msg for the caller.
                            if (response.getCode() == 200) {
                                data[0] = json.optJSONObject("data");
                            }
                        } catch (JSONException e) {
                            response.setException(e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        response.setCode(10103);
                    }
                });
        return data[0];
    }
}
