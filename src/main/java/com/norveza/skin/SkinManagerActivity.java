/*
 * Lists the downloaded skins and lets the user open a skin's detail page or delete skins in edit
 * mode. Entering edit mode moves the pending (default) skins out of the adapter into defaultSkins,
 * and leaving puts them back at the front. Selection is tracked both in each bean's selected flag
 * and in the selectedSkins set. Deleting the skin currently in use first switches to the default
 * skin; only in the success callback is the default marked in use and the deletion done. A
 * SkinInfoHolder event moves the in-use mark to the skin it names.
 */
package com.norveza.skin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.activity.bookshelf.background.BookshelfBackgroundManager;
import com.norveza.android.ui.widget.NorvezaListView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.bean.SkinInfoHolder;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRequestBuilder;
import com.norveza.skin.manager.SkinRepository;
import com.norveza.skin.resource.SkinDrawables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 皮肤管理（已下载）页面
 */
public class SkinManagerActivity extends BaseOfflineManagerActivity
        implements AdapterView.OnItemClickListener {
    private static final String TAG = CommonUtils.makeLogTag("SkinManagerActivity");

    /**
     * 是否处于“可编辑”状态
     */
    private boolean isEditable = false;

    private SkinRepository skinRepository;
    private SkinListAdapter skinAdapter;
    private Set<SkinBean> selectedSkins;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        EventBus.register(this);
        // The background color is read from the skin resources, and onThemeUpdate reads it again
        // after a theme change.
        setWindowBackgroundColor(SkinDrawables.getColor(R.color.b2_color));
        NorvezaListView contentView = (NorvezaListView) findViewById(R.id.skin_listview);
        skinRepository = SkinRepository.getInstance();
        skinAdapter = new SkinListAdapter(this);
        contentView.setAdapter(skinAdapter);

        selectedSkins = new HashSet<SkinBean>();
        // Skins are loaded before the click listener is attached, and the editable list is updated
        // from them at once.
        loadSkins();
        contentView.setOnItemClickListener(this);
    }

    @Override
    protected boolean isBottomBarVisible() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.skin_manager_layout;
    }

    @Override
    protected int getTitleRes() {
        return R.string.already_download_skin;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.skin_manager_empty;
    }

    /**
     * 顶部编辑按钮点击事件
     */
    @Override
    protected void onEditClick() {
        beginEdit();
    }

    /**
     * 允许删除的皮肤
     *
     * @return 除默认皮肤以外的全部皮肤
     */
    @Override
    protected List<SkinBean> getEditableList() {
        return getNonDefaultSkins();
    }

    /**
     * 进入“选择模式”
     */
    @Override
    public void beginEdit() {
        // With no deletable skins, edit mode is not opened and no statistic is sent.
        if (!getNonDefaultSkins().isEmpty()) {
            openContextActionBar(false);
            StatisticsAgent.onEvent("SkinManagerActivity", "s_l_del");
        }
    }

    /**
     * 全选
     *
     * @param isSelectedAll 当前的全选状态
     */
    @Override
    public void onSelectedAllClicked(boolean isSelectedAll) {
        setAllSelected(isSelectedAll);
        StatisticsAgent.onEvent("SkinManagerActivity", "s_l_a_sel");
    }

    private void setAllSelected(boolean isSelectedAll) {
        // Only non-default skins are changed, so default skins never enter the selected set.
        List<SkinBean> selectableSkins = getNonDefaultSkins();
        for (SkinBean skin : selectableSkins) {
            skin.setSelected(isSelectedAll);
        }
        if (isSelectedAll) {
            selectedSkins.addAll(selectableSkins);
        } else {
            selectedSkins.removeAll(selectableSkins);
        }
        // The action button count and the select-all state are recomputed from the set after each
        // change.
        refreshActionUi(selectedSkins.size());
    }

    /**
     * 允许删除的全部皮肤
     *
     * @return 非默认皮肤列表
     */
    private List<SkinBean> getNonDefaultSkins() {
        // Builds a new list on each call, filtering the adapter items by isPending; a pending skin
        // counts as a default skin.
        List<SkinBean> selectableSkins = new ArrayList<SkinBean>();
        List<SkinBean> skins = skinAdapter.getItems();
        for (SkinBean skin : skins) {
            if (!skin.isPending()) {
                selectableSkins.add(skin);
            }
        }
        return selectableSkins;
    }

    /**
     * @return 判断是否全选
     */
    private boolean areAllSelected() {
        List<SkinBean> selectableSkins = getNonDefaultSkins();
        // An empty list counts as not all selected, so select-all is never reported for an empty
        // page.
        if (selectableSkins.isEmpty()) {
            return false;
        }
        for (SkinBean item : selectableSkins) {
            if (!item.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onEditableChanged(boolean isEditable) {
        LogUtils.d(TAG, "isEditable : " + isEditable);
        // The adapter's flag switches every row between action button and selection mark.
        this.isEditable = isEditable;
        skinAdapter.setEditable(isEditable);
        if (isEditable) {
            //隐藏默认皮肤
            List<SkinBean> downloadedSkins = splitDefaultSkins();
            // The adapter then holds only non-default skins; the removed ones are kept in
            // defaultSkins for reinsertion.
            skinAdapter.setItems(downloadedSkins);
        } else {
            //退出编辑时，将默认皮肤重新加入列表
            skinAdapter.insertItems(0, defaultSkins);
            // On exit, all selection flags and the set are cleared before the action UI is
            // refreshed.
            setAllSelected(false);
            selectedSkins.clear();
        }
        refreshActionUi(selectedSkins.size());
    }

    /**
     * Filled by splitDefaultSkins on entering edit mode; it is also where markDefaultReserved
     * looks for the default skin.
     */
    private List<SkinBean> defaultSkins = new ArrayList<SkinBean>();

    private List<SkinBean> splitDefaultSkins() {
        List<SkinBean> cachedSkins = new ArrayList<SkinBean>();
        List<SkinBean> downloadedSkins = skinAdapter.getItems();
        // Cleared first, so entering edit mode twice does not duplicate the defaults.
        defaultSkins.clear();
        for (SkinBean skin : downloadedSkins) {
            if (skin.isPending()) {
                defaultSkins.add(skin);
            } else {
                cachedSkins.add(skin);
            }
        }
        return cachedSkins;
    }

    @Override
    protected void deleteSelectedDownloads() {
        // The set is copied because deleteSkins clears selectedSkins, possibly after the
        // asynchronous skin change.
        final List<SkinBean> skins = new ArrayList<SkinBean>();
        skins.addAll(selectedSkins);

        if (hasReservedSelected()) {
            // 删除正在使用的皮肤，此时需重置默认皮肤
            applyAndDelete(skins);
        } else {
            // 直接删除
            deleteSkins(skins);
        }
    }

    public void applyAndDelete(final List<SkinBean> skins) {
        // The in-use mark moves to the default skin and the deletion happens only after the switch
        // succeeds. If the switch fails, nothing is deleted.
        SkinManager.SkinSuccessCallback callback = new SkinManager.SkinSuccessCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                //皮肤切换完成后再修改皮肤状态
                markDefaultReserved();
                deleteSkins(skins);
            }
        };

        SkinManager.changeSkin(SkinRequestBuilder.buildDefault(), callback);
        // The background refresh is requested immediately, not in the callback.
        BookshelfBackgroundManager.getInstance().refreshBackground();
    }

    /**
     * Set by hasReservedSelected; getDeleteMessage uses it to name the skin in the confirmation
     * dialog.
     */
    private SkinBean reservedSkin;

    /**
     * 已选中的皮肤中是否包含正在使用的皮肤（删除时需重置默认皮肤），并记录该皮肤.
     *
     * @return 包含正在使用的皮肤时返回{@code true}
     */
    private boolean hasReservedSelected() {
        // Stops at the first in-use skin, which is recorded as reservedSkin for the dialog text.
        boolean has = false;
        for (SkinBean selectedSkin : selectedSkins) {
            if (selectedSkin.getSkinState() == SkinBean.SkinStateEnum.HAS_RESER) {
                reservedSkin = selectedSkin;
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    protected boolean shouldConfirmDelete() {
        // Confirmation is asked only when the in-use skin is selected; this call also records the
        // skin the message shows.
        return hasReservedSelected();
    }

    @Override
    protected String getDeleteTitle() {
        return getString(R.string.skin_manager_dialog_title);
    }

    @Override
    protected String getDeleteMessage() {
        // Reads the skin recorded by the most recent hasReservedSelected call.
        return getString(R.string.skin_manager_dialog_msg, reservedSkin.getSkinName());
    }

    @Override
    protected String getCancelText() {
        return getString(R.string.cancel);
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.skin_manager_dialog_confirm);
    }

    /**
     * 删除皮肤后需要将默认皮肤标记为正在使用
     */
    private void markDefaultReserved() {
        // Only the first pending skin is marked in use. For example, with two defaults, only the
        // first in the list gets HAS_RESER.
        for (SkinBean skin : defaultSkins) {
            if (skin.isPending()) {
                skin.setSkinState(SkinBean.SkinStateEnum.HAS_RESER);
                break;
            }
        }
    }

    /**
     * The repository is updated first, and then the adapter rows, the selection, the loading view
     * and edit mode.
     */
    private void deleteSkins(List<SkinBean> skins) {
        // 删除选中内容
        skinRepository.deleteSkins(skins);
        // Adapter removal uses a copy of the passed skins; selectedSkins is cleared right after.
        List<SkinBean> list = new ArrayList<SkinBean>();
        list.addAll(skins);
        skinAdapter.removeItems(list);
        selectedSkins.clear();

        dismissLoadingView();
        endEdit();
        // Deletable items are recomputed after removal, so the page can tell whether any remain to
        // edit.
        updateEditItems(getNonDefaultSkins());
        StatisticsAgent.onEvent("SkinManagerActivity", 
                "s_l_d_suc");
    }

    private void loadSkins() {
        List<SkinBean> previews = skinRepository.loadDownloadedSkins();

        skinAdapter.setItems(previews);
        updateEditItems(getNonDefaultSkins());
        StatisticsAgent.onEvent("SkinManagerActivity", "s_m_show");
    }

    /**
     * 根据选择项刷新UI.
     *
     * @param selectedCount 选中项的个数
     */
    private void refreshActionUi(int selectedCount) {
        skinAdapter.notifyDataSetChanged();
        setActionButtonText(
                getString(R.string.book_download_manager_delete, selectedCount));
        // Passes the negation of areAllSelected, so the button state flips once the last deletable
        // skin is selected.
        setAllSelectedBtnState(!areAllSelected());
        // Delete is disabled when nothing is selected.
        setActionButtonEnabled(0 != selectedCount);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // In edit mode the adapter holds only non-default skins, so the position indexes that
        // filtered list.
        SkinBean skinEntry = skinAdapter.getItems().get(position);
        if (isEditable) {
            // 可编辑状态：选中或取消
            if (!skinEntry.isPending()) {
                skinEntry.setSelected(!skinEntry.isSelected());
                if (skinEntry.isSelected()) {
                    selectedSkins.add(skinEntry);
                } else {
                    selectedSkins.remove(skinEntry);
                }
                refreshActionUi(selectedSkins.size());
            }
        } else {
            // 跳转进入预览页
            BrowserParams params = new BrowserParams();
            // The detail URL is built from the skin id converted to a string.
            params.url = NorvezaUrls.getSkinDetailUrl("" + skinEntry.getSkinId());
            params.title = skinEntry.getSkinName();
            BrowserActivity.open(this, params);
            StatisticsAgent
                    .onEvent("SkinManagerActivity", "s_j_dt");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every row controller before the event bus subscription is dropped.
        skinAdapter.onDestroy();
        EventBus.unregister(this);

    }

    /**
     * 收到皮肤变更事件时，刷新列表中的皮肤状态
     */
    @Subscribe
    public void onEventMainThread(SkinInfoHolder skinInfoHolder) {
        LogUtils.d(TAG, "刷新列表");
        // Only finished events with a skin are handled; others leave the list unchanged.
        if (skinAdapter != null && skinInfoHolder.isFinished()) {
            SkinInfo info = skinInfoHolder.getSkinInfo();
            if (info != null) {
                List<SkinBean> list = skinAdapter.getItems();

                for (SkinBean skinBean : list) {
                    //将正在使用的皮肤置为已下载
                    if (skinBean.getSkinState() == SkinBean.SkinStateEnum.HAS_RESER) {
                        skinBean.setSkinState(SkinBean.SkinStateEnum.DOWNLOADED);
                    }
                    //与事件中皮肤一致的置为正在使用
                    if (skinBean.getSkinId() == info.getSkinId()) {
                        skinBean.setSkinState(SkinBean.SkinStateEnum.HAS_RESER);
                    }
                }
                skinAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
        setWindowBackgroundColor(SkinDrawables
                .getColor(R.color.b2_color));
    }

}
