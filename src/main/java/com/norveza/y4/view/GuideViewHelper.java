package com.norveza.y4.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Guide pictures laid over a window: each points at a view of the window, placed at its
 * top-left corner moved by an offset, and is known by its own id.
 */
public class GuideViewHelper {

    /** One guide: its id, the view it points at, its picture and its offset from that view. */
    public static class Guide {
        final int guideId;
        final int targetId;
        final int drawableRes;
        final int offsetX;
        final int offsetY;

        Guide(int guideId, int targetId, int drawableRes, int offsetX, int offsetY) {
            this.guideId = guideId;
            this.targetId = targetId;
            this.drawableRes = drawableRes;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public static Guide createGuide(int guideId, int targetId, int drawableRes, int offsetX, int offsetY) {
        return new Guide(guideId, targetId, drawableRes, offsetX, offsetY);
    }

    /** Shows the guide over the window; nothing happens when the window lacks its target. */
    public static void showGuide(Window window, Guide guide) {
        if (window == null || isGuideShowing(window, guide.guideId)) {
            return;
        }
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View target = decor.findViewById(guide.targetId);
        if (target == null) {
            return;
        }
        Rect targetRect = new Rect();
        Rect decorRect = new Rect();
        target.getGlobalVisibleRect(targetRect);
        decor.getGlobalVisibleRect(decorRect);
        ImageView guideView = new ImageView(decor.getContext());
        guideView.setId(guide.guideId);
        guideView.setImageResource(guide.drawableRes);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = targetRect.left - decorRect.left + guide.offsetX;
        params.topMargin = targetRect.top - decorRect.top + guide.offsetY;
        decor.addView(guideView, params);
    }

    public static void hideGuide(Window window, int guideId) {
        if (window == null) {
            return;
        }
        View guideView = window.getDecorView().findViewById(guideId);
        if (guideView != null && guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
    }

    public static boolean isGuideShowing(Window window, int guideId) {
        return window != null && window.getDecorView().findViewById(guideId) != null;
    }
}
