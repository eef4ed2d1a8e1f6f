/*
 * Holds the server reply to a topic comment post and answers questions about its outcome.
 * parseJson reads the top-level status and the info and error_info objects. Every outcome
 * predicate except isLevelWarning checks code rather than status, so a reply is judged by
 * whichever object supplied code last.
 */
package com.norveza.comment;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题评论结果
 */

public class TopicCommentResult {

    // 返回状态码，评论成功
    public static final String SUCCESS_CODE = "200";
    /**
     * These codes are compared against the code field, which comes from info or error_info, never
     * from status.
     */
    public static final String SIGN_VERIFY_FAILED_CODE = "106";
    public static final String STATUS_108 = "108";
    public static final String STATUS_207 = "207";
    public static final String STATUS_204 = "204";
    public static final String STATUS_102 = "102";

    public static final String LEVEL_2 = "2";
    public static final String LEVEL_3 = "3";

    /**
     * Read from the top-level status key but used by no predicate here; the error callback in
     * BookCommentRequester sets it to -1.
     */
    public String status;
    public String mid;
    public String level;
    public String levelMsg;
    public String smUid;
    public String score;
    public String errMsg; // 错误提示信息

    public String code;

    public boolean succeed(){
        return TextUtils.equals(code, SUCCESS_CODE);
    }

    public boolean isStatus108() {
        return TextUtils.equals(code, STATUS_108);
    }

    public boolean signVerifiedFailed(){
        return TextUtils.equals(code, SIGN_VERIFY_FAILED_CODE);
    }

    /** 返回level为3 或者 2 */
    public boolean isLevelWarning(){
        return TextUtils.equals(level, LEVEL_3)
                || TextUtils.equals(level, LEVEL_2);
    }

    public boolean isStatus207(){
       return TextUtils.equals(code, STATUS_207);
    }

    public boolean isStatus204() {
        return TextUtils.equals(code, STATUS_204);
    }

    public boolean isStatus102(){
        return TextUtils.equals(code, STATUS_102);
    }

    /**
     * error_info is read after info, so when both are present its code wins. Info code 200 with
     * error_info code 207 leaves code at 207, making succeed false and isStatus207 true. Keys
     * missing inside either object become empty strings. On text that fails to parse, every field
     * keeps its previous value.
     */
    TopicCommentResult parseJson(String str){
        try {
            JSONObject jObj = new JSONObject(str);
            JSONObject jInfo = jObj.optJSONObject("info");
            JSONObject jErrInfo = jObj.optJSONObject("error_info");
            status = jObj.optString("status");
            if(jInfo != null){
                code = jInfo.optString("code");
                mid = jInfo.optString("mid");
                smUid = jInfo.optString("sm_uid");
                level = jInfo.optString("level");
                levelMsg = jInfo.optString("level_msg");
                score = jInfo.optString("score");
            }
            if(jErrInfo != null){
                code = jErrInfo.optString("code");
                errMsg = jErrInfo.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("code = "+code)
                 .append(", status = "+status)
                .append(", msg = "+errMsg)
                .append(", level = "+level)
                .append(", levelMsg = "+levelMsg);
        return sb.toString();
    }
}
