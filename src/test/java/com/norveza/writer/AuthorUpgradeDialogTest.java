/*
 * Shows AuthorUpgradeDialog over a bare Activity with a hand-built AuthorUpgradeInfo, taps the
 * dialog's positive button, and reads from the activity's shadow what was started. Message type 4
 * opens WriterUpgradeActivity for a result and closes the dialog. Type 1 opens
 * WriterAwardInfoActivity unless the message has expired, in which case a toast shows instead and
 * nothing starts.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.norveza.controller.main.R;
import com.norveza.writer.contribute.WriterAwardInfoActivity;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;
import com.norveza.writer.upgrade.WriterUpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The writer's message dialog leads by its type to the certification form or an award. */
@RunWith(RobolectricTestRunner.class)
public class AuthorUpgradeDialogTest {

    private Activity works;

    @Before
    public void setUp() {
        startUp();
        // A bare Activity hosts the dialog and records each activity it starts.
        works = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the message as "my works" does and taps its main button. */
    private AuthorUpgradeDialog showAndConfirm(int msgType, boolean expired) {
        AuthorUpgradeInfo info = new AuthorUpgradeInfo();
        info.setMsgType(msgType);
        // The message id is built from the type, e.g. "m4"; the activity id "a1" is what the award
        // page must receive.
        info.setMsgId("m" + msgType);
        info.setActivityId("a1");
        info.setButtonContent("去看看");
        info.setIsExpire(expired);
        AuthorUpgradeDialog dialog = new AuthorUpgradeDialog(works);
        dialog.showUpgradeDialog(works, info);
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.alert_dialog2_positive).performClick();
        // Idling runs the click's posted work before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void anUpgradeMessageOpensTheCertificationForm() {
        AuthorUpgradeDialog dialog = showAndConfirm(4, false);
        Intent form = shadowOf(works).getNextStartedActivityForResult().intent;
        assertEquals(WriterUpgradeActivity.class.getName(), form.getComponent().getClassName());
        // The form is opened with modifyFlag "1".
        assertEquals("1", form.getStringExtra("modifyFlag"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anAwardOpensUnlessItHasExpired() {
        // A type-1 message that has expired gives the sorry_out_time toast and starts nothing; the
        // same type unexpired then opens the award page.
        showAndConfirm(1, true);
        assertNull(shadowOf(works).getNextStartedActivity());
        assertEquals(works.getString(R.string.sorry_out_time), ShadowToast.getTextOfLatestToast());
        showAndConfirm(1, false);
        Intent award = shadowOf(works).getNextStartedActivity();
        assertEquals(WriterAwardInfoActivity.class.getName(), award.getComponent().getClassName());
        assertEquals("a1", award.getStringExtra("writer_active_id"));
    }
}
