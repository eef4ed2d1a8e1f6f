package com.norveza.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Drives the older splash's steps in order: receivers and background init (-1), user info and
 * ads (-2), the user's data check (-3, which posts -5 after the splash delay), then the main
 * screen or the guide (-5).
 */
class LoadingHandler extends Handler {

    private final WeakReference<Loading> mLoading;

    LoadingHandler(Loading loading) {
        super(Looper.getMainLooper());
        mLoading = new WeakReference<Loading>(loading);
    }

    @Override
    public void handleMessage(Message msg) {
        Loading loading = mLoading.get();
        if (loading == null || loading.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case -1:
                loading.initPushAndReceivers();
                sendEmptyMessage(-2);
                break;
            case -2:
                loading.loadUserInfoAndAds();
                sendEmptyMessage(-3);
                break;
            case -3:
                loading.checkUserData();
                break;
            case -5:
                loading.enterMainOrGuide();
                break;
            default:
                break;
        }
    }
}
