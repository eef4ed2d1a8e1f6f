package com.norveza.reward;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's answer to a reward submit: state, message and the new reward's id.
 */
public class RewardResult implements Serializable {

    private int state;
    private String message;
    private Data data;

    /** Fills state, message and data from the answer; a body that is no JSON leaves them unset. */
    public void fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            state = object.optInt("state");
            message = object.optString("message");
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                data = new Data();
                data.id = dataObject.optString("id");
            }
        } catch (Exception e) {
            // keeps the defaults
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
