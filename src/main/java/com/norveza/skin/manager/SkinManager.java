/*
 * Keeps one shared list of attached themeables and applies skin changes by writing skin units into
 * SkinSettingManager, then calling onThemeUpdate on each themeable. load, applySkin and changeSkin
 * all take the same path: the start callback, a package check for store skins, the settings
 * writes, the notification, then the success callback. loadSkin toggles night mode, saving the
 * reader's day unit before the night unit replaces it and restoring it when night ends.
 * SkinLoadCallback turns a success into view redraws and forwards both outcomes to a chained
 * callback.
 */
package com.norveza.skin.manager;

import android.view.View;
import android.view.Window;

import com.norveza.android.app.AppContext;
import com.norveza.skin.ContextHolder;
import com.norveza.skin.callback.SkinDownloadCallback;
import com.norveza.skin.callback.SkinThemeable;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.setting.SkinSettingManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts skins in use and tells the attached screens to redraw. The built-in skin comes from the app's
 * resources; a store skin needs its downloaded package.
 */
public class SkinManager {

    /** The reader's page theme while night mode is on. */
    public static final int NIGHT_READ_SKIN_ID = 15;

    /**
     * Created eagerly; registerThemeable and the static load methods all reach the themeable list
     * through this one instance.
     */
    private static final SkinManager sInstance = new SkinManager();

    /**
     * Iterators of a CopyOnWriteArrayList run over a snapshot, so a themeable may attach or detach
     * from inside onThemeUpdate without breaking the loop in notifyThemeUpdate.
     */
    private final List<SkinThemeable> mThemeables = new CopyOnWriteArrayList<>();

    public static SkinManager getInstance() {
        return sInstance;
    }

    public static void init() {
        // SkinDrawables gets the context for its resource lookups from
        // ContextHolder.getAppContext.
        ContextHolder.install(AppContext.getContext());
    }

    public void attach(SkinThemeable themeable) {
        // Keeps each themeable once (by equals), so a repeated attach does not make it update
        // twice per change.
        if (!mThemeables.contains(themeable)) {
            mThemeables.add(themeable);
        }
    }

    public void detach(SkinThemeable themeable) {
        mThemeables.remove(themeable);
    }

    public static void registerThemeable(SkinThemeable themeable) {
        sInstance.attach(themeable);
    }

    /**
     * Called only after the settings writes, so each themeable reads the new units when it
     * redraws.
     */
    void notifyThemeUpdate() {
        for (SkinThemeable themeable : mThemeables) {
            themeable.onThemeUpdate();
        }
    }

    /** At start: a store skin whose package is gone falls back to the built-in skin. */
    public static void loadDefaultSkin() {
        int skinId = SkinConfig.getCurrentSkinId();
        // Only a store skin whose updateSkinPath returns null is replaced; a built-in skin, or a
        // store skin whose path is found, leaves the settings untouched.
        if (SkinConfig.isNetSkin(skinId) && NetSkinFileManager.updateSkinPath(skinId) == null) {
            load(SkinRequestBuilder.buildDefault(), null);
        }
    }

    public static void load(SkinRequestBuilder.SkinRequest request, SkinDownloadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        int skinId = request.unit.getSkinId();
        // Fails before any settings are written, so the previous skin stays in use; onStart has
        // already fired and onFailed follows it.
        if (SkinConfig.isNetSkin(skinId) && NetSkinFileManager.updateSkinPath(skinId) == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        SkinSettingManager settings = SkinSettingManager.getInstance();
        // During night mode the READ unit still holds the night page theme (id 15). This restores
        // the saved day unit, or the default id with version 0, first; it runs before the
        // request's own unit is written, so a READ request still wins.
        if (request.day && settings.isNightMode()) {
            SkinUnit day = settings.getDayReadSkinUnit();
            settings.setSkinUnit(SkinMetafileBuildInfo.TYPE.READ, day != null ? day : new SkinUnit(SkinConfig.DEFAULT_SKIN_ID, 0));
        }
        settings.setSkinUnit(request.type, request.unit);
        // Night mode is cleared only after the units are written.
        if (request.day) {
            settings.setNightMode(false);
        }
        // Themeables update before onSuccess, so a SkinLoadCallback's invalidations come after
        // their changes.
        sInstance.notifyThemeUpdate();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void applySkin(SkinRequestBuilder.SkinRequest request, SkinDownloadCallback callback) {
        load(request, callback);
    }

    public static void changeSkin(SkinRequestBuilder.SkinRequest request, SkinDownloadCallback callback) {
        load(request, callback);
    }

    /** The day/night switch: night mode also gives the reader its night page theme. */
    public static void loadSkin(SkinDownloadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        SkinSettingManager settings = SkinSettingManager.getInstance();
        // The new state is the opposite of the stored one. Example: night mode off gives night =
        // true, the current READ unit is saved as the day unit, and READ becomes unit 15 with
        // version 0.
        boolean night = !settings.isNightMode();
        if (night) {
            SkinUnit day = settings.getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
            settings.setDayReadSkinUnit(day != null ? day : new SkinUnit(SkinConfig.DEFAULT_SKIN_ID, 0));
            settings.setSkinUnit(SkinMetafileBuildInfo.TYPE.READ, new SkinUnit(NIGHT_READ_SKIN_ID, 0));
        } else {
            SkinUnit day = settings.getDayReadSkinUnit();
            // Leaving night mode falls back to the default id with version 0 when no day unit was
            // saved.
            settings.setSkinUnit(SkinMetafileBuildInfo.TYPE.READ, day != null ? day : new SkinUnit(SkinConfig.DEFAULT_SKIN_ID, 0));
        }
        // The flag is written after the READ unit, in the same order load uses.
        settings.setNightMode(night);
        sInstance.notifyThemeUpdate();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** A callback that does nothing of its own; callers override what they need. */
    public static class SkinDefaultCallback implements SkinDownloadCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onStart() {
        }
    }

    public static class SkinSuccessCallback extends SkinDefaultCallback {
    }

    public static class SkinApplyCallback extends SkinDefaultCallback {
    }

    /**
     * Redraws a window and the given views (a View or a list of them) once the skin is in use, then
     * passes the result on to a chained callback.
     */
    public static class SkinLoadCallback extends SkinDefaultCallback {
        private final Window mWindow;
        /**
         * A View or a List; a target of any other type, or null, leads to no view redraws.
         */
        private final Object mTarget;
        private SkinDownloadCallback mCallback;

        public SkinLoadCallback(Window window, Object target) {
            mWindow = window;
            mTarget = target;
        }

        /**
         * Optional; with no callback set, success only redraws and failure does nothing.
         */
        public void setCallback(SkinDownloadCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess() {
            if (mWindow != null) {
                mWindow.getDecorView().invalidate();
            }
            if (mTarget instanceof View) {
                ((View) mTarget).invalidate();
            } else if (mTarget instanceof List) {
                // Entries that are not Views are skipped.
                for (Object view : (List<?>) mTarget) {
                    if (view instanceof View) {
                        ((View) view).invalidate();
                    }
                }
            }
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }

        @Override
        public void onFailed() {
            // A failure redraws nothing; it is only passed on.
            if (mCallback != null) {
                mCallback.onFailed();
            }
        }
    }
}
