package com.galrabex.utils;

import android.content.res.Resources;

import com.galrabex.BakarApplication;

/**
 * Simple utility class to help in accessing the string resources
 */
public class StringUtils {

    /** Returns the string identified by the resource id */
    public static String getString(int resourceId) {
        // Goes through the application instance, so callers need no Context of their own.
        Resources res = BakarApplication.getInstance().getResources();
        return res.getString(resourceId);
    }

    /** Returns the string identified by the resource id with formatted input from the args */
    public static String buildStringWithParameters(int resourceId, Object ...object) {

        // Formats with the default locale. Fewer arguments than format specifiers throws
        // MissingFormatArgumentException.
        Resources res = BakarApplication.getInstance().getResources();
        return String.format(res.getString(resourceId), object);
    }

}
