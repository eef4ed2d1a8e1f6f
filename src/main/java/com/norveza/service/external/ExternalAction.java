package com.norveza.service.external;

import com.norveza.service.push.AgooPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request from outside the screens (an ad, a push, a web page) to open something: a URL or a
 * JSON description with its parameters, and where it came from.
 */
public class ExternalAction {
    private String url;
    private Object data;
    private String from;
    private AgooPushInfo pushInfo;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    String getFrom() {
        return from;
    }

    public void setPushInfo(AgooPushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    AgooPushInfo getPushInfo() {
        return pushInfo;
    }

    /** Takes a page's JSON request: it becomes the data, and its "url", when given, the URL. */
    public void parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        data = json;
        String jsonUrl = object.optString("url");
        if (jsonUrl.length() > 0) {
            url = jsonUrl;
        }
    }

    String getUrl() {
        return url;
    }
}
