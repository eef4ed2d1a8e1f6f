package com.norveza.framework.base;

/**
 * The page's own request to reload, run once the network is there; ignored while the fragment
 * has refreshing turned off.
 */
class RefreshCallback implements Runnable {

    private final BaseWebFragment mFragment;

    RefreshCallback(BaseWebFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        if (mFragment.getRefreshEnabled()) {
            mFragment.reloadPage();
        }
    }
}
