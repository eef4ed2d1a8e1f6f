/*
 * Mutable holder with no checks: state and path start as null and percent as 0 until set.
 */
package com.norveza.skin.bean;

import com.norveza.skin.bean.SkinBean.SkinStateEnum;

/**
 * A skin download's state, percent and, once downloaded, the file's path.
 */
public class SkinStatusBean {

    private SkinStateEnum mState;
    private float mPercent;
    private String mPath;

    public SkinStateEnum getState() {
        return mState;
    }

    public void setSkinState(SkinStateEnum state) {
        mState = state;
    }

    public float getPercent() {
        return mPercent;
    }

    /**
     * Stored as given; no range is enforced.
     */
    public void setPercent(float percent) {
        mPercent = percent;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
