package com.norveza.skin.data.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.skin.ContextHolder;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.apk.SkinRuntimeApk;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.metafile.SkinMetafileInfo;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.SkinConfig;

/**
 * The skin in use for each part of the app, the night switch and the reader's day theme, kept in
 * preferences.
 */
public class SkinSettingManager {

    private static final String PREFS = "skin_setting";
    private static final String KEY_NIGHT = "night_mode";
    private static final String KEY_DAY_READ = "day_read";
    private static final SkinSettingManager sInstance = new SkinSettingManager();

    public static SkinSettingManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return ContextHolder.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The unit set for that part, or null when none was ever set. */
    public SkinUnit getSkinUnit(SkinMetafileBuildInfo.TYPE type) {
        return getSkinUnit(type.name());
    }

    private SkinUnit getSkinUnit(String key) {
        SharedPreferences sp = prefs();
        if (!sp.contains(key + "_id")) {
            return null;
        }
        return new SkinUnit(sp.getInt(key + "_id", 0), sp.getInt(key + "_ver", 0));
    }

    public void setSkinUnit(SkinMetafileBuildInfo.TYPE type, SkinUnit unit) {
        setSkinUnit(type.name(), unit);
    }

    private void setSkinUnit(String key, SkinUnit unit) {
        prefs().edit().putInt(key + "_id", unit.getSkinId()).putInt(key + "_ver", unit.getVersion()).apply();
    }

    /** A store skin, with its own package of resources, is in use for the app's screens. */
    public boolean hasExternSkins() {
        SkinUnit unit = getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        return unit != null && SkinConfig.isNetSkin(unit.getSkinId());
    }

    public boolean isNightMode() {
        return prefs().getBoolean(KEY_NIGHT, false);
    }

    public void setNightMode(boolean night) {
        prefs().edit().putBoolean(KEY_NIGHT, night).apply();
    }

    /** The reader theme to restore when night mode ends, or null when none was kept. */
    public SkinUnit getDayReadSkinUnit() {
        return getSkinUnit(KEY_DAY_READ);
    }

    public void setDayReadSkinUnit(SkinUnit unit) {
        setSkinUnit(KEY_DAY_READ, unit);
    }

    /** The loaded package of the store skin set for that part, or null when it uses none. */
    public SkinRuntimeApk getSkinRuntimeApk(SkinMetafileBuildInfo.TYPE type) {
        SkinUnit unit = getSkinUnit(type);
        if (unit == null || !SkinConfig.isNetSkin(unit.getSkinId())) {
            return null;
        }
        String path = NetSkinFileManager.updateSkinPath(unit.getSkinId());
        return path == null ? null : SkinRuntimeApk.load(ContextHolder.getAppContext(), path);
    }

    /** The recorded info of the store skin set for that part, or null when there is none. */
    public SkinMetafileInfo getSkinMetafileInfo(SkinMetafileBuildInfo.TYPE type) {
        SkinUnit unit = getSkinUnit(type);
        SkinInfo info = unit == null ? null : NetSkinFileManager.getSkinInfoById(unit.getSkinId());
        return info == null ? null : new SkinMetafileInfo(new SkinMetafileBuildInfo(info.getName(), info.getVersion()));
    }
}
