/*
 * Posts a download-URL request to the andapi /andapi/book/downurl address and returns an
 * ApiResponse that the HTTP callbacks fill in. A whole-book request is a chapter-range request
 * with no start or end chapter id, so both calls share one body. Every request carries the book
 * id, the format and the current user's id, and the chapter range is added only when a start id is
 * given.
 */
package com.norveza.download.batch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;

/**
 * Asks the book server for a download file's URL: the whole book, or a chapter range. A
 * successful answer {"state":200,"data":{"url","fileSize","rCid","sha1"}} gives the values
 * data_key_url, data_key_file_size (Integer), data_r_cid and data_sha1.
 */
public class BatchDownloadApi {

    public static ApiResponse requestBookUrl(String bookId, String format) {
        return requestChapterRangeUrl(bookId, null, null, format);
    }

    public static ApiResponse requestChapterRangeUrl(String bookId, String startCid, String endCid, String format) {
        RequestParams params = new RequestParams(false);
        params.put("bookId", bookId);
        params.put("format", format);
        // the user whose purchases the server checks the file's paid chapters against
        params.put("user_id", AccountUtils.getUserId());
        // endCid is sent along with startCid as given; a null startCid leaves both out, which is
        // how requestBookUrl asks for the whole book.
        if (startCid != null) {
            params.put("startCid", startCid);
            params.put("endCid", endCid);
        }
        params.setPost(true);
        final ApiResponse response = new ApiResponse();
        HttpClient.getInstance().request(AccountStore.getInstance().getUrls("andapi", "/andapi/book/downurl"),
                params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        // A null body leaves json null and takes the failure branch; success needs
                        // a state that is present and equal to 200, so {"state":403} fails without
                        // any error message.
                        JsonObject json = body == null ? null : new JsonParser().parse(body).getAsJsonObject();
                        if (json == null || !json.has("state") || json.get("state").getAsInt() != 200) {
                            response.setSuccess(false);
                            return;
                        }
                        JsonObject data = json.getAsJsonObject("data");
                        response.setSuccess(true);
                        response.putData("data_key_url", data.get("url").getAsString());
                        // The size is stored as a boxed Integer, so readers of the data map cast
                        // it back to Integer.
                        response.putData("data_key_file_size", Integer.valueOf(data.get("fileSize").getAsInt()));
                        // rCid and sha1 are optional in the answer and become empty strings when
                        // absent, while url and fileSize are read directly.
                        response.putData("data_r_cid", data.has("rCid") ? data.get("rCid").getAsString() : "");
                        response.putData("data_sha1", data.has("sha1") ? data.get("sha1").getAsString() : "");
                    }

                    @Override
                    public void onError(Throwable error) {
                        response.setSuccess(false);
                        // String.valueOf stores the throwable's toString text, and gives "null"
                        // for a null error.
                        response.setErrMsg(String.valueOf(error));
                    }
                });
        // The returned object is the one the callbacks write into; it holds the answer once one of
        // them has run.
        return response;
    }
}
