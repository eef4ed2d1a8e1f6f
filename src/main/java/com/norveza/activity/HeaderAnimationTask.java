package com.norveza.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Slides the search start page's header out of sight (top margin to minus its height) or back,
 * then flips the page's visible flag and ends its animating state.
 */
class HeaderAnimationTask {

    private static final long DURATION = 250;

    private final BookSearchParentActivity activity;
    private final RelativeLayout.LayoutParams params;
    private final int height;

    HeaderAnimationTask(BookSearchParentActivity activity, RelativeLayout.LayoutParams params, int height) {
        this.activity = activity;
        this.params = params;
        this.height = height;
    }

    void start() {
        final boolean hide = activity.visible;
        ValueAnimator animator = ValueAnimator.ofInt(hide ? 0 : -height, hide ? -height : 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin = (Integer) animation.getAnimatedValue();
                activity.searchContent.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.visible = !hide;
                activity.animating = false;
            }
        });
        animator.start();
    }
}
