package com.norveza.interfaces.web;

import android.text.TextUtils;

import com.norveza.common.utils.ToastUtil;

/**
 * The page's report of its state, on the UI thread: a load error ("loadError" 1), loading done
 * ("loading" 0), and a message to show.
 */
class ControlPageTask implements Runnable {

    private final NorvezaWebJsBaseInterface mJsInterface;
    private final String mMessage;
    private final String mLoadError;
    private final String mLoading;

    ControlPageTask(NorvezaWebJsBaseInterface jsInterface, String message, String loadError, String loading) {
        mJsInterface = jsInterface;
        mMessage = message;
        mLoadError = loadError;
        mLoading = loading;
    }

    @Override
    public void run() {
        if (TextUtils.equals(mLoadError, "1")) {
            mJsInterface.loadError();
        } else if (TextUtils.equals(mLoading, "0")) {
            mJsInterface.loadFinish();
        }
        if (!TextUtils.isEmpty(mMessage)) {
            ToastUtil.show(mMessage);
        }
    }
}
