/*
 * Drives the read-aloud panel: onFinishInflate wires the play and close buttons, then
 * bindPresenter must supply the ReaderPresenter and ReadSettingPresenter that every refresh and
 * click reads from, and setSpeechItems builds the speaker rows. Play switches between the
 * presenter's pause and resume and relabels the button, while close resets voice state through the
 * settings presenter before telling the close listener. Speaker rows are plain child views of a
 * LinearLayout, rebuilt from the plug-in adapter each time that adapter reports a change, so
 * checking a speaker through setVoiceType redraws the whole list.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.voice.VoicePlugController;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;

import java.util.List;

/**
 * 朗读面板: play or pause reading aloud, the speakers to choose from, the time read, and a button
 * that ends reading aloud.
 */
public class NorvezaSettingVoiceView extends LinearLayout implements View.OnClickListener {

    public interface OnClickVoiceCloseListener {
        void onClick();
    }

    /**
     * Must be set through bindPresenter before refreshState, refreshVoiceMenu, setSpeechItems or a
     * click, as each of them dereferences it with no null check.
     */
    private ReaderPresenter mReaderPresenter;
    /**
     * Handed to the speaker adapter as its callback only when the adapter is first created, so a
     * later bindPresenter does not reach an adapter that already exists.
     */
    private ReadSettingPresenter settingPresenter;
    private OnClickVoiceCloseListener closeListener;
    private TextView playButton;
    private TextView timeText;
    private LinearLayout speechList;
    /**
     * The list last given to setSpeechItems; while it is null, fillSpeechList shows no rows and
     * setVoiceType does nothing.
     */
    private List<VoiceSpeechItem> speechItems;
    /**
     * Created on the first setSpeechItems call and kept for the life of this view.
     */
    private VoicePlugController.VoiceSpeechAdapter speechAdapter;

    public NorvezaSettingVoiceView(Context context) {
        super(context);
    }

    public NorvezaSettingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (TextView) findViewById(R.id.y4_view_menu_voice_play);
        timeText = (TextView) findViewById(R.id.y4_view_menu_voice_time);
        speechList = (LinearLayout) findViewById(R.id.y4_view_menu_voice_speech_list);
        playButton.setOnClickListener(this);
        findViewById(R.id.y4_view_menu_voice_close).setOnClickListener(this);
    }

    public void bindPresenter(ReaderPresenter presenter, ReadSettingPresenter provider) {
        mReaderPresenter = presenter;
        settingPresenter = provider;
    }

    public void setOnClickVoiceCloseListener(OnClickVoiceCloseListener listener) {
        closeListener = listener;
    }

    /** No turning to another chapter while the chapter can't be read on. */
    public void refreshState(ChapterBuyState state) {
        // Enabled with no buy state, when the state allows chapter jumps, or while voice is
        // already playing, so a session that is playing can still be paused on a chapter that
        // blocks reading on.
        playButton.setEnabled(state == null || state.isChapterJumpEnabled() || mReaderPresenter.isVoicePlaying());
    }

    public void refreshVoiceMenu() {
        refreshPlayButtonState();
        VoiceParamsBean params = mReaderPresenter.getVoiceParamsBean();
        // A missing params bean passes null, which equals no item's name, so every speaker ends up
        // unchecked.
        setVoiceType(params == null ? null : params.getVoiceType());
    }

    public void refreshPlayButtonState() {
        playButton.setText(mReaderPresenter.isVoicePlaying()
                ? R.string.y4_voice_pause : R.string.y4_voice_play);
    }

    /** The speakers, through the voice plug-in's adapter, which saves the speaker tapped. */
    public void setSpeechItems(List<VoiceSpeechItem> items) {
        if (speechAdapter == null) {
            speechAdapter = new VoicePlugController.VoiceSpeechAdapter(getContext());
            speechAdapter.setCallback(settingPresenter);
            // The observer rebuilds the rows on every notifyDataSetChanged, including the one
            // setVoiceType fires.
            speechAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fillSpeechList();
                }
            });
        }
        VoiceParamsBean params = mReaderPresenter.getVoiceParamsBean();
        // A fresh VoiceParamsBean is given when the presenter returns null, so the adapter is
        // never handed null.
        speechAdapter.setVoiceParamsBean(params != null ? params : new VoiceParamsBean());
        speechItems = items;
        if (items != null) {
            // A null list leaves the adapter's earlier items in place, but fillSpeechList then
            // shows no rows because speechItems is null.
            speechAdapter.updateSpeechList(items);
        }
        fillSpeechList();
    }

    private void fillSpeechList() {
        // Rows are rebuilt from scratch; each getView call receives a null convert view, so no row
        // view is reused.
        speechList.removeAllViews();
        // The row count comes from the adapter rather than from speechItems, so the rows follow
        // what updateSpeechList stored.
        int count = speechItems == null ? 0 : speechAdapter.getCount();
        for (int i = 0; i < count; i++) {
            speechList.addView(speechAdapter.getView(i, null, speechList));
        }
    }

    /** Checks the speaker of this voice type and no other. */
    public void setVoiceType(String voiceType) {
        if (speechItems == null) {
            return;
        }
        for (int i = 0; i < speechItems.size(); i++) {
            VoiceSpeechItem item = speechItems.get(i);
            // Every item whose name equals voiceType is checked, so duplicate names are all
            // checked; items with a null name are always unchecked.
            item.setChecked(item.getName() != null && item.getName().equals(voiceType));
        }
        speechAdapter.notifyDataSetChanged();
    }

    public void onTimeRun(int min, int second) {
        // Zero-pads both parts to two digits, so 3 and 7 show as 03:07, while a value of 100 or
        // more prints in full.
        timeText.setText(String.format("%02d:%02d", min, second));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.y4_view_menu_voice_play) {
            if (mReaderPresenter.isVoicePlaying()) {
                mReaderPresenter.onVoicePause();
            } else {
                // After resuming with 0 and the current page index, the label below is read again
                // from isVoicePlaying rather than assumed.
                mReaderPresenter.onVoiceResume(0, mReaderPresenter.getCurrentPageIndex());
            }
            refreshPlayButtonState();
        } else if (id == R.id.y4_view_menu_voice_close) {
            // Voice state is reset before the listener runs, so the listener already sees the
            // reset state.
            settingPresenter.resetVoiceState();
            if (closeListener != null) {
                closeListener.onClick();
            }
        }
    }
}
