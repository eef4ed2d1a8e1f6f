package com.norveza.controller;

import java.lang.ref.WeakReference;

/**
 * The older splash's background init: the first start after an install or upgrade.
 */
class InitTask implements Runnable {

    private final WeakReference<Loading> mLoading;

    InitTask(Loading loading) {
        mLoading = new WeakReference<Loading>(loading);
    }

    @Override
    public void run() {
        Loading loading = mLoading.get();
        if (loading != null) {
            loading.handleFirstLaunch();
        }
    }
}
