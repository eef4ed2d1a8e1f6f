/*
 * Builds the looping frame animations used as a loading indicator. Each of the two static methods
 * creates a fresh AnimationDrawable and appends fifty drawables in a fixed order. Each drawable is
 * looked up through SkinDrawables at call time and held for 60 ms, so one full cycle lasts 50 × 60
 * = 3000 ms before it starts over. The second method uses a separate set of frame resources. When
 * SkinConfig reports that color filtering is on, it also applies the filter from SkinColorFilters
 * to the finished animation. Nothing is cached or shared between calls, so every caller owns the
 * drawable it gets back and must start it itself.
 */
package com.norveza.ui.pullrefresh;

import android.graphics.drawable.AnimationDrawable;

import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.skin.manager.SkinConfig;

/**
 * Package-private holder of static factory methods; it keeps no state, so calls from different
 * places never affect one another's animations.
 */
class LoadingAnimationFactory {

    /**
     * Returns a new animation of the fifty frames loading01 to loading50 that is not yet running;
     * the caller has to attach it to a view and call start(), since an AnimationDrawable does not
     * play on its own.
     */
    public static AnimationDrawable createLoadingAnimation() {
        final AnimationDrawable anim = new AnimationDrawable();
        // Not one-shot: after the fiftieth frame, playback wraps back to the first, so the
        // indicator keeps cycling until stop() is called.
        anim.setOneShot(false);
        // Frames play in the order they are added, so the order of these lines is the animation
        // order. Each frame is fetched through SkinDrawables when this method runs, not when the
        // animation plays. All durations are equal; changing one number changes only that frame's
        // hold time and the total cycle length.
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading01), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading02), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading03), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading04), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading05), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading06), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading07), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading08), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading09), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading10), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading11), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading12), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading13), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading14), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading15), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading16), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading17), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading18), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading19), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading20), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading21), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading22), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading23), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading24), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading25), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading26), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading27), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading28), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading29), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading30), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading31), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading32), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading33), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading34), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading35), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading36), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading37), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading38), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading39), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading40), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading41), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading42), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading43), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading44), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading45), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading46), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading47), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading48), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading49), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading50), 60);

        return anim;
    }

    /**
     * Same shape as createLoadingAnimation, but built from the separate loading001 to loading050
     * resources and optionally filtered; one cycle is again 50 frames × 60 ms = 3000 ms.
     */
    public static AnimationDrawable createTintedLoadingAnimation() {
        final AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);
        // The sequence must list exactly these fifty resources in order; a missing or reordered
        // line shortens or scrambles the cycle without raising any error.
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading001), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading002), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading003), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading004), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading005), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading006), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading007), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading008), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading009), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading010), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading011), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading012), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading013), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading014), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading015), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading016), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading017), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading018), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading019), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading020), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading021), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading022), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading023), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading024), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading025), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading026), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading027), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading028), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading029), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading030), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading031), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading032), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading033), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading034), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading035), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading036), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading037), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading038), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading039), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading040), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading041), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading042), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading043), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading044), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading045), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading046), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading047), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading048), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading049), 60);
        anim.addFrame(SkinDrawables.getDrawable(R.drawable.loading050), 60);

        // The setting is checked once, at build time. If it changes later, animations already
        // returned keep whatever filter they got here, and with the setting off no filter is set
        // at all.
        if (SkinConfig.isColorFilterEnabled()) {
            // AnimationDrawable keeps the filter on the container and applies it to whichever
            // frame is current, so every frame of the loop is drawn through the same filter.
            anim.setColorFilter(SkinColorFilters.getColorFilter());
        }

        // Returned unstarted, like the plain variant; the caller starts it.
        return anim;
    }
}
