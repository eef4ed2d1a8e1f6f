package com.norveza.android.task;

/**
 * The value that one {@link Task} of a chain hands to the next.
 */
public class TaskData {

    private Object mData;
    private Object mResult;
    private Object[] mResults;
    private Object[] mParams;

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        mResult = result;
    }

    /** An array result is also what {@link #getResults()} reads. */
    public void setResult(Object[] results) {
        mResult = results;
        mResults = results;
    }

    public Object[] getResults() {
        return mResults;
    }

    public void setResults(Object... results) {
        mResults = results;
    }

    public Object[] getResultArray() {
        return mResults;
    }

    public void setResultArray(Object[] results) {
        mResults = results;
    }

    public Object[] getParams() {
        return mParams;
    }

    public void setParams(Object[] params) {
        mParams = params;
    }
}
