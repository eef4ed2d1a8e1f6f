/*
 * Opens a tabbed browser screen with two fixed tabs, the monthly ticket page and the recommend
 * ticket page. Each tab gets its URL from NorvezaUrls and its name from string resources.
 * openActivity builds the tab list and params and hands them to the base class open together with
 * this class. onCreate only sets the indicator padding before the base setup runs.
 */
package com.norveza.monthlyticket;

import android.content.Context;
import android.os.Bundle;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.BrowserTabParams;
import com.norveza.browser.TabInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 月票首页
 */
public class MonthlyTicketMainActivity extends BrowserTabActivity {

    /**
     * Ids that tell the two tabs apart; this class only sets them on the TabInfo entries.
     */
    private static final String MONTH_TICKET_ID = "month_ticker";
    private static final String RECOM_TICKET_ID = "recom_ticker";

    public static void openActivity(Context context) {
        List<TabInfo> infos = new ArrayList<>();
        // 获取url地址
        String monthlyTicketUrl = NorvezaUrls.getMonthlyTicketUrl();
        String affiniTicketUrl  = NorvezaUrls.getRecommendTicketUrl();
        infos.add(new TabInfo()
                .setId(MONTH_TICKET_ID)
                .setName(context.getString(R.string.header_monthly_ticket_text))
                .setUrl(monthlyTicketUrl));
        infos.add(new TabInfo()
                .setId(RECOM_TICKET_ID)
                .setName(context.getString(R.string.header_recom_ticket_text))
                .setUrl(affiniTicketUrl));

        // The screen title reuses the monthly ticket tab's name string, so both show the same
        // text.
        BrowserTabParams params = new BrowserTabParams();
        params.setTabList(infos)
                .setTabHoverOnActionBar(true)
                .setTitle(context.getString(R.string.header_monthly_ticket_text));

        BrowserTabActivity.open(context, params, MonthlyTicketMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both sides get 35 dp converted to pixels for the current display, and the call comes
        // before super.onCreate.
        setIndicatorPadding(DisplayUtils.dip2px(this, 35.0F), DisplayUtils.dip2px(this, 35.0F));
        super.onCreate(savedInstanceState);
    }
}
