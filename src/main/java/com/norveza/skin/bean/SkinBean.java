/*
 * Holds the display state of one skin: selection and queue flags, an id and name, a SkinStateEnum,
 * and an optional SkinInfo record that, when present, supplies size, image URL, query id and name.
 * fromSkinInfo builds a bean from a record and works out its state through SkinStateEnum.convert,
 * which checks the current skin, non-net skins, a stored download path and finally the download
 * manager's record. updateButton then turns that state, plus a download percent, into the text and
 * enabled flag of an action button.
 */
package com.norveza.skin.bean;

import android.text.TextUtils;
import android.widget.Button;

import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadQuery;
import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.SkinConfig;

/**
 * 皮肤配置类
 */
public class SkinBean {

    /**
     * Sentinel passed to updateButton meaning no fresh percent is known, so the percent stored in
     * the SkinInfo is shown instead; it lies below the 0 to 1 fraction range that convert stores.
     */
    public static final float NO_PERCENT = -0.1F;
    private static final String TAG = CommonUtils.buildTag("SkinBean");
    //是否选中
    private boolean selected = false;
    //是否处于排队中
    private boolean pending = false;
    //皮肤信息
    private SkinInfo skinInfo;
    private int skinId;
    private String skinName;
    private SkinBean.SkinStateEnum skinState;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * 皮肤包大小
     */
    public long getSize() {
        return skinInfo != null ? skinInfo.getSize() : 0;
    }

    /**
     * 皮肤包名称
     */
    public String getSkinName() {
        // The record's name wins over the skinName field whenever a record is attached.
        return skinInfo != null ? skinInfo.getName() : skinName;
    }

    /**
     * 皮肤状态
     */
    public SkinStateEnum getSkinState() {
        return skinState;
    }

    public void setSkinState(SkinStateEnum state) {
        skinState = state;
    }

