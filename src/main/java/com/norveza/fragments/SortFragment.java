/*
 * Web fragment that loads the URL from AppUtils.getFinishUrl and, once its activity exists, builds
 * a gesture detector whose listener reports to a SortListener and registers a callback with
 * MainActivity.
 */
package com.norveza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;

import com.norveza.activity.MainActivity;
import com.norveza.common.AppUtils;
import com.norveza.common.utils.SignUtil;
import com.norveza.framework.base.BaseWebFragment;
import com.norveza.framework.base.GestureListener;
import com.norveza.interfaces.SortListener;

public class SortFragment extends BaseWebFragment{
    private Activity activity = null;
    GestureDetector gestureDetector = null;
    private GestureListener gestureListener = null;
    private SortListener callback = null;
    protected MainActivity.ActivityCallback mainActivityCallback = new SortCallback(this);
    /**
     * The host must be a MainActivity for the cast below; the SortListener is passed on only if it
     * was set before this runs.
     */
    private void showLoading() {
        activity = getActivity();
        gestureListener = new GestureListener(activity);
        gestureListener.setEnabled(true);
        if (callback != null) {
            gestureListener.setSortListener(callback);
        }
        gestureDetector = new GestureDetector(activity, gestureListener);
        ((MainActivity) activity).registerCallback(mainActivityCallback);
    }
    
    /**
     * Must be called before onActivityCreated, because the gesture listener copies the callback
     * only at that point.
     */
    public void setCallback(SortListener callback) {
        this.callback = callback;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gestures and the callback are set up before the page is loaded.
        showLoading();
        SignUtil.loadUrl(getActivity(), webView, AppUtils.getFinishUrl(getActivity()));
    }
}
