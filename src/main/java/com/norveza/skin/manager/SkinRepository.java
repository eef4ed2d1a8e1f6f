package com.norveza.skin.manager;

import com.norveza.database.model.SkinInfo;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.data.SkinUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The store skins that the app has recorded (see NetSkinFileManager), as beans with their
 * download state and as entries of id and version.
 */
public class SkinRepository {

    /** A recorded skin: its id and its unit (id and version). */
    public static class SkinEntry {
        public final int skinId;
        public final SkinUnit unit;

        SkinEntry(int skinId, SkinUnit unit) {
            this.skinId = skinId;
            this.unit = unit;
        }
    }

    private static final SkinRepository sInstance = new SkinRepository();

    public static SkinRepository getInstance() {
        return sInstance;
    }

    public List<SkinBean> getAllBeans() {
        List<SkinBean> beans = new ArrayList<SkinBean>();
        for (SkinInfo info : NetSkinFileManager.getAllSkinInfos()) {
            beans.add(SkinBean.fromSkinInfo(info));
        }
        return beans;
    }

    /** The beans of the recorded skins whose package is on the device. */
    public List<SkinBean> loadDownloadedSkins() {
        List<SkinBean> beans = new ArrayList<SkinBean>();
        for (SkinInfo info : NetSkinFileManager.getAllSkinInfos()) {
            if (NetSkinFileManager.checkSkinFile(info)) {
                beans.add(SkinBean.fromSkinInfo(info));
            }
        }
        return beans;
    }

    /** Deletes the skins' packages and records. */
    public void deleteSkins(List<SkinBean> skins) {
        for (SkinBean skin : skins) {
            NetSkinFileManager.deleteSkin(skin.getSkinId());
        }
    }

    public SkinEntry getEntry(int skinId) {
        SkinInfo info = NetSkinFileManager.getSkinInfoById(skinId);
        return info == null ? null : new SkinEntry(skinId, new SkinUnit(skinId, info.getVersion()));
    }
}
