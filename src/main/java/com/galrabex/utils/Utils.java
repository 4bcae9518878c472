/*
 * Static helpers with no state of their own. The colour lookup goes through the application
 * singleton's resources, so it needs no Context but relies on the application instance already
 * existing.
 */
package com.galrabex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galrabex.BakarApplication;

/**
 * Small view helpers: dp to pixels, the soft keyboard, and colours read through the application.
 */
public class Utils {

    public static float dpToPx(float dp, Resources resources) {
        // applyDimension multiplies by the display density, so 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest whole pixel, so 10 dp at density 1.5 gives 15.
        return Math.round(dpToPx(dp, context.getResources()));
    }

    public static void hideKeyboardFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is requested first, because showSoftInput works on the view that holds input
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getColorFromResource(int colorRes) {
        return BakarApplication.getInstance().getResources().getColor(colorRes);
    }
}
