package com.galrabex.core.materialdesign.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Round floating action button; its shape, colours and word come from the layout.
 */
public class ButtonFloat extends AppCompatButton {

    public ButtonFloat(Context context) {
        super(context);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
