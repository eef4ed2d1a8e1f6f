package com.norveza.skin.data.metafile;

/**
 * The build info of a skin package: its name and version, and which part of the app it skins.
 */
public class SkinMetafileBuildInfo {

    /** The part of the app a skin applies to: the app's screens, or the reader's pages. */
    public enum TYPE {
        COMMON, READ
    }

    private final String mDisplayName;
    private final int mVersion;

    public SkinMetafileBuildInfo(String displayName, int version) {
        mDisplayName = displayName;
        mVersion = version;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getVersion() {
        return mVersion;
    }
}
