/*
 * Wraps the server's status code and data of an account check; each getter reads one field with
 * optString, so a missing field reads as an empty string, and getUserInfo hands the whole data to
 * AccountApi.parseUserInfo.
 */
package com.norveza.account.bean;

import com.norveza.account.api.AccountApi;
import com.norveza.database.model.UserInfo;

import org.json.JSONObject;

/**
 * The server's check of an account: its grade (1 member, 2 associate), login states and details.
 */
public class UserCheckResult {
    private final String statusCode;
    private final JSONObject data;

    public UserCheckResult(String statusCode, JSONObject data) {
        this.statusCode = statusCode;
        // A null data becomes an empty object so that no getter has to check for null.
        this.data = data != null ? data : new JSONObject();
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getUserGrade() {
        return data.optString("userGrade");
    }

    public String getLoginStatus() {
        return data.optString("loginStatus");
    }

    public String getAuthorLoginStatus() {
        return data.optString("authorLoginStatus");
    }

    public UserInfo getUserInfo() {
        return AccountApi.parseUserInfo(data);
    }

    @Override
    public String toString() {
        return statusCode + " " + data;
    }
}
