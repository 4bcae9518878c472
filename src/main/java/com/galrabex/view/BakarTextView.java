/*
 * Subclasses AppCompatTextView and only passes each of the three standard view constructors
 * through. This lets layouts inflate it by class name, with the AppCompat widget's behaviour
 * unchanged.
 */
package com.galrabex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's TextView, in the app's default typeface.
 */
public class BakarTextView extends AppCompatTextView {

    public BakarTextView(Context context) {
        super(context);
    }

    public BakarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BakarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
