/*
 * Identifies the current reading skin through the skin setting manager. getCurrentSkinId reads the
 * reading-type skin unit and maps a missing unit to 0, and the night and custom checks compare
 * that id against fixed sets. SKIN_ID_ORDER holds an ordering of 15 of the 16 ids, leaving out
 * SKIN_ID_15. getCurrentSkinName falls back to DEFAULT_SKIN_NAME when no metafile info exists.
 */
package com.norveza.y4.theme;

import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.metafile.SkinMetafileInfo;
import com.norveza.skin.data.setting.SkinSettingManager;

/**
 * 阅读皮肤相关
 * 
 */
public class ReadSkinHelper {

    public static final int SKIN_ID_0 = 0;

    public static final int SKIN_ID_1 = 1;

    public static final int SKIN_ID_2 = 2;

    public static final int SKIN_ID_3 = 3;

    public static final int SKIN_ID_4 = 4;

    public static final int SKIN_ID_5 = 5;

    public static final int SKIN_ID_6 = 6;

    public static final int SKIN_ID_7 = 7;

    public static final int SKIN_ID_8 = 8;

    public static final int SKIN_ID_9 = 9;

    public static final int SKIN_ID_10 = 10;

    public static final int SKIN_ID_11 = 11;

    public static final int SKIN_ID_12 = 12;

    public static final int SKIN_ID_13 = 13;

    public static final int SKIN_ID_14 = 14;

    public static final int SKIN_ID_15 = 15;

    /**
     * Lists each of ids 0 to 14 once; SKIN_ID_15 is absent even though isNightSkin checks it.
     */
    public static final int[] SKIN_ID_ORDER = new int[]{
            ReadSkinHelper.SKIN_ID_6, ReadSkinHelper.SKIN_ID_2,
            ReadSkinHelper.SKIN_ID_13, ReadSkinHelper.SKIN_ID_14,
            ReadSkinHelper.SKIN_ID_10, ReadSkinHelper.SKIN_ID_12,
            ReadSkinHelper.SKIN_ID_11, ReadSkinHelper.SKIN_ID_0,
            ReadSkinHelper.SKIN_ID_1, ReadSkinHelper.SKIN_ID_7,
            ReadSkinHelper.SKIN_ID_5, ReadSkinHelper.SKIN_ID_3,
            ReadSkinHelper.SKIN_ID_8, ReadSkinHelper.SKIN_ID_9,
            ReadSkinHelper.SKIN_ID_4
    };

    public static final String DEFAULT_SKIN_NAME = "亮黄色";

    /**
     * Same value as SKIN_ID_0, so the two are interchangeable in comparisons.
     */
    public static final int SKIN_ID_0_ALT = 0;

    /**
     * 是否夜间皮肤
     * @return
     */
    public static boolean isNightSkin() {
        int id = getCurrentSkinId();
        // Night ids are 15, 8, 9, 4, 10 and 11; with no reading skin set the id is 0, which counts
        // as not night.
        return id == SKIN_ID_15 || id == SKIN_ID_8 || id == SKIN_ID_9 || id == SKIN_ID_4 || id == SKIN_ID_10 || id == SKIN_ID_11;
    }

    /**
     * 是 自定义皮肤
     * @return
     */
    public static boolean isCustomSkin() {
        int id = getCurrentSkinId();
        // Matches id 2 and also 999, a value no constant here names.
        return id == SKIN_ID_2 || id == 999;
    }

    /**
     * 获取当前皮肤ID
     * @return
     */
    public static int getCurrentSkinId() {
        SkinUnit skin = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
        // A missing skin unit yields 0, the same as SKIN_ID_0, so callers cannot tell the two
        // apart.
        return skin == null ? 0 : skin.getSkinId();
    }

    /**
     * 获取当前皮肤名称
     * @return
     */
    public static String getCurrentSkinName() {
        SkinMetafileInfo metaInfo = SkinSettingManager.getInstance().getSkinMetafileInfo(SkinMetafileBuildInfo.TYPE.READ);
        // Expects getBuildInfo() to be non-null whenever metafile info exists.
        return metaInfo == null ? DEFAULT_SKIN_NAME : metaInfo.getBuildInfo().getDisplayName();
    }
}
