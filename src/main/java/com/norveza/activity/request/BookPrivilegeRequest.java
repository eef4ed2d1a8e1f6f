/*
 * Network task whose request parameters come from the three setters plus the signed-in user's id,
 * and whose JSON reply Gson parses into BookDiscountAndPrivilegeInfo. The setters only fill
 * fields, so they must be called before the task builds its parameters.
 */
package com.norveza.activity.request;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeInfo;

/**
 * Asks the server for the discount, monthly and privilege state of the given books ("[id,...]"),
 * and the user's wallet.
 */
public class BookPrivilegeRequest extends NetRequestTask<BookDiscountAndPrivilegeInfo> {

    private String mBookIds;
    private boolean mForceRefresh;
    private String mLastBuyTime;

    public void setBookIds(String bookIds) {
        mBookIds = bookIds;
    }

    public void setForceRefresh(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
    }

    public void setLastBuyTime(String lastBuyTime) {
        mLastBuyTime = lastBuyTime;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected String[] getUrls() {
        // The endpoint addresses come from AccountStore for the andapi service and this path.
        return AccountStore.getInstance().getUrls("andapi", "/andapi/book/privilege");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookIds", mBookIds);
        params.put("user_id", AccountUtils.getUserId());
        // The flag is sent as the string 1 or 0.
        params.put("forceRefresh", mForceRefresh ? "1" : "0");
        // lastBuyTime is sent only when it was set; bookIds is sent as given.
        if (mLastBuyTime != null) {
            params.put("lastBuyTime", mLastBuyTime);
        }
        return params;
    }

    @Override
    protected BookDiscountAndPrivilegeInfo parseResult(String result,
            NetResponse<BookDiscountAndPrivilegeInfo> response) {
        // A new Gson is made on each call; Gson returns null for an empty reply and throws on JSON
        // of the wrong shape.
        return new Gson().fromJson(result, BookDiscountAndPrivilegeInfo.class);
    }
}
