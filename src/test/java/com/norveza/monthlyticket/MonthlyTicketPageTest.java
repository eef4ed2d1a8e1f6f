/*
 * One test opens the ticket home activity the way callers do, through openActivity from another
 * activity. It builds the activity from the started intent. It then checks two things: the
 * recommend-ticket tab label is on screen, and the page's WebView loads a URL under the
 * monthly-ticket address.
 */
package com.norveza.monthlyticket;

import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ticket home page, month tickets' web page first and recommend tickets' beside it. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTicketPageTest {

    @Test
    public void opensBothTicketTabsOnTheMonthTicketPage() throws Exception {
        startUp();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openActivity only starts an intent, so the test builds the activity itself from that
        // intent.
        MonthlyTicketMainActivity.openActivity(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MonthlyTicketMainActivity page = Robolectric.buildActivity(MonthlyTicketMainActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        assertNotNull(findText(root, page.getString(R.string.header_recom_ticket_text)));
        WebView web = find(root, WebView.class);
        assertNotNull(web);
        // The page loads asynchronously, so the test polls until the WebView reports a loaded URL.
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // startsWith lets the loaded URL carry anything after the monthly-ticket base, such as
        // query parameters.
        assertTrue(String.valueOf(url), url != null && url.startsWith(NorvezaUrls.getMonthlyTicketUrl()));
    }
}
