package com.norveza.skin.data.metafile;

/**
 * What is known of a skin in use: its build info.
 */
public class SkinMetafileInfo {

    private final SkinMetafileBuildInfo mBuildInfo;

    public SkinMetafileInfo(SkinMetafileBuildInfo buildInfo) {
        mBuildInfo = buildInfo;
    }

    public SkinMetafileBuildInfo getBuildInfo() {
        return mBuildInfo;
    }
}
