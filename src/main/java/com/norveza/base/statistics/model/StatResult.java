/*
 * Bundles the outcome of one statistics event: its id, parameter map, result text, user id and any
 * exception. The constructor takes all five at once and setters replace each afterwards. The
 * parameter map is stored by reference, so later changes to the caller's map appear here.
 */
package com.norveza.base.statistics.model;

import java.util.Map;

public class StatResult {

    private String eventId;

    private Map<String, String> params;

    private String result;

    private String uid;

    private Throwable exception;

    public StatResult(String eventId, Map<String, String> params, String result, String uid, Throwable exception) {
        super();
        this.eventId = eventId;
        this.params = params;
        this.result = result;
        this.uid = uid;
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
