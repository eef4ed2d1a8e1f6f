/*
 * Checks that a WebKitComFragment created with argument 1 loads the new-books URL again after its
 * host activity is recreated. The fragment is added to a bare FragmentActivity under a tag, the
 * ActivityController recreates the activity, and the fragment is then found again by that tag.
 */
package com.norveza.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.norveza.android.app.AppContext;
import com.norveza.common.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hot and new book lists' web page. */
@RunWith(RobolectricTestRunner.class)
public class WebKitComFragmentTest {

    /** The new books page comes back as the new books page when the system recreates it. */
    @Test
    public void newBooksPageSurvivesRecreation() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WebKitComFragment(1), "list").commitNow();
        // recreate() replaces the activity, so every later c.get() returns the new instance.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        WebKitComFragment page = (WebKitComFragment) c.get().getSupportFragmentManager().findFragmentByTag("list");
        assertEquals(AppUtils.getNewUrl(c.get()), shadowOf((android.webkit.WebView) page.getView().findViewById(com.norveza.controllerpad.R.id.webview)).getLastLoadedUrl());
    }
}
