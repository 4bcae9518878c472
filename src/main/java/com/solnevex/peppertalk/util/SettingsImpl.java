/*
 * Stores the location and image switches and the theme in the same shared preferences file that
 * PepperUtils opens, with one key per setting. Setters use apply, which writes to disk in the
 * background, but a getter called afterwards in the same process sees the new value at once.
 */
package com.solnevex.peppertalk.util;

import android.content.Context;
import android.support.annotation.StyleRes;

import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.Settings;

/**
 * Class responsible for keeping application's global settings
 */
class SettingsImpl implements Settings {

    /**
     * These keys lack the Constants prefix but share its preferences file, so they must stay
     * distinct from those names.
     */
    private static final String ENABLE_IMAGES = "peppertalk_enable_images";
    private static final String ENABLE_LOCATIONS = "peppertalk_enable_locations";
    private static final String SET_THEME = "peppertalk_set_theme";

    @Override
    public void setEnableLocations(Context context, boolean enableLocations) {
        PepperUtils.getSharedPreferences(context).edit().putBoolean(ENABLE_LOCATIONS, enableLocations).apply();
    }

    @Override
    public boolean isLocationsEnabled(Context context) {
        // Locations count as enabled until false is stored, and images default the same way.
        return PepperUtils.getSharedPreferences(context).getBoolean(ENABLE_LOCATIONS, true);
    }

    @Override
    public void setEnableImages(Context context, boolean enableImages) {
        PepperUtils.getSharedPreferences(context).edit().putBoolean(ENABLE_IMAGES, enableImages).apply();
    }

    @Override
    public boolean isImagesEnabled(Context context) {
        return PepperUtils.getSharedPreferences(context).getBoolean(ENABLE_IMAGES, true);
    }

    @Override
    public void setTheme(Context context, @StyleRes int theme) {
        PepperUtils.getSharedPreferences(context).edit().putInt(SET_THEME, theme).apply();
    }

    @Override
    public int getTheme(Context context) {
        // Falls back to Theme_PepperTalk when no theme has been stored.
        return PepperUtils.getSharedPreferences(context).getInt(SET_THEME, R.style.Theme_PepperTalk);
    }
}
