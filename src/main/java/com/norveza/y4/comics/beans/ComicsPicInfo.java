/*
 * Carries one comic picture's URL, height and width as strings, and turns the size, without the
 * URL, to and from a JSON text. Parsing fills the object it is called on and returns it, so a call
 * can be chained after construction.
 */
package com.norveza.y4.comics.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.norveza.base.statistics.log.LogUtils;

/**
 * Comics picture information
 */
public class ComicsPicInfo implements Serializable {

    private static final String TAG = "ComicsPicInfo";
    /**
     * These strings are the JSON keys, so changing them breaks reading of text written earlier.
     */
    private final static String HEIGHT = "mHeight";
    private final static String WIDTH = "mWidth";
    // picture url
    private String mPicUrl;
    // picture height
    private String mHeight;
    // picture width
    private String mWidth;

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String mWidth) {
        this.mWidth = mWidth;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String mHeight) {
        this.mHeight = mHeight;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    /**
     * Writes only height and width; mPicUrl is left out, so a round trip through JSON keeps the
     * size but not the URL.
     */
    public String toJsonString(){
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(HEIGHT, mHeight);
            jsonObject.put(WIDTH, mWidth);
            result = jsonObject.toString();
        }catch (JSONException e){
            LogUtils.error(TAG,e);
        }
        return result;
    }

    /**
     * Overwrites height and width on this instance and returns this; mPicUrl is never touched.
     */
    public ComicsPicInfo parseJsonString(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            // optString yields the empty string when a key is missing, so an object such as
            // {"mWidth":"600"} leaves mHeight as "" and mWidth as "600".
            mHeight = jsonObject.optString(HEIGHT, "");
            mWidth = jsonObject.optString(WIDTH, "");
        }catch (JSONException e){
            LogUtils.error(TAG,e);
        }
        return this;
    }

}
