package com.norveza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The soft keyboard, which Robolectric lacks, as Android shows it: while the program has asked
 * for it, a window's visible display frame ends HEIGHT pixels above the screen's foot and, as
 * adjustResize does, the window's content gives up the part that it covers. A test names this class in
 * its class's {@code @Config(shadows = ...)} and calls {@link #install} on the screen.
 */
@Implements(ViewGroup.class)
public class SoftKeyboard extends ShadowViewGroup {
    public static final int HEIGHT = 300;
    private static int shown;

    public static void install(final Activity activity) {
        ShadowInputMethodManager imm = shadowOf(activity.getSystemService(InputMethodManager.class));
        imm.setSoftInputVisibilityHandler(new ShadowInputMethodManager.SoftInputVisibilityChangeHandler() {
            @Override
            public void handleSoftInputVisibilityChange(boolean visible) {
                shown = visible ? HEIGHT : 0;
                View decor = activity.getWindow().getDecorView();
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int[] at = new int[2];
                decor.getLocationOnScreen(at);
                int covered = Math.max(0, at[1] + decor.getHeight() - frame.bottom);
                activity.findViewById(android.R.id.content).setPadding(0, 0, 0, covered);
                decor.requestLayout();
            }
        });
    }

    @Resetter
    public static void reset() {
        shown = 0;
    }

    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        outRect.bottom -= shown;
    }
}
