package com.norveza.monthlyticket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.common.AppCallback;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M16: the ticket home page, month tickets' web page first and recommend tickets' beside it. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTicketPageTest {

    @Test
    public void opensBothTicketTabsOnTheMonthTicketPage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CommonParams.setCallback(new AppCallback());
        SkinManager.init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MonthlyTicketMainActivity.openActivity(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MonthlyTicketMainActivity page = Robolectric.buildActivity(MonthlyTicketMainActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, page.getString(R.string.header_recom_ticket_text)));
        WebView web = find(root, WebView.class, null);
        assertNotNull(web);
        String url = null;
        for (int i = 0; i < 60 && (url = shadowOf(web).getLastLoadedUrl()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(String.valueOf(url), url != null && url.startsWith(NorvezaUrls.getMonthlyTicketUrl()));
    }

    /** The first view of that type, or with that text for a TextView. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
