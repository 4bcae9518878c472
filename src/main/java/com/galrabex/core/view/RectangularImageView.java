/*
 * Fresco drawee view held at a fixed width-to-height ratio for post pictures.
 */
package com.galrabex.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view for a post's picture, four wide by three high.
 */
public class RectangularImageView extends SimpleDraweeView {

    /**
     * Width divided by height. When one dimension is fixed, SimpleDraweeView derives the other:
     * 400 pixels wide gives 300 high.
     */
    private static final float ASPECT_RATIO = 4f / 3f;

    /**
     * Each constructor sets the ratio, because inflation and code can each use a different
     * constructor.
     */
    public RectangularImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        setAspectRatio(ASPECT_RATIO);
    }

    public RectangularImageView(Context context) {
        super(context);
        setAspectRatio(ASPECT_RATIO);
    }

    public RectangularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatio(ASPECT_RATIO);
    }

    public RectangularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAspectRatio(ASPECT_RATIO);
    }
}
