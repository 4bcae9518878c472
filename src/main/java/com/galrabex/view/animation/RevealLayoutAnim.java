/*
 * Plays a circular reveal on one view and its reverse through the SupportAnimator library. show
 * rebuilds both animators from the view's current bounds, makes the view visible and starts the
 * reveal. hide plays the stored reverse and makes the view invisible when it finishes, so hide
 * relies on show or init having run first to create animator_reverse.
 */
package com.galrabex.view.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class RevealLayoutAnim {
    public SupportAnimator animator;
    public SupportAnimator animator_reverse;
    public View view;

    public RevealLayoutAnim(View view) {
        this.view = view;
    }

    public void init() {
        // The centre is the midpoint of left and right at the top edge, and the radius is the
        // larger side; for example, a 400x300 view grows from radius 0 to 400.
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = view.getTop();
        int radius = Math.max(view.getWidth(), view.getHeight());
        animator =
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        // The reverse is built after the interpolator and duration are set, so it runs with the
        // same 300 ms ease.
        animator_reverse = animator.reverse();
    }

    public void show() {
        // Re-running init on every show picks up any change in the view's size or position since
        // the last reveal.
        init();
        this.view.setVisibility(View.VISIBLE);
        animator.start();
    }

    public void hide() {
        animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // INVISIBLE keeps the view's layout space, so its bounds stay the same for the
                // next reveal.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        animator_reverse.start();
    }
}