    /**
     * 皮肤Id
     */
    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
        if (skinInfo != null) {
            skinInfo.setSkinId(skinId);
        }
    }

    /**
     * 皮肤包图片URL
     */
    public String getImageUrl() {
        return skinInfo != null ? skinInfo.getImageUrl() : "";
    }

    /**
     * 服务请求ID
     */
    public String getQueryId() {
        return skinInfo != null ? skinInfo.getQueryId() : "";
    }

    /**
     * 根据SkinInfo生成SkinBean信息
     */
    public static SkinBean fromSkinInfo(SkinInfo info) {
        // Returns null for a null record. Id and name are set before the record is attached, so
        // their setters do not write back into it; convert runs first as well and may set the
        // record's percent.
        SkinBean bean = null;
        if (info != null) {
            bean = new SkinBean();
            bean.setSkinId(info.getSkinId());
            bean.setSkinName(info.getName());
            bean.setSkinState(SkinStateEnum.convert(info));
            bean.setSkinInfo(info);
        }
        return bean;
    }

    public SkinInfo toSkinInfo() {
        // Built lazily only when no record is attached, from the bean's id, name and image URL
        // getters; once built it is kept, so later calls return the same object and setSkinId or
        // setSkinName update it.
        if (skinInfo == null) {
            String name = getSkinName();
            String image = getImageUrl();
            int id = getSkinId();
            skinInfo = new SkinInfo();
            skinInfo.setSkinId(id);
            skinInfo.setImageUrl(image);
            skinInfo.setName(name);
        }
        return skinInfo;
    }

    private void setSkinInfo(SkinInfo info) {
        skinInfo = info;

    }

    public void setSkinName(String name) {
        skinName = name;
        if (skinInfo != null) {
            skinInfo.setName(skinName);
        }
    }

    public void updateButton(Button button, float percent) {
        if (button != null) {
            // Enabled first because only the HAS_RESER case below disables it, so a button
            // disabled on an earlier call is cleared.
            button.setEnabled(true);

            LogUtils.d(TAG, "skinid ----> " + getSkinId() + "   state ---> " + getSkinState());

            switch (getSkinState()) {
                case HAS_RESER:
                    button.setText(R.string.skin_already_used);
                    button.setEnabled(false);
                    break;

                case DOWNLOADED:
                    button.setText(R.string.skin_use);
                    break;

                case DOWNLOADING:
                    float currPercent = percent;
                    // Example: percent 0.456 shows 45, since the value is scaled by 100 and
                    // truncated by the int cast; with NO_PERCENT and a record holding 0.5, the
                    // text shows 50.
                    if (NO_PERCENT == currPercent && skinInfo != null) {
                        currPercent = skinInfo.getPercent();
                    }
                    button.setText(AppContext.getContext().getResources()
                            .getString(R.string.skin_download_pause, Integer.toString((int) (currPercent * 100))));
                    break;

                case NOT_START:
                    button.setText(R.string.skin_download);
                    break;

                // Reached for DOWNLOAD_PAUSED and DOWNLOAD_FAILED, so both offer to resume the
                // download.
                default:
                    button.setText(R.string.skin_download_resume);
                    break;
            }

        }


    }

    /**
     * 皮肤状态
     */
    public enum SkinStateEnum {
        HAS_RESER, //当前已经使用了
        NOT_START,//未下载
        DOWNLOADING,//正在下载中
        DOWNLOAD_PAUSED,//下载暂停
        DOWNLOADED, //已经下载，还未使用
        DOWNLOAD_FAILED;//下载失败


        /**
         * 转换皮肤在本地的状态
         */
        public static SkinStateEnum convert(SkinInfo info) {
            // Checks run in order and the first match wins: the skin in use is HAS_RESER even if
            // it is not a net skin; a non-net skin or one with a saved download path counts as
            // DOWNLOADED; only a net skin with a query id asks the download manager, and without a
            // record there the result stays NOT_START. The info must be non-null.
            SkinBean.SkinStateEnum state = SkinBean.SkinStateEnum.NOT_START;
            if (SkinConfig.getCurrentSkinId() == info.getSkinId()) {
                state = SkinBean.SkinStateEnum.HAS_RESER;
            } else if (!SkinConfig.isNetSkin(info.getSkinId())) {//当前使用的是assets下的资源
                state = SkinBean.SkinStateEnum.DOWNLOADED;
            } else if (!TextUtils.isEmpty(info.getDownloadPath())) {//已经下载完成
                state = SkinBean.SkinStateEnum.DOWNLOADED;
            } else if (!TextUtils.isEmpty(info.getQueryId())) {//当前是否已经下载过
                DownloadQuery downloadResult =
                        DownloadQuery.fromQueryId(info.getQueryId());
                DownloadState downloadState = DownloadManager.getInstance(
                        AppContext.getContext()).getDownloadState(downloadResult);
                //有下载记录
                if (downloadState != null) {
                    DownloadState.State result =
                            downloadState.getState();
                    // The manager reports progress out of 100, stored here as a fraction: 40
                    // becomes 0.4.
                    info.setPercent(downloadState.getProgress() / 100f);
                    state =
                            SkinStateEnum.convertState(result);
                    //更新皮肤库状态
                    if (state == SkinStateEnum.DOWNLOADED) {
                        // Side effect: a finished download found here has its path refreshed
                        // through NetSkinFileManager, the same call SkinDownloadHandler makes on
                        // completion.
                        NetSkinFileManager.updateSkinPath(info.getSkinId());
                    }
                }
            }
            return state;
        }

        public static SkinStateEnum convertState(
                DownloadState.State result) {
            SkinStateEnum state;
            // One-to-one mapping of the download manager's states; any other state falls back to
            // NOT_START.
            switch (result) {
                case NOT_START:
                    state = SkinBean.SkinStateEnum.NOT_START;
                    break;

                case DOWNLOADING:
                    state = SkinBean.SkinStateEnum.DOWNLOADING;
                    break;

                case DOWNLOAD_PAUSED:
                    state = SkinBean.SkinStateEnum.DOWNLOAD_PAUSED;
                    break;

                case DOWNLOADED:
                    state = SkinBean.SkinStateEnum.DOWNLOADED;
                    break;

                case DOWNLOAD_FAILED:
                    state = SkinBean.SkinStateEnum.DOWNLOAD_FAILED;
                    break;

                default:
                    state = SkinBean.SkinStateEnum.NOT_START;
                    break;
            }
            return state;
        }
    }
}
