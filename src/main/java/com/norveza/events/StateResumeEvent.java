package com.norveza.events;

/**
 * Posted on the event bus when a page (state) resumes; carries the page's id.
 */
public class StateResumeEvent {

    private int mStateId;

    public int getStateId() {
        return mStateId;
    }

    public void setStateId(int stateId) {
        mStateId = stateId;
    }
}
