/*
 * Holds the server's answer to a pen-name check: a top-level state and message, plus an optional
 * review part with its own code, a failure text and a list of recommended names. parse fills the
 * fields from a JSON string and returns the same object so it can be chained.
 */
package com.norveza.writer.writername;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔名检查的结果
 *
 */
public class WriterNameResult {

    /**
     * The activity compares both the top-level state and the review code against 200.
     */
    public static final int STATE_OK = 200;
    public static final int CODE_RECOMMEND = 201;
    public static final int CODE_ATTESTATION = 202;

    private int state;
    private String message;
    private ReviewInfo reviewInfo;
    private List<String> recommendNames;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ReviewInfo getReviewInfo() {
        return reviewInfo;
    }

    public void setReviewInfo(ReviewInfo reviewInfo) {
        this.reviewInfo = reviewInfo;
    }

    public List<String> getRecommendNames() {
        return recommendNames;
    }

    public void setRecommendNames(List<String> recommendNames) {
        this.recommendNames = recommendNames;
    }

    public WriterNameResult parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Missing keys fall back to defaults: optInt gives 0 and optString gives an empty
            // string.
            setState(json.optInt("state"));
            setMessage(json.optString("message"));
            JSONObject dataObject = json.optJSONObject("data");
            // Without a data object, reviewInfo stays null.
            if (dataObject != null) {
                ReviewInfo reviewInfo = new ReviewInfo();
                reviewInfo.setCode(dataObject.optInt("code"));
                reviewInfo.setFailureInfo(dataObject.optString("failureInfo"));
                setReviewInfo(reviewInfo);

                // 推荐笔名
                List<String> recommend = new ArrayList<String>();
                JSONArray array = dataObject.optJSONArray("recommend");
                if (array != null) {
                    int size = array.length();
                    // An absent or empty recommend array leaves recommendNames untouched. For
                    // example "recommend":["ab",5] yields the list ab, 5, since String.valueOf
                    // turns each element into text.
                    if (size != 0) {
                        for (int i = 0; i < size; i++) {
                            recommend.add(String.valueOf(array.get(i)));
                        }
                        setRecommendNames(recommend);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the fields set so far are kept and the object is still returned, so
            // a malformed reply gives partial or default values.
            e.printStackTrace();
        }
        return this;
    }

    static class ReviewInfo {
        private String failureInfo;
        private int code;

        public String getFailureInfo() {
            return failureInfo;
        }

        public void setFailureInfo(String failureInfo) {
            this.failureInfo = failureInfo;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

    }

}
