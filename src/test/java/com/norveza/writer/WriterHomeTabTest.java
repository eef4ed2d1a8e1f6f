package com.norveza.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;

import com.norveza.controller.main.R;
import com.norveza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The writer tab of the main screen: its two pages, and "my works" for a user who is not logged in. */
@RunWith(RobolectricTestRunner.class)
public class WriterHomeTabTest {

    /** W1/W2: the writer tab hosts the web and local pages; logged out, "my works" offers the login. */
    @Test
    public void myWorksPageAsksALoggedOutUserToLogIn() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = findPager(main.findViewById(R.id.main_tab_content));
            assertNotNull(pager);
            assertEquals(2, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();

            View login = laidOut(main).findViewById(R.id.unlogin_tv);
            assertEquals(View.VISIBLE, login.getVisibility());
            login.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            System.out.println("NEXT " + next);
        } finally {
            server.stop();
        }
    }

    /** Lays the window out at a phone's size, so that the grid binds its header rows. */
    private static View laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && view.isShown()) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
