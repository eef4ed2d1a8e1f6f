/*
 * Drives a fresh MediaPlayer for each chapter. refreshData loads the catalog, and playChapter
 * finds the chapter's entry: a paid one goes to buy, any other to play, which prepares the local
 * bag or the remote address asynchronously and starts once prepared. Completion chains into the
 * next catalog entry. The sleep timer either posts mSleepRunnable or sets mStopAtChapterEnd.
 * mPlayingCid is the shared cursor, used by the play button to restart, and every start, pause or
 * close is broadcast under ACTION_PREFIX.
 */
package com.norveza.y4.audio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.controller.main.R;
import com.norveza.y4.audio.AudioBagManager;
import com.norveza.y4.audio.AudioHelper;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio panel of AudioActivity: plays the book's chapters, one after another, through
 * MediaPlayer from the catalog that the reader's data listener loads, with a play/pause button,
 * the sleep timer and the free chapters' download. A paid chapter not yet bought goes to the
 * purchase, as the reader's paid chapters do, and plays once bought.
 */
public class AudioView extends LinearLayout implements IAudioView, AudioCountDownListener,
        View.OnClickListener {

    /** What the audio panel asks of the activity that hosts it: the audio view's actions. */
    public interface AudioActivityListener extends AudioActionListener {
    }

    /**
     * Broadcast actions are this prefix plus "PLAY", "PAUSE" or "CLOSE".
     */
    private static final String ACTION_PREFIX = "com.norveza.controller.audio.action.";

    private Y4BookInfo mBookInfo;
    private ReadDataListener mReadDataListener;
    private AudioActivityListener mActivityListener;
    private AudioDataListener mDataListener;
    /**
     * Starts empty so that indexOf returns -1 before any catalog arrives; a loaded catalog
     * replaces this list as it is, without a copy.
     */
    private List<Y4CatalogInfo> mCatalogList = new ArrayList<Y4CatalogInfo>();
    /**
     * Non-null from play until releasePlayer; a new instance is created for every chapter.
     */
    private MediaPlayer mPlayer;
    /**
     * Null until the first catalog load; after that it is kept even when playback fails or waits
     * for a purchase.
     */
    private String mPlayingCid;
    /**
     * Only when this is true does a play error ask the data listener to fetch the bag again.
     */
    private boolean mPlayingLocal;
    /**
     * True only between onPrepared and the next release; start and isPlaying are called only when
     * it is set, as MediaPlayer's state rules require.
     */
    private boolean mPrepared;
    /**
     * Zero means no timed stop is pending; isTimeCounting reads it.
     */
    private int mSleepMinutes;
    /**
     * Cleared in onChapterEnd once the chapter that was playing ends.
     */
    private boolean mStopAtChapterEnd;
    private SleepTimerDialog mTimerDialog;
    private ReadPayListener mPayListener;

    private final TextView mChapterName;
    private final Button mPlayButton;
    private final TextView mTimerText;
    private final ImageView mTimerIcon;
    private final Button mDownloadButton;

    /**
     * Minutes are cleared before onSleepEnd runs, so isTimeCounting is false by the time the timer
     * ends.
     */
    private final Runnable mSleepRunnable = new Runnable() {
        @Override
        public void run() {
            mSleepMinutes = 0;
            onSleepEnd();
        }
    };

    public AudioView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mChapterName = new TextView(context);
        mPlayButton = new Button(context);
        mPlayButton.setText(R.string.y4_voice_play);
        mPlayButton.setOnClickListener(this);
        mTimerIcon = new ImageView(context);
        mTimerText = new TextView(context);
        mTimerText.setText(R.string.audio_close_time);
        mTimerText.setOnClickListener(this);
        addView(mChapterName);
        addView(mPlayButton);
        addView(mTimerIcon);
        addView(mTimerText);
        mDownloadButton = new Button(context);
        mDownloadButton.setText(R.string.y4_menu_top_download);
        mDownloadButton.setOnClickListener(this);
        addView(mDownloadButton);
    }

    @Override
    public void setBookInfo(Y4BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    @Override
    public Y4BookInfo getBookInfo() {
        return mBookInfo;
    }

    @Override
    public void setReadDataListener(ReadDataListener readDataListener) {
        mReadDataListener = readDataListener;
    }

    @Override
    public ReadDataListener getReadDataListener() {
        return mReadDataListener;
    }

    @Override
    public void setAudioActivityListener(AudioActivityListener audioActivityListener) {
        mActivityListener = audioActivityListener;
    }

    @Override
    public void setAudioDataChangeListener(AudioDataListener dataListener) {
        mDataListener = dataListener;
    }

    @Override
    public List<Y4CatalogInfo> getCatalogList() {
        return mCatalogList;
    }

    /** Loads the catalog; the first one that arrives starts the book's chapter. */
    @Override
    public void refreshData() {
        // Without both the book and the data listener nothing can be loaded, so the call does
        // nothing.
        if (mBookInfo == null || mReadDataListener == null) {
            return;
        }
        mReadDataListener.onInit(getContext(), mBookInfo);
        mReadDataListener.getCatalogList(mBookInfo, new ReadDataListener.CatalogCallback() {
            @Override
            public void onCatalogLoaded(List<Y4CatalogInfo> catalogInfos) {
                // A null or empty catalog is ignored: the previous list and the loading view stay
                // as they are.
                if (catalogInfos == null || catalogInfos.isEmpty()) {
                    return;
                }
                mCatalogList = catalogInfos;
                if (mDataListener != null) {
                    mDataListener.setCatalogList(catalogInfos);
                    mDataListener.dismissLoadingView();
                }
                // Only the first load starts playback; later loads replace the list without
                // interrupting the chapter that is playing.
                if (mPlayingCid == null) {
                    Y4ChapterInfo cur = mBookInfo.getCurChapter();
                    String cid = cur != null ? cur.getCid() : null;
                    // Falls back to the first catalog entry when the book has no current chapter
                    // or its cid is empty.
                    playChapter(TextUtils.isEmpty(cid) ? catalogInfos.get(0).getChapterId() : cid);
                }
            }
        }, null, null);
    }

    /** Plays the chapter's bag: the downloaded file when it is there, else the catalog's address. */
    private void playChapter(String cid) {
        // The cursor is set before the lookup, so the play button retries this same cid even when
        // it is missing or a purchase is pending.
        mPlayingCid = cid;
        int index = indexOf(cid);
        if (index < 0) {
            releasePlayer();
            showToast(R.string.audio_play_failed);
            return;
        }
        Y4CatalogInfo catalog = mCatalogList.get(index);
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid(cid);
        chapter.setName(catalog.getChapterName());
        mChapterName.setText(catalog.getChapterName());
        if (mActivityListener != null) {
            mActivityListener.onChapterSelected(chapter);
        }
        // The player is released first so that no earlier chapter keeps playing while the purchase
        // is open.
        if (catalog.isNeedBuy()) {
            releasePlayer();
            buy(chapter, catalog);
            return;
        }
        String uid = mBookInfo.getUserID();
        String bid = mBookInfo.getBookID();
        // The downloaded file wins only when AudioHelper finds a valid bag; otherwise the
        // catalog's address is streamed.
        mPlayingLocal = AudioHelper.hasDownloaded(uid, bid, cid);
        play(mPlayingLocal ? AudioBagManager.getChapterFilePath(uid, bid, cid) : catalog.getChapterUrl());
    }

    /** Opens the reader's purchase of the chapter (or of the book, payMode 1); what is bought then plays. */
    private void buy(Y4ChapterInfo chapter, final Y4CatalogInfo catalog) {
        chapter.setPayMode(String.valueOf(catalog.getPayMode()));
        chapter.setDiscountPrice(catalog.getChapterPrice());
        chapter.setOriginalPrice(catalog.getOriginalPrice());
        // Created once and reused; the cast requires the view's context to be an Activity,
        // otherwise a ClassCastException is thrown.
        if (mPayListener == null) {
            mPayListener = new ReadPayListenerImpl();
            mPayListener.onInit((Activity) getContext(), mBookInfo);
        }
        mPayListener.onBuyChapterButtonClick(false, ReadSettings.getInstance(getContext()).getSettingsData(), mBookInfo,
                chapter, new ReadPayListener.PayResultListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                        // Marks this entry as paid before playChapter runs on it again.
                        catalog.setPayState(Y4CatalogInfo.HAS_PAY);
                        playChapter(catalog.getChapterId());
                    }

                    @Override
                    public void onReadPayBookSuccess() {
                        // A book purchase marks every entry of the current list, then replays the
                        // chapter that asked for it.
                        for (Y4CatalogInfo info : mCatalogList) {
                            info.setPayState(Y4CatalogInfo.HAS_PAY);
                        }
                        playChapter(catalog.getChapterId());
                    }

                    // On failure the player stays released and the cursor stays on the chapter, so
                    // the play button opens the purchase again.
                    @Override
                    public void onBuyFail(BuyErrorInfo errorInfo) {
                    }
                }, null);
    }

    /**
     * Linear search by chapter id; -1 when the id is absent or the list is empty.
     */
    private int indexOf(String cid) {
        for (int i = 0; i < mCatalogList.size(); i++) {
            if (TextUtils.equals(mCatalogList.get(i).getChapterId(), cid)) {
                return i;
            }
        }
        return -1;
    }

    private void play(String source) {
        // The old player is released first, so at most one MediaPlayer exists; an empty source
        // leaves none and only shows a toast.
        releasePlayer();
        if (TextUtils.isEmpty(source)) {
            showToast(R.string.audio_play_failed);
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts by itself once preparation finishes, through resume.
                mPrepared = true;
                resume();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onChapterEnd();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and skip to the next chapter.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(source);
            // Returns at once; playback begins in onPrepared. A failure in setDataSource, such as
            // a bad path, is handled as a play error.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayError();
        }
    }

    /** A downloaded bag that cannot be played is dropped and fetched again. */
    private void onPlayError() {
        releasePlayer();
        showToast(R.string.audio_play_failed);
        if (mPlayingLocal) {
            // Arguments go book first, then user, the same order that AudioHelper.recordPlayError
            // takes.
            mReadDataListener.onPlayDownloadedError(mBookInfo.getBookID(), mBookInfo.getUserID(), mPlayingCid);
        }
    }

    /** Goes on to the next chapter, unless the timer ends with this one; the next one then waits for the play button. */
    private void onChapterEnd() {
        int index = indexOf(mPlayingCid);
        // With three entries, index 2 fails 2 < 3 - 1, so next is null; an unknown cid (index -1)
        // also gives null.
        String next = index >= 0 && index < mCatalogList.size() - 1
                ? mCatalogList.get(index + 1).getChapterId() : null;
        if (!mStopAtChapterEnd && next != null) {
            playChapter(next);
            return;
        }
        // Stopping: the cursor moves on to the next chapter, so the play button starts it instead
        // of replaying the one just ended.
        releasePlayer();
        if (next != null) {
            mPlayingCid = next;
        }
        if (mStopAtChapterEnd) {
            mStopAtChapterEnd = false;
            onSleepEnd();
        }
    }

    private void resume() {
        // Does nothing until the player is prepared, so pressing play while a chapter is still
        // preparing has no effect.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            mPlayButton.setText(R.string.y4_voice_pause);
            // The floating player is bound again at each start, with the chapter now playing.
            AudioFloatManager.getInstance().bindAudio(mBookInfo.getBookID(), mPlayingCid, mBookInfo.getImageUrl());
            sendStatus("PLAY");
        }
    }

    private void pause() {
        if (isAudioPlaying()) {
            mPlayer.pause();
            sendStatus("PAUSE");
        }
        // The button is reset even when nothing was playing, such as after releasePlayer in
        // onChapterEnd.
        mPlayButton.setText(R.string.y4_voice_play);
    }

    private void sendStatus(String action) {
        getContext().sendBroadcast(new Intent(ACTION_PREFIX + action));
    }

    private void releasePlayer() {
        // The flag is cleared before release, so no check on the released player can pass.
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayButton.setText(R.string.y4_voice_play);
    }

    private void onSleepEnd() {
        // When the player was already released at the chapter's end, pause only resets the button.
        pause();
        mTimerText.setText(R.string.audio_close_time);
        showToast(R.string.audio_timer_end);
    }

    private void showToast(int resId) {
        if (mActivityListener != null) {
            mActivityListener.showToast(getContext().getString(resId));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayButton) {
            // Playing pauses; a paused or preparing player resumes; with no player, the chapter is
            // rebuilt through playChapter, which also checks the purchase again.
            if (isAudioPlaying()) {
                pause();
            } else if (mPlayer != null) {
                resume();
            } else if (mPlayingCid != null) {
                playChapter(mPlayingCid);
            }
        } else if (v == mTimerText) {
            if (mTimerDialog == null) {
                // Built once and reused; each show is told whether a timer is running.
                mTimerDialog = new SleepTimerDialog(getContext(), mTimerIcon, mTimerText, false, this);
            }
            mTimerDialog.show(isTimeCounting());
        } else if (v == mDownloadButton && mReadDataListener != null && mBookInfo != null) {
            // The free chapters from the one playing on are downloaded as bags.
            mReadDataListener.openDownloadDialog(mBookInfo.getBookID(), mBookInfo.getUserID(), mPlayingCid, null);
        }
    }

    /** The sleep timer's choice: stop now (-1), at the chapter's end (-2), or after that many seconds. */
    @Override
    public void onCountDown(int restTime) {
        // Any new choice first cancels the pending timer and the chapter-end stop.
        removeCallbacks(mSleepRunnable);
        mSleepMinutes = 0;
        mStopAtChapterEnd = restTime == SleepTimerDialog.CHAPTER_END_STOP;
        if (restTime == SleepTimerDialog.NOW_STOP) {
            onSleepEnd();
        } else if (restTime > 0) {
            // Seconds become whole minutes: 1800 gives 30 and a delay of 1,800,000 ms, while 90
            // gives 1; under 60 gives 0 and posts no timer.
            setSleepMinutes(restTime / 60);
            mTimerText.setText(getResources().getString(R.string.audio_timer_minutes, restTime / 60));
        }
    }

    @Override
    public void setSleepMinutes(int sleepMinutes) {
        mSleepMinutes = sleepMinutes;
        removeCallbacks(mSleepRunnable);
        if (sleepMinutes > 0) {
            // The 1000L makes the product a long, so large minute counts cannot overflow int.
            postDelayed(mSleepRunnable, sleepMinutes * 60 * 1000L);
        }
    }

    @Override
    public boolean isTimeCounting() {
        return mSleepMinutes > 0 || mStopAtChapterEnd;
    }

    @Override
    public boolean isAudioPlaying() {
        // isPlaying is only asked of a prepared player.
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public boolean handleOnBack() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void showAudioPanel() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideAudioPanel() {
        setVisibility(GONE);
    }

    /**
     * Playback goes on through pause and stop; only onDestroy ends it.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // The timer is removed so that it cannot fire after the view is destroyed.
        removeCallbacks(mSleepRunnable);
        if (mPlayer != null) {
            // CLOSE is broadcast only when a player existed.
            sendStatus("CLOSE");
        }
        releasePlayer();
        if (mPayListener != null) {
            mPayListener.onDestroy();
        }
        if (mReadDataListener != null) {
            mReadDataListener.closeDownloadDialog();
            mReadDataListener.onDestroy(mBookInfo);
            // Set to null so that a later refreshData returns early.
            mReadDataListener = null;
        }
    }
}
