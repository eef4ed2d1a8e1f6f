/*
 * Turns the "bizResult" JSON of a reward answer into a GiftResult through parse; besides parse,
 * only the setters for gift id and price change a result. Missing keys fall back to the org.json
 * opt defaults: empty strings, 0 for numbers, and no ticket answer when "ticketBalance" is absent
 * or is not an object.
 */
package com.norveza.reward.model;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.monthlyticket.vote.rank.TicketBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of sending a gift or reward: the new balance, the author's fans count, the reward log
 * id and, for a monthly ticket vote, the ticket balance answer.
 */
public class GiftResult {
    private String balance;
    private int fansCount;
    private String logId;
    private String giftId;
    private float giftPrice;
    private NetResponse<TicketBalance> ticketBalanceResponse;

    /** Reads the "bizResult" JSON of a reward answer; empty or broken JSON gives null. */
    public static GiftResult parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            GiftResult result = new GiftResult();
            result.balance = obj.optString("balance");
            result.fansCount = obj.optInt("fansCount");
            result.logId = obj.optString("logId");
            result.giftId = obj.optString("giftId");
            // optDouble with default 0 covers a missing or non-numeric "giftPrice". The double is
            // then narrowed to float, so a price such as 0.1 is kept as the nearest float.
            result.giftPrice = (float) obj.optDouble("giftPrice", 0);
            JSONObject ticket = obj.optJSONObject("ticketBalance");
            // The ticket part is rebuilt as its own NetResponse. Its "code" becomes the response
            // code and its "balance" the TicketBalance result, so callers can treat it like a
            // separate answer.
            if (ticket != null) {
                NetResponse<TicketBalance> response = new NetResponse<TicketBalance>();
                response.setCode(ticket.optInt("code"));
                TicketBalance ticketBalance = new TicketBalance();
                ticketBalance.setBalance(ticket.optInt("balance"));
                response.setResult(ticketBalance);
                result.ticketBalanceResponse = response;
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getBalance() { return balance; }
    public int getFansCount() { return fansCount; }
    public String getLogId() { return logId; }
    public String getGiftId() { return giftId; }
    public void setGiftId(String giftId) { this.giftId = giftId; }
    public float getGiftPrice() { return giftPrice; }
    public void setGiftPrice(float giftPrice) { this.giftPrice = giftPrice; }
    public NetResponse<TicketBalance> getTicketBalanceResponse() { return ticketBalanceResponse; }
}
