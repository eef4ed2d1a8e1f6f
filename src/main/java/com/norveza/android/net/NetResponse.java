package com.norveza.android.net;

/**
 * The outcome of a request: a code (the HTTP status, or the server's or the caller's result code
 * once a parser sets one), a message, the parsed result and the failure, if any.
 */
public class NetResponse<T> {

    private Integer mCode;
    private int mState;
    private String mMsg;
    private T mResult;
    /** Not part of an answer that Gson reads or writes. */
    private transient Exception mException;

    public Integer getCode() {
        return mCode;
    }

    public void setCode(Integer code) {
        mCode = code;
    }

    /** The result code, 0 when no answer set one (as when a parser found nothing to read). */
    public Integer getResultCode() {
        return mCode != null ? mCode : 0;
    }

    public void setResultCode(Integer code) {
        mCode = code;
    }

    public Integer getStatus() {
        return mCode;
    }

    public Integer getStatusCode() {
        return mCode;
    }

    public void setStatusCode(Integer code) {
        mCode = code;
    }

    /** The "state" field of the server's answer. */
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setMessage(String msg) {
        mMsg = msg;
    }

    public String getErrMsg() {
        return mMsg;
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    /** Takes code, state, message, result and failure of a parsed response; null changes nothing. */
    public void copyFrom(NetResponse<T> other) {
        if (other == null) {
            return;
        }
        mCode = other.mCode;
        mState = other.mState;
        mMsg = other.mMsg;
        mResult = other.mResult;
        mException = other.mException;
    }

    public boolean isSuccess() {
        return mCode != null && mCode == 200;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    @Override
    public String toString() {
        return "NetResponse{code=" + mCode + ", state=" + mState + ", msg=" + mMsg + ", result=" + mResult + "}";
    }
}
