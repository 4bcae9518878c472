/*
 * Slides a view in from below with a bounce, and shows or hides it on scroll by animating its
 * translationY. The distance used is three times the result of Utils.dpToPx(56, resources).
 * onCreateAnim moves the view down by that distance and animates it back to where it started. The
 * two scroll methods move it back to zero translation or push it down.
 */
package com.galrabex.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.galrabex.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

public class FloatingActionButtonAnim {
    private Context context;
    private static final int ANIM_DURATION = 1500;

    public FloatingActionButtonAnim(Context context) {
        this.context = context;
    }

    public void onCreateAnim(View view) {
        // Read before setY moves the view, so the bounce ends at the translation the view had on
        // entry.
        float saveY = ViewHelper.getTranslationY(view);
        float actionBarSize = (Utils.dpToPx(56.0F, context.getResources())) * 3;
        // setY works by changing translationY, so the view now sits actionBarSize pixels lower;
        // for example, with an offset of 480 px, a view at translation 0 starts at 480 and bounces
        // back to 0.
        ViewHelper.setY(view, (ViewHelper.getY(view) + actionBarSize));
        view.animate()
                .translationY(saveY)
                .setInterpolator(new BounceInterpolator())
                .setDuration(ANIM_DURATION).start();
    }

    /**
     * Returning translationY to 0 puts the view back at its laid-out position, whatever hide moved
     * it to; the factor 2 makes the easing slow down more sharply near the end.
     */
    public void scrollShowAnim(View view) {
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .setDuration(1000)
                .start();
    }

    /**
     * Hiding takes 500 ms with an accelerating ease, half the time of the show animation.
     */
    public void scrollHideAnim(View view) {
        float actionBarSize = (Utils.dpToPx(56.0F, context.getResources()))*3;
        view.animate()
                .translationY(ViewHelper.getY(view) + actionBarSize)
                .setInterpolator(new AccelerateInterpolator(2))
                .setDuration(500)
                .start();
    }

}
