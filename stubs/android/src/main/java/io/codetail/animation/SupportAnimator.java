// Replacement for CircularReveal's SupportAnimator: a circular reveal run by android.view.ViewAnimationUtils.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final View view;
    private final int centerX, centerY;
    private final float startRadius, endRadius;
    private Interpolator interpolator;
    private int duration = -1;
    private final List<AnimatorListener> listeners = new ArrayList<>();

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    /** The same reveal run backwards (end radius to start radius), with this one's interpolator and duration. */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(view, centerX, centerY, endRadius, startRadius);
        reversed.interpolator = interpolator;
        reversed.duration = duration;
        return reversed;
    }

    /**
     * Each start makes a new platform animator and keeps no handle to it, so nothing here can
     * cancel or end it, unlike the library's cancel and end.
     */
    public void start() {
        // The platform reveal needs API level 21, where the library also animates on older
        // versions.
        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        if (interpolator != null) animator.setInterpolator(interpolator);
        if (duration >= 0) animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) l.onAnimationRepeat();
            }
        });
        animator.start();
    }
}
