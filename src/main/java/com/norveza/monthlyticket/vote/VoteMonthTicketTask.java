/*
 * Network task that casts one vote for a book. The request parameters are encrypted and hold the
 * URL-encoded book and vote ids, the platform, the user id and the server time. A signature is
 * added over those, followed by a fixed key and the common parameters. The reply's status and
 * message are copied into the NetResponse, and the ticket balance from the data object becomes the
 * result. VoteController runs it on a worker thread through request().
 */
package com.norveza.monthlyticket.vote;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.android.net.NetTask;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.account.manager.AccountUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.monthlyticket.vote.rank.TicketBalance;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteMonthTicketTask extends NetTask {

    private String mBookId;
    private String voteId;

    public VoteMonthTicketTask(String bookId, String voteId) {
        mBookId = bookId;
        this.voteId = voteId;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().resolveUrls("andapi", NorvezaUrls.getApiBaseUrl());
    }

    @Override
    protected boolean isSignRequired() {
        return SignHelper.isEnabled();
    }

    @Override
    protected RequestParams buildParams() {
        String userId = AccountUtils.getUserId();
        RequestParams params = new RequestParams(false);
        params.setEncrypted(true);

        params.put("bookId", StringUtils.urlEncode(mBookId));
        params.put("voteId", StringUtils.urlEncode(voteId));
        params.put("platform", "an");
        params.put("userId", userId);
        params.put("timestamp", NetworkUtils.getServerTime().toString());

        // The signature covers only the parameters added so far, so the sign and key entries and
        // the common parameters are outside the signed string. The SignHelper calls bracket the
        // signing step.
        SignHelper.beginSigning(params.getParamString());
        String sign = SecuritySigner.sign(params.getParamString(), GeneralSignType.ACCOUNT_EVA_NEW_TYPE);
        SignHelper.endSigning(params.getParamString());
        params.put("sign", sign);
        params.put("key", "appapi");

        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected Object parseResponse(String result, NetResponse response) {
        return parseTicketResponse(result, response);
    }

    protected TicketBalance parseTicketResponse(String result, NetResponse<TicketBalance> response) {
        // Preset so that an empty body returns null with code 10001; a JSON parse error switches
        // it to 10005, and otherwise the reply's status replaces it.
        response.setCode(10001);
        TicketBalance ticketBalance = null;
        if (TextUtils.isEmpty(result)) {
            return ticketBalance;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when status is absent, so a reply without it never counts as 200.
            response.setCode(jsonObject.optInt("status"));
            response.setMsg(jsonObject.optString("message"));
            JSONObject data  = jsonObject.optJSONObject("data");

            // With no data object the result is null, but the status and message have already been
            // copied, so the caller still sees the server's code.
            if (data == null) {
                return ticketBalance;
            }

            ticketBalance = new TicketBalance();
            // A missing ticketBalance field reads as 0 through optInt.
            ticketBalance.setBalance(data.optInt("ticketBalance"));
        } catch (JSONException e) {
            LogUtils.error("VoteMonthTicketTask", e);
            response.setCode(10005);
        }
        return ticketBalance;
    }
}
