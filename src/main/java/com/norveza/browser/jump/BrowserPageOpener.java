package com.norveza.browser.jump;

import android.content.Context;

import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;

/**
 * Opens the ticket web pages: 0 the month-ticket page, 1 the recommend-ticket page.
 */
public class BrowserPageOpener {

    public static void openTicketPage(Context context, int ticketType) {
        openTicketPageWithTab(context, ticketType, null);
    }

    /** The page opens on its tab of that name when one is given. */
    public static void openTicketPageWithTab(Context context, int ticketType, String tab) {
        boolean recommend = ticketType == 1;
        String url = recommend ? NorvezaUrls.getRecommendTicketUrl() : NorvezaUrls.getMonthlyTicketUrl();
        if (tab != null) {
            url += (url.contains("?") ? "&" : "?") + "tab=" + tab;
        }
        String title = context.getString(recommend ? R.string.header_recom_ticket_text
                : R.string.header_monthly_ticket_text);
        BrowserActivity.open(context, new BrowserParams(title, url));
    }
}
