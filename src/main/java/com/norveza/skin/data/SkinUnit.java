/*
 * Immutable pair of skin id and version; SkinSettingManager stores it as two ints under each key.
 */
package com.norveza.skin.data;

/**
 * A skin by id and package version.
 */
public class SkinUnit {

    private final int mSkinId;
    private final int mVersion;

    public SkinUnit(int skinId, int version) {
        mSkinId = skinId;
        mVersion = version;
    }

    public int getSkinId() {
        return mSkinId;
    }

    public int getVersion() {
        return mVersion;
    }
}
