/*
 * Fetches one book's catalog from the server and turns the JSON reply into a BookCatalog.
 * requestCatalog builds an encrypted, signed request against mirror hosts, decodes the reply bytes
 * with M9Util and passes the JSON data object to parseCatalog. parseBookCatalog applies the same
 * parsing to a JSON string the caller already holds. Outcomes are reported as result codes on a
 * NetResponse: 200 for success, 10006 for a non-200 server state, 10005 for unparsable JSON and
 * 10103 for a transport error.
 */
package com.norveza.writer.read.bookcatalog;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取目录数据
 */
public class BookCatalogRequester {

    private static final String TAG = CommonUtils.makeLogTag("WriterBookCatalogRequester");

    /**
     * 目录相关请求
     *
     * @param bookId 作品Id
     */
    public static NetResponse<BookCatalog> requestCatalog(final String userId, final String bookId) {
        // Filled in by the callbacks below and returned once client.request returns; its fields
        // reflect the outcome only after one of those callbacks has run.
        final NetResponse<BookCatalog> response = new NetResponse<BookCatalog>();

        HttpClient client = HttpClient.getInstance();

        String[] mirrorTkHosts = AccountStore.getInstance().getMirrorHosts("walden", NorvezaUrls.getBookCatalogUrl());

        RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        params.addParam("bookId", bookId);
        params.addParam("user_id", userId);

        // 添加时间戳
        String timestamp = String.valueOf(NetworkUtils.getTimestamp());
        params.addParam("timestamp", timestamp);
        // The signed text is bookId, timestamp and userId joined in that order with no separator.
        // For example, "b1", "t" and "u9" give "b1tu9". Changing the order or any of these values
        // changes the signature.
        String originalSign = bookId + timestamp + userId;
        String sign = SecuritySigner.sign(GeneralSignType.APPEND_BOOK_KEY_TYPE, originalSign);
        SignHelper.addCommonParams(params.getParams());
        // The signature covers only bookId, timestamp and userId; the common parameters added just
        // before are not part of it.
        params.addParam("sign", sign);

        HashMap<String, String> headerParams = CommonParams.getHeaderParams();
        // user_id is taken out of the header map before it is attached, leaving it only as the
        // request parameter covered by the signature.
        headerParams.remove("user_id");
        params.addHeaders(headerParams);

        client.request(mirrorTkHosts, params, new HttpCallback() {
            @Override
            public void onError(Throwable error) {
                LogUtils.info(TAG, "onError() error=" + error);
                response.setResultCode(10103);
                response.setMsg(NorvezaApplication.getAppContext().getString(R.string.net_error_text));
            }

            @Override
            public void onSucceed(int statusCode, byte[] data) {
                String result = M9Util.getDecodeData(data);
                LogUtils.info(TAG, "onSucceed() statusCode=" + statusCode + ",result=" + result);

                try {
                    JSONObject obj = new JSONObject(result);
                    // optInt yields 0 when state is missing, which falls into the 10006 branch.
                    int state = obj.optInt("state");

                    if (200 == state) {
                        response.setResultCode(200);
                        BookCatalog catalog = parseCatalog(bookId, obj.optJSONObject("data"));
                        response.setResult(catalog);
                    } else {
                        response.setResultCode(10006);
                    }

                    // The server message is copied in both the success and the failure branch.
                    response.setMsg(obj.optString("message"));
                } catch (JSONException e) {
                    LogUtils.error(TAG, String.valueOf(e));
                    response.setResultCode(10005);
                    response.setMsg(NorvezaApplication.getAppContext().getString(R.string.msg_exception_parser));
                }
            }
        });
        return response;
    }

    /**
     * 解析目录数据
     *
     * @return 作品目录详细信息
     */
    public static BookCatalog parseBookCatalog(String bookId, String jsonString) throws JSONException {

        // Throws JSONException when the text is not a JSON object, so callers must handle that as
        // well as a null return.
        JSONObject rootJson = new JSONObject(jsonString);
        BookCatalog bookCatalog = null;
        int state = rootJson.optInt("state");

        // A non-200 state, or a 200 reply without a data object, yields null.
        if (state == 200) {
            bookCatalog = parseCatalog(bookId, rootJson.optJSONObject("data"));
            LogUtils.info(TAG, "解析网页数据结果：" + (bookCatalog == null ? "null" :
                    bookCatalog.getChapterList() == null ? "list null" : bookCatalog.getChapterList().size()));
        } else {
            LogUtils.error(TAG, "parseBookCatalog error: " + jsonString);
        }

        return bookCatalog;
    }

    public static BookCatalog parseCatalog(String bookId, JSONObject catalogJson) throws JSONException {
        BookCatalog catalog = null;

        if (catalogJson == null) {
            LogUtils.error(TAG, "parseCatalog error: catalogJson is null");
        } else {
            catalog = new BookCatalog();

            catalog.setBookId(bookId);
            catalog.setBookName(catalogJson.optString("bookName"));
            catalog.setAuthorName(catalogJson.optString("authorName"));

            catalog.setHide(catalogJson.optBoolean("hide"));
            catalog.setCoverIsOpen(catalogJson.optBoolean("coverIsOpen"));

            catalog.setState(catalogJson.optString("state"));
            catalog.setChapterNum(catalogJson.optInt("chapterNum"));
            catalog.setWordCount(catalogJson.optInt("wordCount"));

            // chapterList holds volumes, not chapters: each element carries a volumeList whose
            // entries are the chapters, and all of them are appended to one flat list. For
            // example, volumes with 3 and 2 chapters give a five-entry list in that order.
            if (catalogJson.has("chapterList")) {
                List<CatalogChapter> chapterList = new ArrayList<CatalogChapter>();
                // The list is attached before filling, so a present but empty chapterList leaves
                // an empty, non-null list.
                catalog.setChapterList(chapterList);

                // getJSONArray throws if chapterList is present but not an array, aborting the
                // whole parse.
                JSONArray chapterArray = catalogJson.getJSONArray("chapterList");
                int chapterSize = chapterArray.length();

                for (int j = 0; j < chapterSize; j++) {
                    JSONObject chapterJson = chapterArray.optJSONObject(j);

                    // volumeList is read as text and reparsed, so it is accepted either as an
                    // array or as a string holding one. A volume without it gives text that is not
                    // an array, and the JSONException aborts the whole parse.
                    JSONArray volumeList = new JSONArray(chapterJson.optString("volumeList"));
                    int volumeListSize = volumeList.length();
                    for (int k = 0; k < volumeListSize; k++) {
                        chapterJson = volumeList.getJSONObject(k);

                        CatalogChapter chapter = new CatalogChapter();
                        chapter.setChapterId(chapterJson.optString("chapterId"));
                        chapter.setChapterName(chapterJson.optString("chapterName"));

                        // The order is read from the chapterOrdid key and kept as text.
                        chapter.setChapterOrder(chapterJson.optString("chapterOrdid"));
                        // Every parsed chapter is marked available; nothing in the payload decides
                        // this.
                        chapter.setAvailable(true);

                        chapterList.add(chapter);
                    }

                }
            }
        }
        return catalog;
    }

}
