package com.norveza.activity.viewport;

import android.animation.ValueAnimator;

/**
 * Slides the search tabs' indicator from its current left margin to a tab's offset (which
 * moveIndicator centres in the tab).
 */
class TabScrollAnimator {

    private static final long DURATION = 200;

    private final ValueAnimator animator;

    TabScrollAnimator(final BookSearchTabSlidingView view, int fromLeftMargin, int toOffset) {
        animator = ValueAnimator.ofInt(fromLeftMargin - (view.hotlistTab.getWidth() - view.sliderOffset) / 2, toOffset);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.moveIndicator((Integer) animation.getAnimatedValue());
            }
        });
    }

    void start() {
        animator.start();
    }
}
