package com.norveza.controller;

import android.os.Message;

import com.norveza.activity.ScreenHandler;

/**
 * Drives the older splash's steps in order: receivers and background init (-1), user info and
 * ads (-2), the user's data check (-3, which posts -5 after the splash delay), then the main
 * screen or the guide (-5).
 */
class LoadingHandler extends ScreenHandler<Loading> {

    LoadingHandler(Loading loading) {
        super(loading);
    }

    @Override
    protected void handle(Loading loading, Message msg) {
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
