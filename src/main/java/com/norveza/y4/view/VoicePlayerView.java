package com.norveza.y4.view;

import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.voice.bean.VoiceParamsBean;

/**
 * Y4朗读界面
 */
public interface VoicePlayerView {

    /** Applies the font chosen in the menu's font list. **/
    void updateVoicePlayParams(String fontPath, String fontName, String proportion);

    /** 设置朗读控制参数 **/
    void setVoiceParamsBean(VoiceParamsBean params);

    /** 获取设置信息 **/
    ReadSettings.SettingsData getSettingsData();

    /** 朗读重置 **/
    void onVoiceReset();

    /** 朗读暂停 **/
    void onVoicePause();

}
