/*
 * Watches the shared DownloadManager for the task tagged "voicePlugDownload" and starts that task
 * from the given URL into AppPaths.APK_PATH as yuji.apk. It passes every state change for that tag
 * to the PlugInstallListener. On state 5 it launches the APK installer; on state 2 it asks the
 * listener to refresh and shows a storage or network toast. The nested VoiceSpeechAdapter lists
 * speech items plus a trailing "other" row as single-select checkboxes and keeps the selected
 * index in mPosition. When a new speaker is picked, it writes the name into VoiceParamsBean, saves
 * it through ReadConfigManager and hands the bean to the ReadSettingPresenter. setListener must be
 * called before the first state change for the tag arrives, because onStateChanged calls the
 * listener directly.
 */
package com.norveza.y4.voice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.norveza.common.AppUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.service.down.DownloadState2;
import com.norveza.service.down.DownloadListener;
import com.norveza.service.down.DownloadManager;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.view.ReadSettingPresenter;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VoicePlugController implements DownloadListener {
    private final String TAG = "VoicePlugInController";

    private Context mContext;
    private PlugInstallListener listener;

    // 下载相关
    private String downloadUrl;

    public VoicePlugController(Context context, String downloadUrl) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        // Registering here means state changes for every task reach onStateChanged, which then
        // filters by tag.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onStateChanged(String tag, DownloadState2 state) {
        // An empty or null tag cannot match the plug task, so it is ignored before the tag
        // comparison.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // 判断是否当前的下载任务
        if ("voicePlugDownload".equals(tag)) {
            // 更新UI
            listener.onDownloadUpdate(state);

            if (state.state == 5) {
                // 下载完成
                File destAPK = new File(AppPaths.APK_PATH + "yuji.apk");
                // The installer gets the same directory and file name that startDownload passed to
                // addDownloadTask.
                installApk(destAPK);
                ToastUtils.showToast(mContext.getString(R.string.voice_download_plug_success));
            } else if (state.state == 2) { // 下载出错
                // 刷新UI
                listener.refreshDownloadState();

                // The error message is compared with the localized no-space string. Only an exact
                // match shows the storage toast; any other message, including a null or empty one,
                // shows the network-error toast.
                String noSpaceText = mContext.getString(R.string.sdcard_no_space);
                // 提示用户
                LogUtils.i(TAG, "【notifyUpdateView】SD卡空间不足=" + state.message);

                if (!TextUtils.isEmpty(noSpaceText) && !TextUtils.isEmpty(state.message)
                        && noSpaceText.equals(state.message)) {
                    ToastUtils.showToast(noSpaceText);
                } else {
                    ToastUtils.showToast(mContext.getString(R.string.net_error));
                }
            }
        }
    }

    /**
     * 安装Apk
     * 
     * @param file
     *            apk文件
     */
    private void installApk(File file) {
        // A null file is skipped, so no installer call is made.
        if (file != null) {
            AppUtils.installApk(mContext, file.getPath());
        }
    }

    public void setListener(PlugInstallListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        // With an empty or null URL nothing is queued and no feedback is given here.
        if (!TextUtils.isEmpty(downloadUrl)) {
            DownloadManager.getInstance().addDownloadTask("voicePlugDownload",
                    downloadUrl,
                    AppPaths.APK_PATH, "yuji.apk");
        }
    }

    public boolean isDownloading() {
        // Queries the same tag used by startDownload and onStateChanged, so all three refer to the
        // one plug task.
        return DownloadManager.getInstance().isDownloading("voicePlugDownload");
    }

    /**
     * 配音员适配器
     */
    public static class VoiceSpeechAdapter extends BaseAdapter {

        private final String TAG = "VoiceSpeechAdapter";

        private LayoutInflater inflater;
        private List<VoiceSpeechItem> speechList;
        private Context mContext;

        // 增加回调
        private ReadSettingPresenter callback;
        private VoiceParamsBean voiceParams;
        private String otherSpeechName;

        /**
         * Index of the checked row. updateSpeechList sets it when the list size changes, and
         * getView resets it to the last checked row it draws.
         */
        private int mPosition;

        /**
         * Replaces the rows and appends an "other" row to the passed list itself, so that list
         * must support add. The old list always ended with that extra row, so its size minus one
         * is compared with the new size. For example, three speakers plus "other" gives oldSize 3;
         * a new list of three keeps the items' own checked flags, while a new list of two
         * re-selects by the name from voiceParams.getType(), falling back to row 0. When sizes
         * differ, setVoiceParamsBean must already have been called.
         */
        public void updateSpeechList(List<VoiceSpeechItem> list) {
            // -1 means the selection is not repositioned; it stays -1 on the first call and
            // whenever the size is unchanged.
            int position = -1;
            if (speechList != null) {
                // 旧的size
                int oldSize = speechList.size() - 1;
                // 新的size
                int newSize = list.size();

                // 数量变化时重新定位选中项，默认第0条
                if (oldSize != newSize) {
                    mPosition = 0;

                    String speechName = voiceParams.getType();
                    for (int i = 0; i < newSize; i++) {
                        // 缓存的和新的一致，后台删除，选择下一个
                        if (TextUtils.equals(speechName, list.get(i).getName())) {
                            mPosition = i;
                            break;
                        }
                    }

                    position = mPosition;
                }

                // The previous list is emptied and dropped before the new one takes its place.
                speechList.clear();
                speechList = null;
            }
            speechList = list;

            // 增加一个其他行
            VoiceSpeechItem item = new VoiceSpeechItem();
            item.setNickName(otherSpeechName);
            speechList.add(item);

            // 数量变化时选中定位到的发音人
            if (position != -1) {
                // Only reached after a size change. If no name matched, row 0 is marked checked.
                VoiceSpeechItem speech = speechList.get(mPosition);
                speech.setChecked(true);
                speechList.set(mPosition, speech);
            }

        }

        public void setCallback(ReadSettingPresenter callback) {
            this.callback = callback;
        }

        /**
         * 设置VoiceParams
         * 
         */
        public void setVoiceParamsBean(VoiceParamsBean voiceParams) {
            this.voiceParams = voiceParams;
        }

        public VoiceSpeechAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);
            otherSpeechName = mContext.getString(R.string.voice_other_speech);
        }

        @Override
        public int getCount() {
            // The count includes the appended "other" row.
            return speechList != null ? speechList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns Integer -1 instead of an item when no list has been set yet.
            return speechList != null ? speechList.get(position) : Integer.valueOf(-1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SpeechViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.y4_item_voice_speech, null);
                viewHolder = new SpeechViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                // 已有布局，从缓存中取出
                viewHolder = (SpeechViewHolder) convertView.getTag();
            }

            // 获取选项
            final VoiceSpeechItem speechItem = speechList.get(position);
            String nickName = speechItem.getNickName();

            // 设置文本
            if (!TextUtils.isEmpty(nickName)) {
                viewHolder.checkBox.setText(nickName);
            }
            // The checkbox always mirrors the item's own checked flag. Drawing a checked row
            // records its index in mPosition, which is how a click's change becomes the new
            // selection after notifyDataSetChanged.
            viewHolder.checkBox.setChecked(speechList.get(position).isChecked());

            // 设置为选中项
            if (viewHolder.checkBox.isChecked()) {
                // 存储选中的位置
                mPosition = position;

                // 设置为选中
                viewHolder.checkBox.setSelected(true);
            } else {
                viewHolder.checkBox.setSelected(false);
            }

            // A final copy is needed so the click listener below can read this row's checkbox.
            final SpeechViewHolder capturedViewHolder = viewHolder;

            // The listener is set again on every bind so it sees the current position and item of
            // a recycled view.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果是选择了离开，那么当前发音人就需要取消选中
                    if (otherSpeechName.equals(speechItem.getNickName())) {
                        // 取得当前发音人
                        VoiceSpeechItem speech = speechList.get(position);

                        // 设置选中状态
                        speech.setChecked(capturedViewHolder.checkBox
                                .isChecked());
                        // 更新到列表中
                        speechList.set(position, speech);

                        // 更新UI
                        notifyDataSetChanged();

                        // 调用回调函数
                        callback.resetVoiceState();

                        StatisticsAgent.onEvent("ReadActivity", "v_m_os16");
                    } else {
                        // Read in the click handler, after the CheckBox has already toggled
                        // itself.
                        boolean isChecked = capturedViewHolder.checkBox.isChecked();

                        LogUtils.d(TAG, "获取发音人=" + speechItem.getNickName() + ",isChecked="
                                + isChecked + ",mPosition=" + mPosition + ",position="
                                + position);

                        // 至少保存一个配音员
                        if (mPosition == position) {
                            // 选择同一个发音人
                            LogUtils.d(TAG, "选择同一个发音人不做处理.");

                            // 更新UI
                            notifyDataSetChanged();
                        } else {
                            // 取得当前发音人
                            VoiceSpeechItem speech = speechList.get(position);

                            // 设置选中状态
                            speech.setChecked(isChecked);

                            // 更新到列表中
                            speechList.set(position, speech);

                            // 去掉上一次的选中项
                            VoiceSpeechItem oldSpeech = speechList.get(mPosition);

                            // 设置为非选中
                            oldSpeech.setChecked(false);

                            // 更新到列表中
                            speechList.set(mPosition, oldSpeech);

                            // 设置组件的值
                            voiceParams.setType(speechItem
                                    .getName());

                            LogUtils.d(TAG, "保存发音人=" + speechItem.getName());

                            // 保存到缓存中
                            ReadConfigManager.getInstance(mContext)
                                    .saveVoiceSpeaker(speechItem.getName());

                            // 更新参数
                            callback.setVoiceParamsBean(voiceParams);

                            // 统计使用选择的发音人播放的听书用户个数
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The event parameter carries the chosen speaker's nickname.
                            map.put("v_m_ss17", speechItem.getNickName());
                            StatisticsAgent.onEventWithParams("ReadActivity",
                                    "r_c_t26", map);
                            map.clear();

                            // 更新UI
                            notifyDataSetChanged();
                        }

                    }
                }
            });

            return convertView;
        }

        /**
         * ViewHolder持有类
         */
        static class SpeechViewHolder {

            /**
             * The only view the row holder keeps; it is found by item_voice_speech_checkbox in
             * y4_item_voice_speech.
             */
            private CheckBox checkBox;

            public SpeechViewHolder(View view) {
                this.checkBox = (CheckBox) view
                        .findViewById(R.id.item_voice_speech_checkbox);
            }
        }
    }
}
