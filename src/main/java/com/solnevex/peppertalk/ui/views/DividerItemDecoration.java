package com.solnevex.peppertalk.ui.views;

import android.content.Context;

/**
 * List divider between rows, drawn with the theme's android:listDivider; orientation 1 is vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
