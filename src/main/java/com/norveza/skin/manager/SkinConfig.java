package com.norveza.skin.manager;

import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.setting.SkinSettingManager;

/**
 * Questions about the skin in use. Ids from 1000 up are skins downloaded from the skin store; the
 * built-in default skin is id 0.
 */
public class SkinConfig {

    public static final int DEFAULT_SKIN_ID = 0;
    public static final int NET_SKIN_MIN_ID = 1000;

    public static SkinUnit getCurrentSkinUnit() {
        SkinUnit unit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        return unit == null ? new SkinUnit(DEFAULT_SKIN_ID, 0) : unit;
    }

    public static int getCurrentSkinId() {
        return getCurrentSkinUnit().getSkinId();
    }

    public static boolean isNetSkin(int skinId) {
        return skinId >= NET_SKIN_MIN_ID;
    }

    /** A skin the user chose from the store, as against the built-in ones. */
    public static boolean isCustomSkin(int skinId) {
        return isNetSkin(skinId);
    }

    public static boolean isNightMode() {
        return SkinSettingManager.getInstance().isNightMode();
    }

    /** Night mode dims drawables and views through SkinColorFilters. */
    public static boolean isColorFilterEnabled() {
        return isNightMode();
    }

    /** A skin other than the plain day skin is in use. */
    public static boolean isSkinEnabled() {
        return isNightMode() || getCurrentSkinId() != DEFAULT_SKIN_ID;
    }

    /** In night mode the day skin stays as it is: a downloaded skin is not applied over it. */
    public static boolean isSkinLocked() {
        return isNightMode();
    }
}
