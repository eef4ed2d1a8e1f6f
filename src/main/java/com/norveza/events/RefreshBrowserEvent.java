package com.norveza.events;

/**
 * Asks the browser page whose hash code is the source id to run its refresh callback.
 */
public class RefreshBrowserEvent {

    private final int mSourceId;

    public RefreshBrowserEvent(int sourceId) {
        mSourceId = sourceId;
    }

    public int getSourceId() {
        return mSourceId;
    }
}
