package com.norveza.buy;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.android.net.NetResponse;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.bean.BalanceInfo;
import com.norveza.database.model.UserInfo;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads a user's dou balance from the account server; blocks, so call it off the main thread.
 */
public class BalanceFetcher {

    private static final long TIMEOUT_SECONDS = 30;

    /** The context is the caller's; the account request needs none of its own. */
    public BalanceFetcher(Context context) {
    }

    /** Code 200 with the balance, or the server's or network's code with no result. */
    public NetResponse<BalanceInfo> fetchBalance(String userId) {
        final NetResponse<BalanceInfo> response = new NetResponse<BalanceInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        AccountApi.fetchAccountInfo(userId, new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                UserInfo user = status == 200 && data != null ? AccountApi.parseUserInfo(data) : null;
                response.setCode(status);
                response.setMsg(message);
                if (user != null) {
                    BalanceInfo info = new BalanceInfo();
                    info.balance = NetworkUtils.parseFloat(user.getBalance());
                    response.setResult(info);
                }
                done.countDown();
            }

            @Override
            public void onError(int errorCode) {
                response.setCode(errorCode);
                done.countDown();
            }
        });
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return response;
    }
}
