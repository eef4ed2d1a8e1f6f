/*
 * Plays the press and release animations of the action buttons; each is inflated from an animator
 * resource and started on the given view. playActionFeedback also adds a floating +1 label to the
 * button's parent. The label fades and slides in next to the button, then fades out while drifting
 * right, and it is removed from the parent when the whole set ends. The button must therefore
 * already have a parent when it is pressed.
 */
package com.norveza.writer.read;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * 阅读界面下，赞&收藏&举报的动画
 */
public class ViewAnimationHelper {
    /**
     * 取消按压的动画效果
     */
    public static void cancelAction(View target) {
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                target.getContext(), R.animator.action_cancel);
        set.setTarget(target);
        set.start();
    }

    /**
     * 按压的动画效果
     */
    public static void doAction(View target) {
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                target.getContext(), R.animator.action_do);
        set.setTarget(target);
        set.start();
    }

    /**
     * 按压动画，并显示+1的提示动画
     */
    public static void playActionFeedback(final View view, ColorStateList textColor) {
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                view.getContext(), R.animator.action_do);
        set.setTarget(view);
        set.start();
        showFloatingText(view, textColor);
    }


    private static void showFloatingText(final View view, ColorStateList textColor) {
        final TextView textView = createFloatingTextView(view, textColor);
        ((ViewGroup) view.getParent()).addView(textView);
        Interpolator decelerate = new DecelerateInterpolator();
        Interpolator overshoot = new OvershootInterpolator();
        // Resting x just past the button's right edge, in the parent's coordinates.
        float x = view.getX() + view.getWidth();        // +1 显示在按钮的右侧

        // First phase, 80 ms: fade in while sliding 18 px right onto the resting x.
        ObjectAnimator transAlphaUp = createFloatAnimator(
                textView, "alpha", 80, 0.0f, 1.0f);
        ObjectAnimator transLocationUp = createFloatAnimator(
                textView, "translationX", 80, x - 18, x);

        // Replaces the accelerate-decelerate interpolator that createFloatAnimator sets by
        // default.
        transAlphaUp.setInterpolator(decelerate);
        transLocationUp.setInterpolator(decelerate);

        // Second phase, 1120 ms: fade out while drifting 9 px further right, with an overshoot
        // ease.
        ObjectAnimator alphaDown = createFloatAnimator(textView, "alpha", 1120, 1.0f, 0.0f);
        ObjectAnimator locationDown = createFloatAnimator(
                textView, "translationX", 1120, x, x + 9);

        alphaDown.setInterpolator(overshoot);
        locationDown.setInterpolator(overshoot);

        AnimatorSet set = new AnimatorSet();
        set.play(transAlphaUp).with(transLocationUp);
        set.play(alphaDown).with(locationDown);
        // Chains the second pair after the first; each with call pairs the alpha and position
        // animators so they run together.
        set.play(alphaDown).after(transAlphaUp);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除+1的TextView
                ((ViewGroup) view.getParent()).removeView(textView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    private static ObjectAnimator createFloatAnimator(
            Object instance, String proptertyName, int duration, float... values) {
        // Builds a float animator for the named property over the given values, with a default
        // interpolator and a duration in ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(instance, proptertyName, values);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    private static TextView createFloatingTextView(View view, ColorStateList textColor) {
        TextView floatingText = new TextView(view.getContext());
        floatingText.setText("+1");
        floatingText.setTextColor(textColor);
        // The selected state lets a color list pick its selected color, matching the selected
        // label in BookActionView.
        floatingText.setSelected(true);
        floatingText.setTextSize(14.0f);
        // Starts at the button's right edge and top, the same point the slide uses.
        floatingText.setX(view.getX() + view.getWidth());
        floatingText.setY(view.getY());
        return floatingText;
    }
}
