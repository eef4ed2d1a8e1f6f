/*
 * Fetches one writer book's catalog from the server and syncs it into the local writer database.
 * requestCatalog builds an encrypted, signed POST with the user, a timestamp, the server book id
 * and the stored rTime. It hands the decoded body to parseCatalogResponse from the HTTP callback.
 * The parser writes book fields through WriterBookDao.updateBookByBookId, leaving out those the
 * local change checks flag, and writes each chapter through updateChapter. It then fills the
 * shared ApiResponse with the state code, message, book bean and chapter list; getChapterCount and
 * getTotalSize summarize a chapter list such as the one stored under writeChapterList.
 */
package com.norveza.writer.writerlist;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.database.dao.impl.WriterInfoDao;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.security.M9Util;
import com.norveza.writer.BaseWriterModel;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriterCatalogModel extends BaseWriterModel {

    private static final String TAG = CommonUtils.buildTag("WriterCatalogModel");

    /**
     * bookInfoId is the local row id: it is used to read the stored rTime and to tag parsed
     * chapters with localBookId. bookId is the server id sent in the request. The returned
     * ApiResponse is the same object the callback fills, so it holds whatever the callback has set
     * by the time post returns.
     */
    public ApiResponse requestCatalog(final int bookInfoId, String bookId) {
        RequestParams params;
        String userId = AccountUtils.getUserId();
        String timeStamp = NetworkUtils.getTimestamp().toString();
        final String[] url = AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getWriterCatalogUrl());
        params = new RequestParams(false);
        params.setEncrypt(true);
        // user_id, timestamp and bookId are encoded first and are the only entries present when
        // the signature is computed.
        params.addParam("user_id", StringUtils.encodeParam(userId));
        params.addParam("timestamp", StringUtils.encodeParam(timeStamp));
        params.addParam("bookId", StringUtils.encodeParam(bookId));
        // The sign is computed before encodeParams runs and before rTime and the common params are
        // added, so none of those later values enter the signature; sign itself is added after
        // encodeParams and so is not passed through it.
        String sign = SignHelper.sign(params.getParams(), 1);
        SignHelper.encodeParams(params.getParams());
        params.addParam("sign", sign);

        // rTime comes from the stored book row; a missing row or a value of zero or less sends
        // "0", so a stored 42 sends "42" and a stored -5 sends "0".
        WriterBookInfoBean bookInfoBean = WriterBookDao.getBookInfoById(bookInfoId);
        String rtime;
        if (bookInfoBean != null && bookInfoBean.getrTime() > 0) {
            rtime = String.valueOf(bookInfoBean.getrTime());
        } else {
            rtime = "0";
        }
        params.addParam("rTime", rtime);

        Map<String, String> commonParamas = CommonParams.getCommonParams();
        // Removing user_id keeps the common set from adding a second user_id next to the encoded
        // one already in the params.
        commonParamas.remove("user_id");
        params.addParams(commonParamas);
        LogUtils.i(TAG, "params=" + params.getParams());

        final ApiResponse response = new ApiResponse();
        HttpClient.getInstance().post(url, params, new HttpCallback() {

            @Override
            public void onError(Throwable arg0) {
                LogUtils.i(TAG, "error= " + arg0.getMessage());
                response.setSuccess(false);
            }

            @Override
            public void onSuccess(int respondCode, byte[] bytes) {
                // The HTTP status code is not checked; any body that reaches onSuccess is decoded
                // with M9Util and parsed.
                String resultStr = M9Util.m9Decode(bytes);
                LogUtils.i(TAG, "[WriterCatalogModel] resultStr= " + resultStr);
                // Set before parsing. An empty body leaves it true and a JSON error sets it false.
                // Otherwise the parser replaces it with the state check.
                response.setSuccess(true);
                parseCatalogResponse(bookInfoId, resultStr, response);
            }
        });
        return response;
    }

    /**
     * Every read that can throw (the root object, uTime, cTime and applyText) happens before any
     * database write, so a JSONException marks the response failed without anything having been
     * written.
     */
    private static void parseCatalogResponse(int bookInfoId, String resultStr, ApiResponse response) {
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // state is read as a string, so a missing key gives "" and fails the "200" check
            // below.
            String statecode = jsonObject.optString("state");
            String message = jsonObject.optString("message");

            WriterBookInfoBean wbib = null;
            List<WriterChapterInfoBean> chapterInfoBeanList = new ArrayList<>();
            // Without a data object nothing is written, and the response carries a null book bean
            // and an empty chapter list.
            JSONObject objl = jsonObject.optJSONObject("data");
            if (objl != null) {
                wbib = new WriterBookInfoBean();
                String bookId = objl.optString("bookId");
                String bookName = objl.optString("bookName");
                String coverUrl = objl.optString("coverUrl");
                // Missing coverType and state default to -1, status to
                // WriterConstants.STATE_DRAFT, isDigest to 2 and digestStatus to 4; other missing
                // ints become 0 and missing strings become "".
                int coverType = objl.optInt("coverType", -1);
                int bookSize = objl.optInt("bookSize");
                int state = objl.optInt("state", -1);
                int status = objl.optInt("status", WriterConstants.STATE_DRAFT);
                String failureInfo = objl.optString("failureInfo");
                String bindBookId = objl.optString("bindBookId");
                String bindBookName = objl.optString("bindBookName");
                String bindIntro = objl.optString("bindIntro");
                String norveZaBookId = objl.optString("norveZaBookId");
                int isOnLine = objl.optInt("isOnline");
                // Unlike the opt reads, getLong throws when uTime or cTime is missing or not a
                // number, which ends the parse in the catch.
                long serverUTime = objl.getLong("uTime");
                long cTime = objl.getLong("cTime");
                int classId = objl.optInt("classId");
                String tags = objl.optString("tagIdStr");
                String chapterCount = objl.optString("chapterNum");
                int readNum = objl.optInt("readNum");
                String readNumUrl = objl.optString("readNumUrl");
                int isDigest = objl.optInt("isDigest", 2);
                int digestStatus = objl.optInt("digestStatus", 4);
                String digestFailureInfo = objl.optString("digestFailureInfo");
                String description = objl.optString("bookDesc");
                // rTime is written to the book row below, and requestCatalog reads the stored
                // rTime back for its next request.
                int rTime = objl.optInt("rTime");

                // getJSONArray throws when applyText is absent, so such a response is treated as
                // failed; each element is read with optString, which turns non-string values into
                // their string form.
                JSONArray jsonArray = objl.getJSONArray("applyText");
                ArrayList<String> applyText = new ArrayList<>();
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        applyText.add(jsonArray.optString(i));
                    }
                }

                // The bean keeps the caller's local id, while the database update below is keyed
                // by the server bookId.
                wbib.setLocalId(bookInfoId);
                wbib.setBookId(bookId);
                wbib.setBookName(bookName);
                wbib.setCoverUrl(coverUrl);
                wbib.setCoverType(coverType);
                wbib.setSize(bookSize);
                wbib.setState(state);
                wbib.setStatus(status);
                wbib.setFailureInfo(failureInfo);
                wbib.setBindBookId(bindBookId);
                wbib.setBindBookName(bindBookName);
                wbib.setBindIntro(bindIntro);
                wbib.setNorveZaBookId(norveZaBookId);
                wbib.setIsOnLine(isOnLine);
                wbib.setServerUTime(serverUTime);
                wbib.setcTime(cTime);
                wbib.setClassId(classId);
                wbib.setTags(tags);
                wbib.setChapterCount(chapterCount);
                wbib.setReadNum(readNum);
                wbib.setReadNumUrl(readNumUrl);
                wbib.setIsDigest(isDigest);
                wbib.setDigestStatus(digestStatus);
                wbib.setDigestFailureInfo(digestFailureInfo);
                wbib.setDescription(description);
                wbib.setrTime(rTime);
                wbib.setApplyText(applyText);

                // This map is what updateBookByBookId receives; chapterCount and applyText are set
                // only on the bean and are not in it.
                Map<String, String> bookInfoMap = new HashMap();
                bookInfoMap.put("rTime", String.valueOf(rTime));
                bookInfoMap.put("status", String.valueOf(status));
                bookInfoMap.put("bookId", String.valueOf(bookId));
                bookInfoMap.put("bookName", String.valueOf(bookName));
                bookInfoMap.put("coverUrl", String.valueOf(coverUrl));
                bookInfoMap.put("coverType", String.valueOf(coverType));
                bookInfoMap.put("size", String.valueOf(bookSize));
                bookInfoMap.put("state", String.valueOf(state));
                bookInfoMap.put("failureInfo", String.valueOf(failureInfo));
                bookInfoMap.put("bindBookId", String.valueOf(bindBookId));
                bookInfoMap.put("bindBookName", String.valueOf(bindBookName));
                bookInfoMap.put("bindIntro", String.valueOf(bindIntro));
                bookInfoMap.put("norveZaBookId", String.valueOf(norveZaBookId));
                bookInfoMap.put("isOnline", String.valueOf(isOnLine));
                bookInfoMap.put("uTime", String.valueOf(serverUTime));
                bookInfoMap.put("cTime", String.valueOf(cTime));
                bookInfoMap.put("classId", String.valueOf(classId));
                bookInfoMap.put("tags", String.valueOf(tags));
                bookInfoMap.put("description", String.valueOf(description));
                bookInfoMap.put("readNum", String.valueOf(readNum));
                bookInfoMap.put("readNumUrl", readNumUrl);
                bookInfoMap.put("isDigest", String.valueOf(isDigest));
                bookInfoMap.put("digestStatus", String.valueOf(digestStatus));
                bookInfoMap.put("digestFailureInfo", digestFailureInfo);

                // Only the first stored row for this server bookId is checked. Each change check
                // that reports true removes its keys, so those server values are not passed to
                // updateBookByBookId; for example, when isBindInfoChanged is true, the three bind
                // fields, classId and tags are all left out.
                List<WriterBookInfo> writerInfoViaBookId = WriterInfoDao.getInstance().getWriterInfoViaBookId(bookId);
                if (writerInfoViaBookId != null && !writerInfoViaBookId.isEmpty()) {
                    WriterBookInfo bookInfo = writerInfoViaBookId.get(0);
                    if (bookInfo != null) {
                        WriterBookInfoBean bookBean = WriterBookDao.toBookInfoBean(bookInfo);
                        if (WriterBookDao.isBookNameChanged(bookBean)) {
                            bookInfoMap.remove("bookName");
                        }
                        if (WriterBookDao.isDescriptionChanged(bookBean)) {
                            bookInfoMap.remove("description");
                        }
                        if (WriterBookDao.isBindInfoChanged(bookBean)) {
                            bookInfoMap.remove("bindBookId");
                            bookInfoMap.remove("bindBookName");
                            bookInfoMap.remove("bindIntro");
                            bookInfoMap.remove("classId");
                            bookInfoMap.remove("tags");
                        }
                        if (WriterBookDao.isStatusChanged(bookBean)) {
                            bookInfoMap.remove("status");
                        }
                        if (WriterBookDao.isStateChanged(bookBean)) {
                            bookInfoMap.remove("state");
                        }
                    }
                }

                // This runs even when no stored row was found, and then gets the full map.
                WriterBookDao.updateBookByBookId(bookId, bookInfoMap);

                // Chapters are optional: a missing or non-array chapterList writes no chapters and
                // leaves the returned list empty.
                JSONArray jsonChapterArray = objl.optJSONArray("chapterList");
                if (jsonChapterArray != null) {
                    int length = jsonChapterArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonChapter = jsonChapterArray.optJSONObject(i);
                        // Each chapter takes the caller's local book id and the parent's server
                        // bookId, not values from the chapter JSON.
                        WriterChapterInfoBean chapterInfo = new WriterChapterInfoBean();
                        chapterInfo.setLocalBookId(bookInfoId);
                        String chapterId = jsonChapter.optString("chapterId");
                        String chapterName = jsonChapter.optString("chapterName");
                        int ord = jsonChapter.optInt("ord");
                        int chapterStatus = jsonChapter.optInt("status");
                        String size = jsonChapter.optString("size");
                        String chapterFailureInfo = jsonChapter.optString("failureInfo");
                        long uTime = jsonChapter.optLong("uTime");
                        long chapterCTime = jsonChapter.optLong("cTime");
                        chapterInfo.setBookId(bookId);
                        chapterInfo.setChapterId(chapterId);
                        chapterInfo.setChapterName(chapterName);
                        chapterInfo.setStatus(chapterStatus);
                        chapterInfo.setSize(size);
                        chapterInfo.setFailureInfo(chapterFailureInfo);
                        chapterInfo.setServerUTime(uTime);
                        chapterInfo.setCTime(chapterCTime);
                        chapterInfo.setOrder(ord);
                        LogUtils.d(TAG, "chapterInfo=" + chapterInfo);
                        chapterInfoBeanList.add(chapterInfo);

                        // The map carries the same values as the bean, with ord stored under
                        // chapterOrd; updateChapter is keyed by the server chapterId, so two
                        // entries with the same chapterId are written with the same key.
                        Map<String, String> chapterInfoMap = new HashMap<>();
                        chapterInfoMap.put("localBookId", String.valueOf(bookInfoId));
                        chapterInfoMap.put("bookId", bookId);
                        chapterInfoMap.put("chapterId", chapterId);
                        chapterInfoMap.put("chapterName", chapterName);
                        chapterInfoMap.put("status", String.valueOf(chapterStatus));
                        chapterInfoMap.put("size", size);
                        chapterInfoMap.put("failureInfo", chapterFailureInfo);
                        chapterInfoMap.put("uTime", String.valueOf(uTime));
                        chapterInfoMap.put("cTime", String.valueOf(chapterCTime));
                        chapterInfoMap.put("chapterOrd", String.valueOf(ord));
                        WriterBookDao.updateChapter(chapterId, chapterInfoMap);
                    }
                }
            }

            // Reached only when all reads above succeeded. success becomes true only for state
            // "200", so "200" gives true and "404" or a missing state gives false, replacing the
            // true set by the callback.
            response.setErrCode(statecode);
            response.setErrMsg(message);
            response.setSuccess(TextUtils.equals(statecode, String.valueOf(200)));
            response.putData("writerBookInfoBean", wbib);
            response.putData("writeChapterList", chapterInfoBeanList);
        } catch (JSONException e) {
            e.printStackTrace();
            response.setSuccess(false);
        }
    }

    /**
     * A null list counts as 0 chapters.
     */
    public int getChapterCount(List<WriterChapterInfoBean> chapterInfoBeanList) {
        if (chapterInfoBeanList != null) {
            return chapterInfoBeanList.size();
        }
        return 0;
    }

    /**
     * Sums each chapter's size string as an int and skips null or empty ones; the list must not be
     * null and every non-empty size must be an integer string. For example, "120", "" and "80"
     * give 200, which is passed to NetworkUtils.formatSize.
     */
    public String getTotalSize(List<WriterChapterInfoBean> chapterInfoBeanList) {
        int totalSize = 0;
        for (WriterChapterInfoBean bean : chapterInfoBeanList) {
            String size = bean.getSize();
            if (!TextUtils.isEmpty(size)) {
                totalSize += Integer.parseInt(size);
            }
        }
        // A total of 0, which includes an empty list, returns the literal "0" instead of a
        // formatted size.
        if (totalSize > 0) {
            return NetworkUtils.formatSize(totalSize);
        } else {
            return "0";
        }
    }
}
