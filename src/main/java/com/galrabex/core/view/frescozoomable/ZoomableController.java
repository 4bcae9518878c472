package com.galrabex.core.view.frescozoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A controller that turns touch events into transformation parameters.
 */
public interface ZoomableController {

  /**
   * Observer of the matrix, registered through setListener.
   */
  public static interface Listener {
    /** Called when the transformation changes. */
    void onTransformChanged(Matrix transform);
  }

  /** Sets the listener that will be notified of any changes in transformation. */
  void setListener(Listener listener);

  public void setEnabled(boolean enabled);

  /**
   * Reports the state last passed to setEnabled.
   */
  public boolean isEnabled();

  /** Sets the bounds for the view. */
  public void setViewBounds(RectF bounds);

  /** Sets the bounds for the image. */
  public void setImageBounds(RectF bounds);

  /** Gets the current transformation matrix. */
  public Matrix getTransform();

    /** Get the current scale factor */
    public float getScaleFactor();

  /** Handles a touch event. */
  public boolean onTouchEvent(MotionEvent event);
  
}
