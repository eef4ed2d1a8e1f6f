/*
 * Launches WebCommonActivity from the JavaScript bridge's activity, with the title and URL fixed
 * when the task was built, each time it is run.
 */
package com.norveza.interfaces.web;

import com.norveza.activity.WebCommonActivity;

/**
 * Opens another web page with its title.
 */
class OpenWebPageTask implements Runnable {

    private final NorvezaWebJsBaseInterface mJsInterface;
    private final String mTitle;
    private final String mUrl;

    OpenWebPageTask(NorvezaWebJsBaseInterface jsInterface, String title, String url) {
        mJsInterface = jsInterface;
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void run() {
        WebCommonActivity.launch(mJsInterface.getActivity(), mTitle, mUrl);
    }
}
