package com.norveza.skin.callback;

import android.view.View;

import com.norveza.skin.attr.SkinAttribute;

import java.util.List;

/**
 * A screen that re-skins views added in code as well as inflated ones.
 */
public interface SkinAware {

    void dynamicAddView(View view, List<SkinAttribute> attrs);

    void dynamicRemoveView(View view, List<Class> filterAttrs);
}
