package com.norveza.skin.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.ContextHolder;
import com.norveza.skin.data.SkinUnit;

import java.io.File;
import java.util.List;

/**
 * The skin packages downloaded from the skin store, one folder per skin id holding data.zip.
 */
public class NetSkinFileManager {

    /** Where a skin download was started. */
    public enum FromTypeEnum {
        SKIN_STORE, SKIN_DETAIL, SKIN_MANAGER, SKIN_FRAM_DOWNLOAD, SKIN_SECOND_DOWNLOAD
    }

    private static final String PACKAGE_NAME = "data.zip";

    /** The store skin the user asked to use while its package downloads; -1 when none. */
    private static volatile int sPendingSkinId = -1;

    private static File skinRoot() {
        return new File(ContextHolder.getAppContext().getFilesDir(), "skin");
    }

    private static RuntimeExceptionDao<SkinInfo, Integer> dao() {
        return NorvezaDatabaseHelper.getHelper(ContextHolder.getAppContext()).getRuntimeExceptionDao(SkinInfo.class);
    }

    /** The path of the skin's package (downloaded, or recorded with its info), or null when it has none. */
    public static String updateSkinPath(int skinId) {
        File file = new File(new File(skinRoot(), String.valueOf(skinId)), PACKAGE_NAME);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        SkinInfo info = getSkinInfoById(skinId);
        return info != null && checkSkinFile(info) ? info.getDownloadPath() : null;
    }

    public static SkinInfo getSkinInfoById(int skinId) {
        List<SkinInfo> infos = dao().queryForEq("skin_id", skinId);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** Records the skin's info (its package path among it) under the unit's id and version. */
    public static void saveSkinInfo(SkinUnit unit, SkinInfo info) {
        info.setSkinId(unit.getSkinId());
        info.setVersion(unit.getVersion());
        RuntimeExceptionDao<SkinInfo, Integer> dao = dao();
        for (SkinInfo old : dao.queryForEq("skin_id", unit.getSkinId())) {
            dao.delete(old);
        }
        dao.create(info);
    }

    /** The skin's package file is there. */
    public static boolean checkSkinFile(SkinInfo info) {
        String path = info.getDownloadPath();
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean hasDownloadedSkin() {
        File[] dirs = skinRoot().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(dir, PACKAGE_NAME).isFile()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getPendingSkinId() {
        return sPendingSkinId;
    }

    /** Frame and second downloads run in the background and tell the user nothing. */
    public static boolean isBackgroundDownload(FromTypeEnum fromType) {
        return fromType == FromTypeEnum.SKIN_FRAM_DOWNLOAD || fromType == FromTypeEnum.SKIN_SECOND_DOWNLOAD;
    }

    /** Tells the skin's observers (screens and the skin store page) that the skin in use changed. */
    public static void notifySkinChanged() {
        SkinManager.getInstance().notifyThemeUpdate();
    }
}
