/*
 * Holds one call's outcome in plain fields with no checks of its own. Each group of alias
 * accessors reads or writes the same field, so a value set under one name can be read under any
 * other name of its group.
 */
package com.norveza.android.net;

import java.util.HashMap;

/**
 * The outcome of an API call as the models hand it to their callers: a success flag, an error
 * code and message, and named values.
 */
public class ApiResponse {

    /**
     * False until a setter runs; setSuccess and setSucceed both write it, and isSuccess and
     * isSuccessful both read it.
     */
    private boolean mSuccess;
    private String mErrCode;
    private String mErrMsg;
    /**
     * HashMap keeps null values, so get returns null both for a missing key and for a key stored
     * with null; containsKey tells the two apart.
     */
    private final HashMap<String, Object> mValues = new HashMap<String, Object>();

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public void setSucceed(boolean success) {
        mSuccess = success;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public void setErrCode(String errCode) {
        mErrCode = errCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    /**
     * Writes the same field as setErrMsg.
     */
    public void setMessage(String errMsg) {
        mErrMsg = errMsg;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public void putData(String key, Object value) {
        put(key, value);
    }

    public void putResult(String key, Object value) {
        put(key, value);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public Object getData(String key) {
        return get(key);
    }

    public Object getResult(String key) {
        return get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public boolean hasResult(String key) {
        return containsKey(key);
    }
}
