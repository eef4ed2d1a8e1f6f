/*
 * Shared base for pay services. It holds the request parameters, a weak reference to the starting
 * activity, the optional statistics listener and the common-recharge flag. It also shows or hides
 * one loading dialog that is created on first use. Subclasses read the parameters and activity
 * through the getters and call showLoading around their network work.
 */
package com.norveza.payment.recharge.service.api;

import android.app.Activity;

import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.payment.listener.CallExternalListenerImpl;

import java.lang.ref.WeakReference;

public abstract class BasePayService implements PayService {

    /**
     * A weak reference does not keep the activity alive. Once it is cleared, getActivity returns
     * null and showLoading does nothing.
     */
    private final WeakReference<Activity> mWeakActivity;
    /**
     * Created on the first show and reused for every later show or hide.
     */
    private LoadingDialog mLoading;
    private final PayServiceParams mPayServiceParams;
    /**
     * 回调接口，统计逻辑监听
     */
    protected CallExternalListenerImpl mCallExternalListenerImpl;
    /**
     * 支付回调通知
     */
    protected PayCallback mListener;

    /**
     * 是否使用通用充值接口
     */
    protected boolean mUseCommonRechargeMethod;

    protected BasePayService(PayServiceParams payServiceParams, Activity activity) {
        mPayServiceParams = payServiceParams;
        mWeakActivity = new WeakReference<>(activity);
    }

    /**
     * 是否使用通用充值接口
     */
    public void setUseCommonRechargeMethod(boolean value) {
        mUseCommonRechargeMethod = value;
    }

    protected PayServiceParams getPayServiceParams() {
        return mPayServiceParams;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setCallExternalListenerImpl(CallExternalListenerImpl listener) {
        mCallExternalListenerImpl = listener;
    }

    public Activity getActivity() {
        Activity activity = null;
        if (mWeakActivity != null) {
            activity = mWeakActivity.get();
        }
        return activity;
    }

    public void showLoading(boolean isShow) {
        if (mWeakActivity == null) {
            return;
        }
        Activity activity = mWeakActivity.get();
        // A collected or finishing activity is skipped, so no dialog is shown on it or dismissed
        // from it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isShow) {
            if (mLoading == null) {
                mLoading = new LoadingDialog(activity);
            }
            mLoading.show();
        } else {
            // A hide before any show, or while the dialog is not showing, does nothing.
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }
    }
}
