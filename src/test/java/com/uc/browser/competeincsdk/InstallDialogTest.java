package com.uc.browser.competeincsdk;

import static com.norveza.start.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InstallDialogTest {

    @Test
    public void installRunsTheCallbackOnceAndCloseDoesNot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicInteger installs = new AtomicInteger();

        InstallDialog prompt = new InstallDialog(activity);
        prompt.setCallback(installs::incrementAndGet);
        prompt.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        Button install = find(root, Button.class);
        assertEquals(activity.getString(R.string.dialog_install), install.getText().toString());
        install.performClick();
        assertEquals(1, installs.get());
        assertFalse(dialog.isShowing());

        InstallDialog closed = new InstallDialog(activity);
        closed.setCallback(installs::incrementAndGet);
        closed.show();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        find(second.getWindow().getDecorView(), ImageButton.class).performClick();
        assertEquals(1, installs.get());
        assertFalse(second.isShowing());
    }
}
