package com.norveza.controller;

import android.content.Context;

import com.norveza.base.common.MyTask;
import com.norveza.model.bean.RechargeInfo;
import com.norveza.recharge.request.RechargeInfoRequest;

/**
 * The recharge history loader (50): loadData(state, page) answers a RechargeInfo, the page of
 * past recharges read from the recharge-info server (action "query").
 */
public class RechargeController extends BaseController {

    public RechargeController(Context context) {
        super(context);
    }

    public void loadData(int action, String page) {
        request(action, page);
    }

    @Override
    protected void onRequest(int action, final Object[] args) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RechargeInfo info = new RechargeInfoRequest(null, null, "1", "query",
                        Integer.parseInt(arg(args, 0))).execute().getResult();
                deliver(info == null ? RESULT_TIMEOUT : RESULT_OK, info);
            }
        }, false);
    }
}
