/*
 * Parses the book-info reply into an ApiResponse and carries the parsed book fields and default
 * covers. fromEditBookInfoJson reads the top-level state and message into the response and copies
 * the data object's fields into a fresh instance. It then stores that instance in the response
 * under "writerEditBookInfo". Every field keeps the string the server sent, including
 * numeric-looking ones such as classId and status. The nested cover type is the element type of
 * DefaultCoverAdapter's list.
 */
package com.norveza.writer.bookinfo;

import android.text.TextUtils;

import com.norveza.android.net.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriterEditBookInfoResult implements Serializable {

    private static final long serialVersionUID = 1470033072L;

    private String bookName;
    /**
     * Text, not int, so callers must parse it before comparing it with the int classId of
     * WriterBookInfoBean.
     */
    private String classId;
    private String tagIdStr;
    private String status;
    private String failureInfo;
    private String coverUrl;
    private String bookDesc;
    /**
     * Filled from the data object's own state key, separate from the top-level state that becomes
     * the response error code.
     */
    private String state;
    private String isPushChapter;
    /**
     * Stays null when the reply has no defaultCoverList array, and becomes an empty list when the
     * array is empty.
     */
    private List<EditBookDefaultCover> defaultCoverList;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTagIdStr() {
        return tagIdStr;
    }

    public void setTagIdStr(String tagIdStr) {
        this.tagIdStr = tagIdStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailureInfo() {
        return failureInfo;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIsPushChapter() {
        return isPushChapter;
    }

    public void setIsPushChapter(String isPushChapter) {
        this.isPushChapter = isPushChapter;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public List<EditBookDefaultCover> getDefaultCoverList() {
        return defaultCoverList;
    }

    public void setDefaultCoverList(List<EditBookDefaultCover> defaultCoverList) {
        this.defaultCoverList = defaultCoverList;
    }

    /**
     * Package-private, so only code in this package, such as DefaultCoverAdapter, can name it.
     */
    static class EditBookDefaultCover implements Serializable {

        private static final long serialVersionUID = 1470033095L;

        /**
         * 封面ID
         */
        private String coverId;

        /**
         * coverUrl封面Url
         */
        private String coverUrl;

        public String getCoverId() {
            return coverId;
        }

        public void setCoverId(String coverId) {
            this.coverId = coverId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Package-private, and it does not touch this instance's fields; any instance can parse, and
     * the result lives only in the returned response.
     */
    ApiResponse fromEditBookInfoJson(String json) {
        // Null or empty input skips parsing and returns null.
        if (!TextUtils.isEmpty(json)) {
            ApiResponse response = new ApiResponse();
            try {
                JSONObject serverObject = new JSONObject(json);
                // optString returns "" for a missing key, so an absent state or message gives
                // empty strings rather than null.
                String state = serverObject.optString("state");
                String message = serverObject.optString("message");
                response.setErrCode(state);
                response.setMessage(message);
                JSONObject dataObject = serverObject.optJSONObject("data");
                // Without a data object, the response built so far is discarded and null is
                // returned; for example {"state":"x","message":"m"} yields null.
                if (dataObject != null) {
                    WriterEditBookInfoResult writerEditBookInfo = new WriterEditBookInfoResult();
                    // Each missing key becomes "" via optString, so these setters never receive
                    // null.
                    writerEditBookInfo.setBookName(dataObject.optString("bookName"));
                    writerEditBookInfo.setClassId(dataObject.optString("classId"));
                    writerEditBookInfo.setTagIdStr(dataObject.optString("tagIdStr"));
                    writerEditBookInfo.setStatus(dataObject.optString("status"));
                    writerEditBookInfo.setFailureInfo(dataObject.optString("failureInfo"));
                    writerEditBookInfo.setCoverUrl(dataObject.optString("coverUrl"));
                    writerEditBookInfo.setBookDesc(dataObject.optString("bookDesc"));
                    writerEditBookInfo.setState(dataObject.optString("state"));
                    writerEditBookInfo.setIsPushChapter(dataObject
                            .optString("isPushChapter"));
                    JSONArray jsonArray = dataObject.optJSONArray("defaultCoverList");
                    if (jsonArray != null) {
                        List<EditBookDefaultCover> defaultCoverList = new ArrayList<EditBookDefaultCover>();
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            EditBookDefaultCover cover = new EditBookDefaultCover();
                            JSONObject coverObject = jsonArray.optJSONObject(i);
                            cover.setCoverId(coverObject.optString("coverId"));
                            cover.setCoverUrl(coverObject.optString("coverUrl"));
                            defaultCoverList.add(cover);
                        }
                        writerEditBookInfo.setDefaultCoverList(defaultCoverList);
                    }
                    // Readers must fetch the parsed result with this exact key.
                    response.put("writerEditBookInfo", writerEditBookInfo);
                    return response;
                }
            } catch (JSONException e) {
                // A JSON syntax error is printed and the method falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

}
