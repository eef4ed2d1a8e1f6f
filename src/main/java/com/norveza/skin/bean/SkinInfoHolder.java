/*
 * Pairs a SkinInfo with a finished flag that markFinished sets and nothing in this class clears.
 */
package com.norveza.skin.bean;

import com.norveza.database.model.SkinInfo;

/**
 * 持有SkinInfo的数据结构
 */
public class SkinInfoHolder {
    private SkinInfo skinInfo;
    private boolean finished = false;

    public SkinInfo getSkinInfo() {
        return skinInfo;
    }

    public void setSkinInfo(SkinInfo info) {
        skinInfo = info;
    }

    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        finished = true;
    }
}
