package com.norveza.y4.view.functionhelper;

import android.content.Context;

import com.norveza.y4.common.contants.PageTurningMode;

/**
 * The page drawer of the Canvas reading view for a page-turn mode. The Canvas view draws every
 * mode with whole pages (CoverPageDrawer); the turning effects are the OpenGL view's.
 */
public class PageTurnAnimatorFactory {

    public static BasePageDrawer create(PageTurningMode mode, Context context) {
        return new CoverPageDrawer(context);
    }
}
