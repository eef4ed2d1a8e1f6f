/*
 * Fetches the client's IP information in the background and always reports back on the main
 * handler through IpCallback. fetchIpInfoAsync runs IpEventRequest and decides success or failure.
 * fetchIpInfo wraps it and replaces the message with fixed success or failure text, passing the
 * status and IP info through unchanged.
 */
package com.norveza.net.transaction;

import com.norveza.android.net.NetResponse;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.model.bean.gson.GetIpEventInfo;
import com.norveza.model.bean.gson.IpInfo;
import com.norveza.net.IpEventRequest;

public class IpInfoTransation {
    /**
     * Created lazily on first use, with no locking.
     */
    private static IpInfoTransation instance;




    public static IpInfoTransation getInstance() {
        if (instance == null) {
            instance = new IpInfoTransation();
        }
        return instance;
    }

    /**
     * 获取IP信息
     */
    public void fetchIpInfo(final IpCallback callback) {
        fetchIpInfoAsync(new IpCallback() {
            @Override
            public void onResult(boolean status, IpInfo ipInfo, String message) {
                if (status) {
                    callback.onResult(true, ipInfo, "获取成功");
                } else {
                    callback.onResult(false, null, "获取失败");
                }
            }
        });
    }

    /**
     * 后台获取IP信息，结果在主线程回调
     */
    public void fetchIpInfoAsync(final IpCallback callback) {
        // Once execute returns, exactly one callback is posted: the inner post when the body is
        // present, otherwise the failure post below.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean handled = false;
                IpEventRequest ipEventRequest = new IpEventRequest();
                NetResponse<GetIpEventInfo> data = ipEventRequest.execute();
                if (data.getCode() == 200) {
                    final GetIpEventInfo ipEvent = data.getResult();
                    if (ipEvent != null) {
                        handled = true;
                        NorvezaApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Even with HTTP 200 and a body, a missing IpInfo inside the event
                                // is reported as failure.
                                if (ipEvent.getmIpInfo() != null) {
                                    callback.onResult(true, ipEvent.getmIpInfo(), "成功");
                                } else {
                                    callback.onResult(false, null, "失败");
                                }
                            }
                        });
                    }
                }
                // Covers a non-200 code and a null body; both report failure with null IP info.
                if (!handled) {
                    NorvezaApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false, null, "失败");
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Called on the main handler with the status, the IP info (null on failure) and a short
     * message.
     */
    public interface IpCallback {
        public void onResult(boolean status, IpInfo ipInfo, String message);
    }
}
