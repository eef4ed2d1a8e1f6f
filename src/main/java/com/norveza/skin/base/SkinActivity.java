/*
 * Gives an activity skin support: its layout inflater is routed through a SkinInflaterFactory, the
 * activity passes itself to SkinManager.attach on each resume and to detach on destroy, and skin
 * updates and dynamic view changes are forwarded to that factory. The factory exists only after
 * onCreate, so each forwarding method first checks for it and only logs an error when it is
 * missing.
 */
package com.norveza.skin.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.aliwx.android.slide.SlideBackActivity;
import com.norveza.skin.attr.SkinAttribute;
import com.norveza.skin.callback.SkinAware;
import com.norveza.skin.callback.SkinThemeable;
import com.norveza.skin.core.SkinInflaterFactory;
import com.norveza.skin.manager.SkinManager;

import java.util.List;

/**
 * 使activity具有换肤功能
 */
public class SkinActivity extends SlideBackActivity implements SkinAware, SkinThemeable {

    private static final String TAG = SkinActivity.class.getSimpleName();

    /**
     * Created once in onCreate and used by the three forwarding methods; stays null until then.
     */
    private SkinInflaterFactory mSkinInflaterFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LayoutInflater.setFactory may be set only once per inflater, hence the null check; it
        // runs right after the super call so that views a subclass inflates in its own onCreate
        // pass through the factory.
        if (mSkinInflaterFactory == null) {
            mSkinInflaterFactory = new SkinInflaterFactory();
            getLayoutInflater().setFactory(mSkinInflaterFactory);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, while detach runs only once, in onDestroy.
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().detach(this);
        if (mSkinInflaterFactory != null) {
            mSkinInflaterFactory.clean();
        }
    }

    /**
     * 换肤回调接口
     *
     * @see com.norveza.skin.callback.SkinThemeable#onThemeUpdate()
     */
    @Override
    public void onThemeUpdate() {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.applySkin();
        }

    }

    @Override
    public void dynamicAddView(View view, List<SkinAttribute> pDLAttrs) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.addSkinView(view, pDLAttrs);
        }
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> filterAttrs) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.removeSkinView(view, filterAttrs);
        }
    }
}
