/*
 * Holds one pushed message, built by parse from the message id and the JSON body. It is
 * Serializable, so a whole instance can travel as an intent extra, as it does on the notification
 * tap route back to the receiver. The parsed fields are read-only through the getters.
 */
package com.norveza.service.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed message as the push SDK hands it on: its id and a JSON body
 * {"type", "title", "content", "target", "qt", "rid", "img", "imgType", "bigPic"}.
 */
public class AgooPushInfo implements Serializable {

    /**
     * This comes from the caller's separate argument, not from the JSON body.
     */
    private String messageId;
    private int type;
    private String title;
    private String content;
    private String target;
    private String qt;
    private String rid;
    private String imageUrl;
    private int imageType;
    private boolean bigPicture;

    /** Reads a message body; null when it is empty or no JSON. */
    public static AgooPushInfo parse(String messageId, String body) {
        // TextUtils.isEmpty is true for null as well as "", so both give a null result rather than
        // an exception.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            // A body that is not a JSON object throws JSONException, and the catch below turns
            // that into null.
            JSONObject json = new JSONObject(body);
            AgooPushInfo info = new AgooPushInfo();
            info.messageId = messageId;
            // The opt readers never throw on a missing key: missing ints read as 0, strings as ""
            // and booleans as false. For example, {"type":3} yields type 3, title "" and
            // bigPicture false.
            info.type = json.optInt("type");
            info.title = json.optString("title");
            info.content = json.optString("content");
            info.target = json.optString("target");
            info.qt = json.optString("qt");
            info.rid = json.optString("rid");
            info.imageUrl = json.optString("img");
            info.imageType = json.optInt("imgType");
            info.bigPicture = json.optBoolean("bigPic");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTarget() {
        return target;
    }

    public String getQt() {
        return qt;
    }

    public String getRid() {
        return rid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public boolean hasBigPicture() {
        return bigPicture;
    }
}
