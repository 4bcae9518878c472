package com.solnevex.peppertalk.ui.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Popup menu anchored to a view; the nested OnMenuItemClickListener is PopupMenu's.
 */
public class PepperPopupMenu extends PopupMenu {

    public PepperPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }
}
