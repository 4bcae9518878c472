/*
 * Fresco drawee view held at a one-to-one ratio for profile pictures.
 */
package com.galrabex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view for a profile picture, as high as it is wide.
 */
public class SquaredImageView extends SimpleDraweeView {

    /**
     * With a ratio of 1 the derived side equals the fixed one, so a 200-pixel-wide view is 200
     * high.
     */
    private static final float ASPECT_RATIO = 1f;

    public SquaredImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        setAspectRatio(ASPECT_RATIO);
    }

    public SquaredImageView(Context context) {
        super(context);
        setAspectRatio(ASPECT_RATIO);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatio(ASPECT_RATIO);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAspectRatio(ASPECT_RATIO);
    }
}
