/*
 * Preference key names, each built by appending a suffix to one shared prefix so that all keys sit
 * in one namespace inside the preferences file, plus a router address constant.
 */
package com.solnevex.peppertalk.util;

class Constants {
    /**
     * Changing this prefix renames every derived key, so values already stored under the old names
     * would no longer be read.
     */
    private static final String PREF_BASE = "pref_com_solnevex_pepper_kit";

    public static final String PREF_DEFAULT_USER = PREF_BASE + "_default_user";
    public static final String PREF_USER_INFO = PREF_BASE + "_current_user_info";
    public static final String PREF_GOOGLE_MAPS_KEY = PREF_BASE + "_google_maps_key";
    public static final String PREF_GCM_ID = PREF_BASE + "_gcm_id";
    public static final String PREF_GCM_SENDER_ID = PREF_BASE + "_gcm_sender_id";
    public static final String PREF_ACTIVE_CONVERSATION = PREF_BASE + "_active_conversation";
    public static final String PREF_INITIALIZED = PREF_BASE + "_initialized";
    public static final String PREF_APPLICATION_STATUS = PREF_BASE + "_application_status";
    public static final String TO_ROUTER = "router@messaging.example";
}
