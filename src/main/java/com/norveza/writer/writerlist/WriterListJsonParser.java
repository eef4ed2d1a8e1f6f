/*
 * Turns server JSON for the writer's books, or books plus recycled chapters, into an ApiResponse
 * holding bean lists under fixed keys. Both methods read the top-level state, message and data
 * fields, then fill one bean per array element with opt getters. Missing fields therefore become
 * empty strings or zero. Success is set only when state reads as "200". Each method returns null
 * for empty input or a top-level JSONException. parseBookList also stores a non-empty rTime in
 * WriterPreferences.
 */
package com.norveza.writer.writerlist;

import android.text.TextUtils;

import com.norveza.android.net.ApiResponse;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.model.preference.WriterPreferences;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析请求创作书籍,章节列表的服务端返回数据
 */
public class WriterListJsonParser {
    private static final String TAG = "WriterHistoryParser";

    /**
     * Puts the results under writeBookList and writeChapterList, and always sets rTime to an empty
     * string.
     */
    public ApiResponse parseBookAndChapterList(String result) {
        ApiResponse response = new ApiResponse();
        List<WriterBookInfoBean> bookList;
        List<WriterChapterInfoBean> historyList;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                String state = jsonData.optString("state");
                String msg = jsonData.optString("message");
                JSONObject dataJson = jsonData.optJSONObject("data");
                response.setMessage(msg);
                // The lists are created before the data check, so a response with no data object
                // still carries empty lists rather than null.
                bookList = new ArrayList<WriterBookInfoBean>();
                historyList = new ArrayList<WriterChapterInfoBean>();
                if (dataJson != null) {
                    JSONArray jsonArray = dataJson.optJSONArray("bookList");
                    JSONArray chapterListJsonArray = dataJson.optJSONArray("chapterList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WriterBookInfoBean bean = new WriterBookInfoBean();
                            // Each array element must be a JSON object: optJSONObject gives null
                            // otherwise, and the following optString throws NullPointerException,
                            // which the JSONException catch does not handle.
                            JSONObject object = jsonArray.optJSONObject(i);
                            bean.setBookId(object.optString("bookId"));
                            bean.setBookName(object.optString("bookName"));
                            bean.setSize(object.optInt("size"));
                            bean.setBindBookName(object.optString("bindBookName"));
                            bean.setBindBookId(object.optString("bindBookId"));
                            bean.setBindIntro(object.optString("bindIntro"));
                            // Both branches of the ternary give optInt, so a missing or
                            // non-numeric classId ends up as 0.
                            bean.setClassId(object.optInt("classId") == 0 ? 0 : object.optInt("classId"));
                            // Every freshly parsed book starts with modify flag 0.
                            bean.setModifyFlag(0);
                            bookList.add(bean);
                            LogUtils.debug(TAG, "bookName:" + bean.getBookName()
                                    + "    shuqibookid:" + bean.getNorveZaBookId());
                        }
                    }

                    if (chapterListJsonArray!=null){
                        for (int i = 0; i < chapterListJsonArray.length(); i++) {
                            WriterChapterInfoBean bean = new WriterChapterInfoBean();
                            JSONObject object = chapterListJsonArray.optJSONObject(i);
                            bean.setBookId(object.optString("bookId"));
                            bean.setChapterId(object.optString("chapterId"));
                            bean.setChapterName(object.optString("chapterName"));
                            // Every chapter in this response is marked as recycled, whatever its
                            // JSON holds. The server's uTime goes to serverUTime, while UTime is
                            // set to the local clock at parse time.
                            bean.setStatus(WriterConstants.STATE_RECYCLED);
                            bean.setServerUTime(object.optLong("uTime"));
                            bean.setUTime(System.currentTimeMillis());
                            historyList.add(bean);
                        }
                    }
                }
                // The raw state string becomes the error code. optString turns a numeric 200 into
                // "200", so both the number 200 and the string "200" count as success.
                response.setErrCode(jsonData.optString("state"));
                response.setSuccess(TextUtils.equals(state, String.valueOf(200)));
                response.put("writeBookList", bookList);
                response.put("writeChapterList", historyList);
                response.put("rTime","");
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached after a JSONException, so callers must handle null.
        return null;
    }


    /**
     * Reads the full book record and stores rTime for later requests. The response carries
     * writeBookList and the rTime read from data, which is empty when data or the field is
     * missing.
     */
    public ApiResponse parseBookList(String result) {
        ApiResponse response = new ApiResponse();
        List<WriterBookInfoBean> bookList;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonData = new JSONObject(result);
                String state = jsonData.optString("state");
                String msg = jsonData.optString("message");
                JSONObject dataJson = jsonData.optJSONObject("data");
                response.setMessage(msg);
                String rTime = "";
                bookList = new ArrayList<WriterBookInfoBean>();
                if (dataJson != null) {
                    JSONArray jsonArray = dataJson.optJSONArray("bookList");
                    rTime = dataJson.optString("rTime");
                    //save rTime
                    if (!TextUtils.isEmpty(rTime)){
                        WriterPreferences.saveRTime(rTime);
                    }
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            WriterBookInfoBean bean = new WriterBookInfoBean();
                            JSONObject object = jsonArray.optJSONObject(i);
                            bean.setBookId(object.optString("bookId"));
                            bean.setBookName(object.optString("bookName"));
                            bean.setSize(object.optInt("size"));

                            bean.setBindBookName(object.optString("bindBookName"));
                            bean.setBindBookId(object.optString("bindBookId"));
                            bean.setClassId(object.optInt("classId") == 0 ? 0 : object.optInt("classId"));
                            // status and state are separate fields, read from the JSON keys
                            // "status" and "state".
                            bean.setStatus(object.optInt("status"));

                            bean.setBindIntro(object.optString("bindIntro"));
                            bean.setState(object.optInt("state"));
                            bean.setFailureInfo(object.optString("failureInfo"));
                            bean.setCoverType(object.optInt("coverType"));
                            bean.setCoverUrl(object.optString("coverUrl"));
                            bean.setDescription(object.optString("description"));
                            bean.setcTime(object.optLong("cTime"));
                            bean.setServerUTime(object.optLong("uTime"));
                            bean.setUTime(System.currentTimeMillis());
                            bean.setTags(object.optString("tags"));
                            bean.setContentPart(object.optString("contentPart"));
                            bean.setNorveZaBookId(object.optString("norveZaBookId"));
                            // The JSON key is "isOnline", which differs in case from the setter
                            // name.
                            bean.setIsOnLine(object.optInt("isOnline"));
                            bean.setModifyFlag(0);
                            bookList.add(bean);
                            LogUtils.debug(TAG, "bookName:" + bean.getBookName()
                                    + "    shuqibookid:" + bean.getNorveZaBookId());
                        }
                    }
                }
                response.setErrCode(jsonData.optString("state"));
                response.setSuccess(TextUtils.equals(state, String.valueOf(200)));
                response.put("writeBookList", bookList);
                response.put("rTime",rTime);
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null also follows a JSONException, the same as for empty input.
        return null;
    }
}
