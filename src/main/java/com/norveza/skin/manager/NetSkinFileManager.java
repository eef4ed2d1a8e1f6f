package com.norveza.skin.manager;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aliwx.android.downloads.Downloads;
import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadQuery;
import com.aliwx.android.downloads.api.DownloadRequest;
import com.aliwx.android.downloads.api.DownloadState;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.ContextHolder;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.callback.SkinChangeListener;
import com.norveza.skin.callback.SkinDownloadCallback;
import com.norveza.skin.callback.SkinDownloadHandler;
import com.norveza.skin.callback.SkinStateListener;
import com.norveza.skin.data.SkinUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    /**
     * The path of the skin's package (downloaded, or recorded with its info), or null when it has
     * none; a downloaded package's path is recorded in the skin's info.
     */
    public static String updateSkinPath(int skinId) {
        File file = new File(new File(skinRoot(), String.valueOf(skinId)), PACKAGE_NAME);
        SkinInfo info = getSkinInfoById(skinId);
        if (file.isFile()) {
            if (info != null && !file.getAbsolutePath().equals(info.getDownloadPath())) {
                info.setDownloadPath(file.getAbsolutePath());
                dao().update(info);
            }
            return file.getAbsolutePath();
        }
        return info != null && checkSkinFile(info) ? info.getDownloadPath() : null;
    }

    public static List<SkinInfo> getAllSkinInfos() {
        return dao().queryForAll();
    }

    /** The beans of the recorded skins among the ids. */
    public static List<SkinBean> getSkinBeans(List<Integer> skinIds) {
        List<SkinBean> beans = new ArrayList<SkinBean>();
        for (Integer skinId : skinIds) {
            SkinInfo info = getSkinInfoById(skinId);
            if (info != null) {
                beans.add(SkinBean.fromSkinInfo(info));
            }
        }
        return beans;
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

    /** Deletes the skin's package folder and its record. */
    public static void deleteSkin(int skinId) {
        File dir = new File(skinRoot(), String.valueOf(skinId));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
        RuntimeExceptionDao<SkinInfo, Integer> dao = dao();
        for (SkinInfo old : dao.queryForEq("skin_id", skinId)) {
            dao.delete(old);
        }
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

    /** The skin packages downloading or downloaded in this run, by query id. */
    private static final Map<String, SkinDownloadHandler> sHandlers = new ConcurrentHashMap<String, SkinDownloadHandler>();

    /** Where each skin's download was started, by skin id. */
    private static final Map<Integer, FromTypeEnum> sFromTypes = new ConcurrentHashMap<Integer, FromTypeEnum>();

    public static void setFromType(SkinInfo info, FromTypeEnum fromType) {
        if (info != null && fromType != null) {
            sFromTypes.put(info.getSkinId(), fromType);
        }
    }

    /** Downloads the skin's package (or resumes its download) and tells the listener it started. */
    public static void startDownload(Context context, SkinInfo info, FromTypeEnum fromType, SkinChangeListener listener) {
        if (info == null) {
            return;
        }
        setFromType(info, fromType);
        DownloadManager manager = DownloadManager.getInstance(context);
        String queryId = info.getQueryId();
        DownloadState state = TextUtils.isEmpty(queryId) ? null
                : manager.getDownloadState(DownloadQuery.fromQueryId(queryId));
        if (state != null) {
            manager.resume(DownloadRequest.parseUri(Downloads.Table.CONTENT_URI + "/" + queryId));
        } else {
            if (TextUtils.isEmpty(info.getDownloadUrl())) {
                return;
            }
            File dir = new File(skinRoot(), String.valueOf(info.getSkinId()));
            Uri uri = manager.startDownload(new DownloadRequest.Builder().setUrl(info.getDownloadUrl())
                    .setDestination(dir.getAbsolutePath(), PACKAGE_NAME).setCategory("skin").hideNotification());
            info.setQueryId(String.valueOf(ContentUris.parseId(uri)));
            saveSkinInfo(new SkinUnit(info.getSkinId(), info.getVersion()), info);
        }
        handlerOf(info);
        if (listener != null) {
            listener.onSkinChanged();
        }
    }

    /**
     * Puts a downloaded skin in use; one whose package is missing is downloaded first and put in
     * use when it arrives.
     */
    public static void useSkin(Context context, SkinInfo info, FromTypeEnum fromType, SkinChangeListener listener,
            SkinDownloadCallback callback) {
        if (updateSkinPath(info.getSkinId()) != null) {
            SkinManager.changeSkin(SkinRequestBuilder.build(new SkinUnit(info.getSkinId(), info.getVersion())), callback);
        } else {
            sPendingSkinId = info.getSkinId();
            info.setDownloadPath(null);
            startDownload(context, info, fromType, listener);
        }
    }

    public static void addFileListener(SkinInfo info, SkinStateListener listener) {
        if (info != null && listener != null && !TextUtils.isEmpty(info.getQueryId())) {
            handlerOf(info).addListener(listener);
        }
    }

    public static void removeFileListener(String queryId, SkinStateListener listener) {
        SkinDownloadHandler handler = queryId == null ? null : sHandlers.get(queryId);
        if (handler != null) {
            handler.removeListener(listener);
        }
    }

    private static SkinDownloadHandler handlerOf(SkinInfo info) {
        String queryId = info.getQueryId();
        SkinDownloadHandler handler = sHandlers.get(queryId);
        if (handler == null) {
            FromTypeEnum fromType = sFromTypes.get(info.getSkinId());
            handler = new SkinDownloadHandler(fromType != null ? fromType : FromTypeEnum.SKIN_STORE, info);
            if (TextUtils.isDigitsOnly(queryId)) {
                handler.setDownloadId(Long.parseLong(queryId));
            }
            sHandlers.put(queryId, handler);
            DownloadManager.getInstance(ContextHolder.getAppContext()).registerListener(handler);
        }
        return handler;
    }

    /** Tells the skin's observers (screens and the skin store page) that the skin in use changed. */
    public static void notifySkinChanged() {
        SkinManager.getInstance().notifyThemeUpdate();
    }
}
