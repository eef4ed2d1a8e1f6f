/*
 * Activity that hosts an AudioView for one book, which arrives in the intent as a serializable
 * Y4BookInfo under bookinfo. onCreate wires the view's listeners before handing it the book and
 * refreshing it. The lifecycle callbacks pass resume, pause, stop and destroy on to the view. Back
 * presses go to the view first, and teardown releases the shared float manager for this activity.
 */
package com.norveza.y4.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.ui.dialog.NorvezaDialog;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.y4.NorvezaReadDataListenerImpl;
import com.norveza.y4.audio.view.AudioFloatManager;
import com.norveza.y4.audio.view.AudioView;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * The screen for audio books (sub type 4): hosts the audio panel, which plays the book from the
 * bookmark's chapter on.
 */
public class AudioActivity extends Activity implements AudioView.AudioActivityListener {

    private AudioView mAudioView;

    /**
     * Does nothing when the book or the activity is null. CLEAR_TOP closes any activities above an
     * existing AudioActivity in the task. A requestCode of -1 starts the screen without asking for
     * a result.
     */
    public static void openAudioActivity(Y4BookInfo bookInfo, Activity activity, int requestCode) {
        if (bookInfo == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AudioActivity.class);
        intent.putExtra("bookinfo", bookInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        ActivityNavigator.applyOpenAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Y4BookInfo bookInfo = (Y4BookInfo) getIntent().getSerializableExtra("bookinfo");
        // Without a book the screen closes at once and mAudioView stays null, which is why the
        // later callbacks check it.
        if (bookInfo == null) {
            finish();
            return;
        }
        mAudioView = new AudioView(this);
        setContentView(mAudioView);
        // The listeners are set before setBookInfo and refreshData, so callbacks fired while
        // loading reach this activity.
        mAudioView.setAudioActivityListener(this);
        mAudioView.setReadDataListener(new NorvezaReadDataListenerImpl());
        mAudioView.setBookInfo(bookInfo);
        setTitle(bookInfo.getBookName());
        mAudioView.refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioView != null) {
            mAudioView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAudioView != null) {
            mAudioView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAudioView != null) {
            mAudioView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before the float manager releases this activity and before
        // super.onDestroy.
        if (mAudioView != null) {
            mAudioView.onDestroy();
        }
        AudioFloatManager.getInstance().release(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result from handleOnBack means the view used the press, so the activity stays
        // open.
        if (mAudioView == null || !mAudioView.handleOnBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /** The panel asks for no dialog of its own. */
    @Override
    public void showDialog(NorvezaDialog dialog) {
    }

    /** The chapter that now plays is the book's current one, so the bookmark follows it. */
    @Override
    public void onChapterSelected(Y4ChapterInfo info) {
        // mAudioView is not checked here: this listener is registered only after the view was
        // created.
        mAudioView.getBookInfo().setCurChapter(info);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setFloatVisible(boolean show) {
        // The visibility is kept by the AudioFloatManager singleton, not by this activity.
        AudioFloatManager.getInstance().setShowFloat(show);
    }
}
