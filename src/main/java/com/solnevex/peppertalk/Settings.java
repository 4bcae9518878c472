package com.solnevex.peppertalk;

import android.content.Context;
import android.support.annotation.StyleRes;

/**
 * Persisted UI preferences. PepperTalk.UIPreferences writes locations, images and the theme
 * through this interface each time set() is called.
 */
public interface Settings {

    /**
     * <p>Specify PepperTalk theme
     */
    void setTheme(Context context, @StyleRes int theme);


    /**
     * <p>PepperTalk theme
     */
    int getTheme(Context context);

    /**
     * <p>Enable or disable locations.
     */
    void setEnableLocations(Context context, boolean enableLocations);


    /**
     * Whether locations are enabled.
     */
    boolean isLocationsEnabled(Context context);


    /**
     * <p>Enable or disable images.
     */
    void setEnableImages(Context context, boolean enableImages);


    /**
     * Whether images are enabled.
     */
    boolean isImagesEnabled(Context context);

}
