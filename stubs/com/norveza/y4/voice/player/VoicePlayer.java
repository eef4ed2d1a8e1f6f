/*
 * Stand-in for the text-to-speech engine behind read-aloud (a plain stand-in: it makes no
 * sound). It walks through the page text sentence by sentence, one sentence a second, and
 * reports to the voice service the events the engine would: 20604 started, 20606 progress
 * ("b_voice_draw_index"), 20607 paused, 20608 resumed, 20603 stopped, 20600 page read. Its
 * speakers are two voice types, the first one spoken with until another is set.
 */
package com.norveza.y4.voice.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norveza.y4.voice.bean.VoiceConfigBean;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;
import com.norveza.y4.voice.control.VoiceControlListener;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer {

    static final long SENTENCE_MS = 1000;

    /** The speakers: voice type and the name shown for it. */
    private static final String[][] SPEAKERS = {{"xiaoyan", "小燕"}, {"xiaofeng", "小峰"}};

    private final VoiceControlListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VoiceConfigBean mConfig = new VoiceConfigBean();
    private List<String> mSentences = new ArrayList<String>();
    private int mIndex;
    private int mStartIndex;
    private boolean mAutoPlayNextChapter = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mIndex++;
            speakCurrent();
        }
    };

    public VoicePlayer(Context context, VoiceControlListener listener) {
        mListener = listener;
        mConfig.setVoiceType(SPEAKERS[0][0]);
    }

    public void init() {
        mIndex = mStartIndex;
    }

    public void reset() {
        mHandler.removeCallbacks(mTick);
        mSentences = new ArrayList<String>();
        mIndex = 0;
        mStartIndex = 0;
    }

    public VoiceConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(VoiceConfigBean config) {
        mConfig = config;
    }

    public VoiceParamsBean getVoiceParamsBean() {
        VoiceParamsBean bean = new VoiceParamsBean();
        bean.setType(mConfig.getVoiceType());
        bean.setSpeed(mConfig.getSpeed());
        return bean;
    }

    public List<VoiceSpeechItem> getSpeechList() {
        List<VoiceSpeechItem> speakers = new ArrayList<VoiceSpeechItem>();
        for (String[] speaker : SPEAKERS) {
            VoiceSpeechItem item = new VoiceSpeechItem();
            item.setName(speaker[0]);
            item.setNickName(speaker[1]);
            item.setChecked(speaker[0].equals(mConfig.getVoiceType()));
            speakers.add(item);
        }
        return speakers;
    }

    public void setPlayIndex(int index) {
        mIndex = Math.max(0, index);
    }

    public void updateStartPosition() {
        mStartIndex = mIndex;
    }

    public void loadContent(String text) {
        mSentences = split(text);
        mIndex = Math.min(mIndex, mSentences.size());
    }

    public void loadChapter(String text, boolean stopCurrent) {
        if (stopCurrent) {
            mHandler.removeCallbacks(mTick);
        }
        loadContent(text);
    }

    public void preloadChapters(List<String> chapters) {
        // Nothing to fetch: the stand-in speaks only the text it is given.
    }

    public void preparePlayer() {
        mHandler.removeCallbacks(mTick);
    }

    public void startSpeaking() {
        mHandler.removeCallbacks(mTick);
        mListener.onReceiverCallBack(20604, null);
        speakCurrent();
    }

    public void resumeSpeaking() {
        mHandler.removeCallbacks(mTick);
        mListener.onReceiverCallBack(20608, null);
        speakCurrent();
    }

    public void pauseSpeaking() {
        mHandler.removeCallbacks(mTick);
        mListener.onReceiverCallBack(20607, null);
    }

    public void stopSpeaking() {
        mHandler.removeCallbacks(mTick);
        mListener.onReceiverCallBack(20603, null);
    }

    public void playNext() {
        mIndex++;
        resumeSpeaking();
    }

    public void playPrevious() {
        mIndex = Math.max(0, mIndex - 1);
        resumeSpeaking();
    }

    public boolean isAutoPlayNextChapter() {
        return mAutoPlayNextChapter;
    }

    public void setAutoPlayNextChapter(boolean autoPlay) {
        mAutoPlayNextChapter = autoPlay;
    }

    private void speakCurrent() {
        if (mIndex >= mSentences.size()) {
            // The text is done: the next text is read from its start.
            mIndex = 0;
            mListener.onReceiverCallBack(20600, null);
            return;
        }
        Bundle progress = new Bundle();
        progress.putInt("b_voice_draw_index", mIndex);
        mListener.onReceiverCallBack(20606, progress);
        mHandler.postDelayed(mTick, SENTENCE_MS);
    }

    private static List<String> split(String text) {
        List<String> sentences = new ArrayList<String>();
        if (text == null) {
            return sentences;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c);
            if ("。！？!?.\n".indexOf(c) >= 0) {
                if (sb.toString().trim().length() > 0) {
                    sentences.add(sb.toString());
                }
                sb.setLength(0);
            }
        }
        if (sb.toString().trim().length() > 0) {
            sentences.add(sb.toString());
        }
        return sentences;
    }
}
