package com.solnevex.peppertalk.events;

import com.google.gson.Gson;

/**
 * The one Gson instance the library shares.
 */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
