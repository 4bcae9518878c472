// Part of the Facebook SDK stand-in: the one local profile that login signs in, read from the properties file named by the system property com.galrabex.facebook.profile.
package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LocalProfile {

    public static final String PROPERTY = "com.galrabex.facebook.profile";
    public static final String DEFAULT_PATH = "stubs/android/facebook-profile.properties";

    /** The profile's keys: id, name, gender, age_min, age_max, picture_url. */
    public static Properties load() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        Properties profile = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            profile.load(in);
        } catch (IOException e) {
            throw new FacebookException("Cannot read the Facebook profile " + path, e);
        }
        if (profile.getProperty("id", "").isEmpty()) throw new FacebookException("No id in the Facebook profile " + path);
        return profile;
    }
}
