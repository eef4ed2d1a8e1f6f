/*
 * A GET to the one URL given at construction, with no parameters; Gson turns the body into an
 * AuthorWordsBean.
 */
package com.norveza.model.request;

import com.google.gson.Gson;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.RequestParams;
import com.norveza.model.bean.AuthorWordsBean;

/** Fetches a chapter's author words (JSON {"authorWords": ...}) from the catalog's URL. */
public class AuthorWordsRequest extends NetRequest<AuthorWordsBean> {
    private final String mUrl;

    public AuthorWordsRequest(String url) {
        mUrl = url;
    }

    @Override
    protected String[] getUrls() {
        return new String[]{mUrl};
    }

    @Override
    protected RequestParams getRequestParams() {
        return new RequestParams();
    }

    @Override
    protected int getMethod() {
        return NetRequestTask.METHOD_GET;
    }

    @Override
    protected AuthorWordsBean parseResponse(String result, HttpResult<AuthorWordsBean> response) {
        // A body Gson can't read, such as malformed JSON or a field of the wrong type, throws a
        // RuntimeException that becomes a null result instead of leaving parseResponse.
        try {
            return new Gson().fromJson(result, AuthorWordsBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
