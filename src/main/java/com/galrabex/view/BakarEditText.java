/*
 * Subclasses AppCompatEditText and only passes each of the three standard view constructors
 * through. This lets layouts inflate it by class name, with the AppCompat widget's behaviour
 * unchanged.
 */
package com.galrabex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, in the app's default typeface.
 */
public class BakarEditText extends AppCompatEditText {

    public BakarEditText(Context context) {
        super(context);
    }

    public BakarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BakarEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
