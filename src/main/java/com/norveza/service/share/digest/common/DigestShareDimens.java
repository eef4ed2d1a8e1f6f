/*
 * Static getters turn the card's fixed dp sizes into pixels through px, which reads the app
 * context and converts again on every call, so no value is cached. Only getRootViewWidth depends
 * on the screen itself: the screen width minus the side margin twice.
 */
package com.norveza.service.share.digest.common;

import android.content.Context;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.DisplayUtils;

/**
 * Sizes of the quote card in pixels, from dp at the screen's density. The card is the screen
 * width less a margin on each side.
 */
public class DigestShareDimens {

    /**
     * In dp; getRootViewWidth subtracts it once for each side of the card.
     */
    private static final int CARD_MARGIN_DP = 15;

    /**
     * Every getter below goes through here, so all sizes share one conversion at the app context's
     * density.
     */
    private static int px(float dp) {
        Context context = AppContext.getContext();
        return DisplayUtils.dip2px(context, dp);
    }

    /**
     * Worked example: if dip2px turns 15 dp into 45 px, a 1080 px wide screen gives 1080 - 2 * 45
     * = 990 px for the card.
     */
    public static int getRootViewWidth() {
        return DisplayUtils.getScreenWidth(AppContext.getContext()) - 2 * px(CARD_MARGIN_DP);
    }

    public static int getImageViewMargin() {
        return px(10);
    }

    /**
     * Text sizes come back as pixel values like the margins, not as sp.
     */
    public static int getDigestTextSize() {
        return px(16);
    }

    public static int getDigestTextMarginH() {
        return px(20);
    }

    public static int getDigestTextMarginV() {
        return px(20);
    }

    public static int getSourceMarginH() {
        return px(20);
    }

    public static int getSourceMarginV() {
        return px(12);
    }

    public static int getAuthorMarginTop() {
        return px(4);
    }

    public static int getBookTextSize() {
        return px(14);
    }

    public static int getAuthorTextSize() {
        return px(13);
    }

    public static int getCommentMarginH() {
        return px(20);
    }

    public static int getCommentMarginV() {
        return px(16);
    }

    public static int getCommentIconSize() {
        return px(16);
    }

    public static int getCommentTextSize() {
        return px(13);
    }

    public static int getCommentTextMarginLeft() {
        return px(6);
    }

    public static int getCommentEditPadding() {
        return px(8);
    }

    public static int getCommentCountTextSize() {
        return px(11);
    }

    public static int getCommentCountMarginTop() {
        return px(4);
    }

    public static int getQrMarginH() {
        return px(20);
    }

    public static int getQrMarginTop() {
        return px(20);
    }

    public static int getQrMarginBottom() {
        return px(20);
    }

    public static int getQrTextMarginLeft() {
        return px(12);
    }

    public static int getQrTextMarginTop() {
        return px(4);
    }

    public static int getQrTextSize() {
        return px(12);
    }

    public static int getQrImageSize() {
        return px(56);
    }
}
