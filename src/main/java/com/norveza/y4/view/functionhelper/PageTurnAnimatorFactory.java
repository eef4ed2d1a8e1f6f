package com.norveza.y4.view.functionhelper;

import android.content.Context;

import com.norveza.y4.common.contants.PageTurningMode;

/**
 * The page drawer of the Canvas reading view for a page-turn mode: the smooth mode slides the
 * pages; the others show whole pages (CoverPageDrawer), as the curl and fade effects are the
 * OpenGL view's.
 */
public class PageTurnAnimatorFactory {

    public static BasePageDrawer create(PageTurningMode mode, Context context) {
        return mode == PageTurningMode.MODE_SMOOTH ? new SlidePageDrawer(context) : new CoverPageDrawer(context);
    }
}
