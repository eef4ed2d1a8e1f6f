/*
 * Renders the list of skins and wires each row to its own download controller. Each inflated row
 * view owns a SkinStateListener paired with a SkinDownloadController. getView rebinds both to the
 * row's SkinBean, and a button click forwards to handleSkinAction. Controller callbacks return
 * through the listener into updateItemState, which writes the new state into the bean and redraws
 * on the UI thread. Every controller created is kept so that onDestroy can release them all.
 */
package com.norveza.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.common.utils.BitmapFileUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.bean.SkinBean;
import com.norveza.skin.manager.NetSkinFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤列表.
 */
public class SkinListAdapter extends BaseListAdapter<SkinBean> {
    private static final String TAG = CommonUtils.makeLogTag("SkinListAdapter");

    private Context mContext;
    /**
     * In edit mode each row shows a selection mark instead of the action button.
     */
    private boolean editable = false;
    /**
     * 皮肤下载控制器.
     * <p>定义用于页面销毁时回收资源.
     */
    private List<SkinDownloadController> downloadControllers;

    public SkinListAdapter(Context context) {
        mContext = context;
        downloadControllers = new ArrayList<SkinDownloadController>();
    }

    public SkinListAdapter setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * The listener and controller are built together, so a controller's callbacks always reach the
     * button of the same row view.
     */
    private static final class ViewHolder {
        public NetImageView posterImage;
        public Button opButton;
        public TextView nameText;
        public TextView sizeText;
        public ImageView selectImage;
        public SkinDownloadController downloadController;
        public SkinStateListener stateListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SkinBean skin = getItems().get(position);
        ViewHolder holder;

        // Controllers are collected only when a view is inflated. The list therefore grows with
        // the number of row views created, not with the number of items.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.skin_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.posterImage = (NetImageView) convertView
                    .findViewById(R.id.skin_poster_ImageView);
            holder.opButton = (Button) convertView
                    .findViewById(R.id.skin_op_Button);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.skin_name_TextView);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.skin_size_TextView);
            holder.selectImage = (ImageView) convertView
                    .findViewById(R.id.skin_sel_ImageView);
            holder.stateListener = new SkinStateListener(holder.opButton);
            holder.downloadController = new SkinDownloadController(holder.stateListener);
            //控制器收集后，在页面销毁后回收
            downloadControllers.add(holder.downloadController);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //图标
        if (skin.isPending()) {
            // Pending skins get the local icon and others the default icon; the network image from
            // setImageUrl then loads over it.
            holder.posterImage.setImageResource(R.drawable.local_skin_icon);
        } else {
            holder.posterImage.setImageResource(R.drawable.default_skin_icon);
        }
        holder.posterImage.setImageUrl(skin.getImageUrl());
        //名称
        holder.nameText.setText(skin.getSkinName());
        //大小
        if (skin.getSize() == 0) {
            // A size of zero hides the size text entirely instead of showing a formatted zero.
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(BitmapFileUtils.formatFileSize(skin
                    .getSize()));
        }
        //可编辑状态时，操作按钮变为选择
        holder.stateListener.setSkin(skin);
        // stateListener.setSkin above must come first: bindSkin calls onStateChanged, which
        // draws through the listener's skin. Rebound in edit mode too, so a recycled row follows
        // only this skin's download.
        holder.downloadController.bindSkin(skin.toSkinInfo());
        // Edit mode hides the action button without removing its click listener; the listener is
        // replaced on the next non-edit bind.
        if (editable) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.opButton.setVisibility(View.GONE);
            holder.selectImage.setSelected(skin.isSelected());
        } else {
            holder.selectImage.setVisibility(View.GONE);
            holder.opButton.setVisibility(View.VISIBLE);

            // The holder is copied to a final local so the click listener, rebuilt on each bind,
            // uses this row's controller.
            final ViewHolder viewHolder = holder;
            //按钮点击事件
            holder.opButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Statistics use the bean's stored state, while the controller decides from
                    // the state converted from SkinInfo.
                    trackStateClick(skin.getSkinState());
                    // With both flags false, a NOT_START skin starts downloading without a
                    // pre-fetch, and a successful apply posts no change event.
                    viewHolder.downloadController
                            .handleSkinAction(mContext, false,
                                    false,
                                    NetSkinFileManager.FromTypeEnum.SKIN_MANAGER);
                }
            });
        }
        return convertView;
    }

    /**
     * 点击状态按钮统计.
     */
    private void trackStateClick(SkinBean.SkinStateEnum state) {
        // Only use, pause and continue clicks are counted; a click on any other state sends no
        // event.
        switch (state) {
            case DOWNLOADED:
                StatisticsAgent
                        .onEvent("SkinManagerActivity",
                                "s_l_use");
                break;
            case DOWNLOADING:
                StatisticsAgent
                        .onEvent("SkinManagerActivity",
                                "s_l_paused");
                break;
            case DOWNLOAD_PAUSED:
                StatisticsAgent
                        .onEvent("SkinManagerActivity",
                                "s_l_conti");
                break;
            default:
                break;
        }
    }

    /**
     * 皮肤下载状态监听.
     */
    private final class SkinStateListener implements SkinStateCallback {

        /**
         * The skin is replaced on every bind through setSkin, so progress is drawn for the row's
         * current bean.
         */
        private Button button;
        private SkinBean skin;

        public SkinStateListener(Button button) {
            this.button = button;
        }

        public void setSkin(SkinBean skin) {
            this.skin = skin;
        }

        @Override
        public void onProgress(SkinBean.SkinStateEnum state, float progress) {
            // All progress updates go through updateItemState, which moves the work to the UI
            // thread.
            updateItemState(skin, button, state, progress);
        }

        @Override
        public void onStateChanged(SkinBean.SkinStateEnum state) {
            // The reported state is not used; the button is redrawn from the bean's own state with
            // a fixed progress value.
            skin.updateButton(button, -0.1f);
        }
    }

    /**
     * 将正在使用标识重置为已下载.
     */
    private void resetReservedState() {
        // Clears every in-use mark, so that only the newly reserved skin keeps HAS_RESER.
        List<SkinBean> list = getItems();
        for (SkinBean skinBean : list) {
            if (skinBean.getSkinState() == SkinBean.SkinStateEnum.HAS_RESER) {
                skinBean.setSkinState(SkinBean.SkinStateEnum.DOWNLOADED);
            }
        }
    }

    /**
     * 更新皮肤下载状态.
     *
     * @param skin     具体皮肤
     * @param button   前端展示的Button
     * @param state    下载状态
     * @param progress 进度
     */
    private void updateItemState(final SkinBean skin, final Button button,
                                 final SkinBean.SkinStateEnum state, final float progress) {
        // Posted to the UI thread because the controller callbacks may arrive from download
        // threads.
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The reset runs before the bean takes HAS_RESER; otherwise the loop would also
                // clear the new mark.
                if (state == SkinBean.SkinStateEnum.HAS_RESER) {
                    resetReservedState();
                }
                skin.setSkinState(state);
                // During download only the row button is redrawn, which avoids rebinding the whole
                // list on each progress tick. Any other state triggers a full
                // notifyDataSetChanged.
                if (state == SkinBean.SkinStateEnum.DOWNLOADING) {
                    skin.updateButton(button, progress);
                } else {
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 页面销毁时释放下载控制器.
     */
    public void onDestroy() {
        // Each collected controller removes its file listener and drops its callback.
        for (SkinDownloadController controller : downloadControllers) {
            controller.onDestroy();
        }
    }
}
