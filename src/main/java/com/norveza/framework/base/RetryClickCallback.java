package com.norveza.framework.base;

/**
 * The user's tap on "retry" after a failed load: reloads the page once the network is there.
 */
class RetryClickCallback implements Runnable {

    private final BaseWebFragment mFragment;

    RetryClickCallback(BaseWebFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        mFragment.reloadPage();
    }
}
