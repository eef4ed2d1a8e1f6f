/*
 * Gives a dialog the same skin support as SkinActivity: onCreate installs a SkinInflaterFactory on
 * the dialog's layout inflater, the dialog is passed to SkinManager.attach when its window
 * attaches and to detach when it detaches, and theme updates and dynamic view additions or
 * removals go to the factory. Because Dialog.onCreate runs only when the dialog is first created
 * or shown, calls made before that find no factory and just log an error.
 */
package com.norveza.skin.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norveza.skin.attr.SkinAttribute;
import com.norveza.skin.callback.SkinAware;
import com.norveza.skin.callback.SkinThemeable;
import com.norveza.skin.core.SkinInflaterFactory;
import com.norveza.skin.manager.SkinManager;

import java.util.List;

public class SkinDialog extends Dialog implements SkinAware, SkinThemeable {

    private static final String TAG = SkinDialog.class.getSimpleName();

    private SkinInflaterFactory mSkinInflaterFactory;

    public SkinDialog(Context context) {
        super(context);
    }

    public SkinDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SkinDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per dialog; views a subclass inflates in its onCreate after the super call go
        // through the factory.
        if (mSkinInflaterFactory == null) {
            mSkinInflaterFactory = new SkinInflaterFactory();
            getLayoutInflater().setFactory(mSkinInflaterFactory);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tied to the window rather than to onCreate, so a dialog shown and dismissed several
        // times is attached and detached each time.
        SkinManager.getInstance().attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinManager.getInstance().detach(this);
    }


    @Override
    public void onThemeUpdate() {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.applySkin();
        }
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttribute> pDLAttrs) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.addSkinView(view, pDLAttrs);
        }
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> filterAttrs) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
        } else {
            mSkinInflaterFactory.removeSkinView(view, filterAttrs);
        }
    }
}
