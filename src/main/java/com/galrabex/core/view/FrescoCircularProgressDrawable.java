/*
 * Progress ring drawable that can only be built through its nested Builder, because the
 * constructor is private. The Builder writes straight into one instance and create returns that
 * same instance, so setters called after create still change it. Each level change triggers a
 * redraw, and draw turns the current level into the arc's sweep.
 */
package com.galrabex.core.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress ring for Fresco's progress-bar image: the level (0..10000) is the part of the ring
 * drawn in the ring colour over a full ring in the outline colour.
 */
public class FrescoCircularProgressDrawable extends Drawable {

    /**
     * One stroke paint is reused for both the outline and the ring; only its colour is switched
     * between the two draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringWidth;
    private int outlineColor;
    private int ringColor;
    private int size;

    private FrescoCircularProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the Drawable machinery that the new level changes what is drawn.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Takes the smaller of the configured size and the bounds, then subtracts the stroke width
        // so the stroke stays inside. For example, size 100, bounds 200x150 and ringWidth 10 give
        // (100 - 10) / 2 = 45.
        float radius = (Math.min(size, Math.min(bounds.width(), bounds.height())) - ringWidth) / 2f;
        oval.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(outlineColor);
        canvas.drawOval(oval, paint);
        paint.setColor(ringColor);
        // The arc starts at twelve o'clock (-90 degrees) and sweeps clockwise; level 2500 gives
        // 360 * 2500 / 10000 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * getLevel() / 10000f, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Both intrinsic dimensions report the configured size, so the drawable asks for a square
        // of that many pixels.
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter sits on the shared paint, so it affects both the outline and the ring.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the ring strokes are painted and the rest of the
        // bounds stays empty.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final FrescoCircularProgressDrawable drawable = new FrescoCircularProgressDrawable();

        public Builder setRingWidth(int ringWidth) {
            drawable.ringWidth = ringWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            drawable.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            drawable.ringColor = ringColor;
            return this;
        }

        public Builder setSize(int size) {
            drawable.size = size;
            return this;
        }

        public FrescoCircularProgressDrawable create() {
            return drawable;
        }
    }
}
