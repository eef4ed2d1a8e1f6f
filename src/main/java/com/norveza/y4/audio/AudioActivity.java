package com.norveza.y4.audio;

import android.app.Activity;
import android.content.Intent;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * The reader screen for audio books (sub type 4): the reader with its listening controls, opened
 * at the bookmark's chapter.
 */
public class AudioActivity extends ReadActivity {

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
}
