/*
 * Maps four JS funcs (reward, comment, voteMonthTicket and voteRecommendTicket) onto matching
 * RewardJsApi methods, passing both param and originParam, and returns their string results. Any
 * other func gets the base not-supported response, and onDestroy releases the RewardJsApi.
 */
package com.norveza.browser.jsapi.handler;

import android.app.Activity;

import com.norveza.browser.jsapi.business.RewardJsApi;
import com.norveza.browser.view.SqBrowserView;

public class JsTicketHandler extends JsApiHandler {

    /**
     * Created once in the constructor from the same activity and view, so all four funcs share
     * this one instance.
     */
    private final RewardJsApi ticketBusiness;

    public JsTicketHandler(Activity activity, SqBrowserView webView) {
        super(activity, webView);
        ticketBusiness = new RewardJsApi(activity, webView);
    }

    @Override
    public String handleAction(String func, String param, String originParam) {
        String result;

        switch (func) {
            case "reward":
                result = ticketBusiness.showRewardList(param, originParam);
                break;
            // The comment func calls openRewardPage, not a separate comment method.
            case "comment":
                result = ticketBusiness.openRewardPage(param, originParam);
                break;
            case "voteMonthTicket":
                result = ticketBusiness.voteMonthTicket(param, originParam);
                break;
            case "voteRecommendTicket":
                result = ticketBusiness.voteRecommendTicket(param, originParam);
                break;

            default:
                result = super.handleAction(func, param, originParam);
                break;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        ticketBusiness.release();
    }
}
