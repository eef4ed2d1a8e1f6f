package com.norveza.net;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.AppPaths;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.BookshelfDataHolder;
import com.norveza.service.update.UpdateChecker;

import org.json.JSONObject;

/**
 * Asks the server for the newest version of the app. The answer
 * {"state":200,"data":{"update":{ver, intro, url, md5, popVer, popIntro, popUrl, popMd5, force}}}
 * becomes the holder's update info.
 */
public class UpdateRequest extends NetRequestTask<BookshelfDataHolder> {

    private boolean mCacheEnabled;

    public void setCacheEnabled(boolean cacheEnabled) {
        mCacheEnabled = cacheEnabled;
    }

    @Override
    protected boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    public NetResponse<BookshelfDataHolder> request() {
        return execute();
    }

    @Override
    protected int getMethod() {
        return METHOD_GET;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/update/check");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("ver", AppPaths.getVersionInfo());
        return params;
    }

    @Override
    protected BookshelfDataHolder parseResult(String result, NetResponse<BookshelfDataHolder> response) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject update = json.optJSONObject("data") == null ? null
                    : json.getJSONObject("data").optJSONObject("update");
            if (json.optInt("state") != 200 || update == null) {
                return null;
            }
            BookshelfDataHolder holder = new BookshelfDataHolder();
            holder.setUpdateInfo(UpdateChecker.parseUpdateInfo(update));
            return holder;
        } catch (Exception e) {
            return null;
        }
    }
}
