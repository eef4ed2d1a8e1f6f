/*
 * Handles the JS func showCalendar by delegating to a JsCommonUiBusiness built from the same
 * activity and view; any other func gets the base not-supported response.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.JsCommonUiBusiness;
import com.norveza.browser.view.SqBrowserView;

public class JsCalendarHandler extends JsApiHandler {

    private final JsCommonUiBusiness calendarBusiness;

    public JsCalendarHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        calendarBusiness = new JsCommonUiBusiness(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "showCalendar":
                result = calendarBusiness.showCalendar(param, originParam);
                break;

            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Only the business object needs releasing here; the base class holds its activity and
        // view through weak references.
        calendarBusiness.release();
    }
}
