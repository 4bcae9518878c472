/*
 * Static helpers for showing short messages to the user. Messages appear either as a system Toast
 * or as Crouton notes inside an activity. Every Crouton note built here gets the same background
 * colour.
 */
package com.galrabex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrabex.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ViewUtils {

    public static void showErrorInToast(final String errorMessage, Context ctx) {
        showMessageInToast(errorMessage, ctx);
    }

    /**
     * A null context is skipped silently, so callers that may have lost their context don't crash.
     * The public error variant simply delegates here.
     */
    private static void showMessageInToast(final String errorMessage, Context ctx) {
        // Show error in a toast
        if (ctx != null) {
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDebugNote(Activity activity, int note){
        Crouton.makeText(activity, note, getStyleForDebugNote()).show();
    }

    public static void showDebugNote(Activity activity, String note){
        Crouton.makeText(activity, note, getStyleForDebugNote()).show();
    }

    /**
     * This variant attaches the note to the given ViewGroup instead of the activity's default
     * location, such as a fragment's own layout.
     */
    public static void showDebugNoteFrag(Activity activity, int note, ViewGroup view){
        Crouton.makeText(activity, note, getStyleForDebugNote(), view).show();
    }

    /**
     * Removes every queued or showing Crouton that belongs to this activity.
     */
    public static void clearAllDebugNote(Activity activity){
        Crouton.clearCroutonsForActivity(activity);
    }

    /**
     * A new style is built on each call, with the app's secondary colour resource as the
     * background.
     */
    private static Style getStyleForDebugNote() {
        return new Style.Builder()
                .setBackgroundColorValue(Utils.getColorFromResource(R.color.app_secondary_color))
                .build();
    }

}
