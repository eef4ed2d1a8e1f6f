/*
 * Posts the user id to NOTICE_PATH on the andapi server through requestText and turns the notices
 * array of the reply into a list of strings for the shelf tab.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf tab's controller (2): request(0) answers the server's shelf notices, a list of
 * "id##text" strings (RESULT_TIMEOUT when the request fails); setEditing notes whether the shelf is
 * being edited.
 */
public class ShelfController extends BaseController {

    static final String NOTICE_PATH = "/andapi/shelf/notice";

    private boolean editing;

    public ShelfController(Context context) {
        super(context);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", CommonParams.getUserId());
        // The body is handed to answer as received, with no decoding step.
        requestText(AccountStore.getInstance().getUrls("andapi", NOTICE_PATH), params, new TextReader() {
            @Override
            public void read(String body) {
                answer(body);
            }
        });
    }

    private void answer(String body) {
        try {
            // An empty body becomes "", which JSONObject rejects, so it is a parse error rather
            // than an empty list.
            JSONObject json = new JSONObject(TextUtils.isEmpty(body) ? "" : body);
            JSONObject data = json.optJSONObject("data");
            // A reply without data or without notices, by contrast, delivers an empty list with
            // RESULT_OK.
            JSONArray items = data == null ? null : data.optJSONArray("notices");
            List<String> notices = new ArrayList<String>();
            for (int i = 0; items != null && i < items.length(); i++) {
                // optString turns each element into text, so a numeric element such as 5 becomes
                // "5".
                notices.add(items.optString(i));
            }
            deliver(RESULT_OK, notices);
        } catch (JSONException e) {
            deliver(RESULT_PARSE_ERROR, null);
        }
    }
}
