/*
 * Loops a cross-fade between two images while the title and tip texts switch between a light and a
 * dark wording and color. onCreate binds the views and builds one AnimatorSet. onResume starts it
 * and onPause cancels it, so it runs only while the screen is in the foreground. Only the fade-out
 * image's animator has an update listener, so both texts follow that image's alpha.
 */
package com.norveza.y4;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.controller.main.R;

/**
 * 自动调节亮度引导页
 */
public class AutoLightGuideActivity extends ActionBarActivity {
    private ImageView fadeOutImage;
    private ImageView fadeInImage;
    private TextView titleText;
    private TextView tipsText;
    /**
     * Built once in setupAnimations and reused for every start and cancel.
     */
    private AnimatorSet animatorSet;

    /**
     * Opens this screen through ActivityNavigator; no extras are passed.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AutoLightGuideActivity.class);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y4_act_auto_light_guide);
        setActionBarTitle(getString(R.string.y4_auto_light_guide_title));
        initView();
        setupAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animatorSet != null) {
            // Cancelling stops the infinite repeats, and the next onResume restarts the cycle from
            // its start values.
            animatorSet.cancel();
        }
    }

    private void initView() {
        fadeOutImage = (ImageView) findViewById(R.id.y4_auto_light_guide_img1);
        fadeInImage = (ImageView) findViewById(R.id.y4_auto_light_guide_img2);
        titleText = (TextView) findViewById(R.id.y4_auto_light_guide_txt3);
        tipsText = (TextView) findViewById(R.id.y4_auto_light_guide_txt4);
    }

    private void setupAnimations() {
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(fadeOutImage, "alpha", 1.0f, 0.0f);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(fadeInImage, "alpha", 0f, 1.0f);
        // REVERSE with INFINITE makes each animator run forward, then backward, without end, so
        // the two images keep trading visibility in opposite directions.
        fadeOutAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        fadeOutAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        fadeInAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        fadeInAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        final int lightColor = getResources().getColor(R.color.y4_auto_light_guide_start_color);
        final int darkColor = getResources().getColor(R.color.y4_auto_light_guide_end_color);
        titleText.setTag(1f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Below 0.5 the first image is more than half faded, so the dark wording and color
                // are shown; at or above 0.5 the light ones are.
                if (value < 0.5f) {
                    tipsText.setText(R.string.y4_auto_light_guide_dark_tips);
                    titleText.setText(R.string.y4_auto_light_guide_dark_title);
                    titleText.setTextColor(darkColor);
                    tipsText.setTextColor(darkColor);
                } else {
                    tipsText.setText(R.string.y4_auto_light_guide_light_tips);
                    titleText.setText(R.string.y4_auto_light_guide_light_title);
                    titleText.setTextColor(lightColor);
                    tipsText.setTextColor(lightColor);
                }
                // This maps the distance from the midpoint to text opacity: a value of 1.0 gives
                // 1, 0.5 gives 0, and 0.1 gives 0.8. The texts therefore vanish exactly when the
                // wording and color switch, which hides the change.
                float alpha = Math.abs(0.5f - value) * 2;
                titleText.setAlpha(alpha);
                tipsText.setAlpha(alpha);
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeOutAnimator, fadeInAnimator);
        // A duration set on the AnimatorSet applies to each child, so each one-way fade takes 5
        // seconds. The interpolator is shared the same way.
        animatorSet.setDuration(5 * 1000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
