/*
 * Fetches the general activities and banner data in the background and hands the outcome to a
 * caller-supplied Handler. A 200 response with a non-null result is sent through the request's
 * sendResult; anything else sends an empty message with what -100.
 */
package com.norveza.net.transaction;

import android.os.Handler;

import com.norveza.android.net.NetResponse;
import com.norveza.base.common.MyTask;
import com.norveza.model.bean.gson.GetGenerAndBannerInfo;
import com.norveza.net.GenerAndBannerRequest;

public class GenerBannerTransation {
    /**
     * Created lazily on first use, with no locking.
     */
    private static GenerBannerTransation instance;



    public static GenerBannerTransation getInstance() {
        if (instance == null) {
            instance = new GenerBannerTransation();
        }
        return instance;
    }



    /**
     * 获取一般活动和banner
     */
    public void fetchGenerAndBanner(final Handler handler) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                GenerAndBannerRequest request = new GenerAndBannerRequest();
                boolean handled = false;
                // execute runs on the background task, so the handler receives the result on its
                // own thread.
                NetResponse<GetGenerAndBannerInfo> data = request.execute();
                if (data.getCode() == 200) {
                    final GetGenerAndBannerInfo result = data.getResult();
                    if (result != null) {
                        request.sendResult(handler, result);
                        handled = true;
                    }
                }
                if (!handled) {
                    // The failure message has no data, so the receiver only learns that the fetch
                    // failed.
                    handler.sendEmptyMessage(-100);
                }
            }
        }, false);
    }

    /**
     * Has nothing to release; there is no per-instance state.
     */
    public void release() {

    }
}
