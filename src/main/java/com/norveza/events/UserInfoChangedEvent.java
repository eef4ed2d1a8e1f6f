package com.norveza.events;

/**
 * Posted when the current user's data has been refreshed; the event type names who asked.
 */
public class UserInfoChangedEvent {

    private int mEventType;

    public void setEventType(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
