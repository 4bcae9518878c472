/*
 * Keeps the library's persistent settings in one private SharedPreferences file and holds the
 * server endpoint strings. Each setter writes a single key with apply(), so the value is visible
 * in memory at once and reaches disk in the background. Each getter reads the same key back and
 * returns null when nothing was stored. The two token getters parse their stored text as JSON
 * through the shared Gson instance, so callers must store token JSON there, not a bare token
 * value.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solnevex.peppertalk.events.GsonProvider;
import com.google.gson.JsonSyntaxException;

class DataUtils {


    public static final String BASE = "https://hosted.chatservice.example/api/v1";

    public static final String ADD_USER = BASE + "/add_user";
    public final static String AUTHORIZATION = "Authorization";
    public static final String ACCESS_TOKEN_USER = BASE + "/get_access_token";
    /**
     * The client-credentials grant type is fixed in this query string, while ACCESS_TOKEN_USER
     * carries no query.
     */
    public static final String ACCESS_TOKEN_CLIENT = BASE + "/get_access_token?grant_type=client_credentials";

    /**
     * Name of the preferences file opened by getSharedPreferences; changing it leaves every value
     * stored under the old name unreadable.
     */
    private static String PREF_KEY = "com.solnevex.peppertalk.prefs.1001";
    /**
     * Used only as the preference key under which the provider authority is stored; this literal
     * itself is never returned as the authority.
     */
    private static String AUTHORITY = "com.esp.pep.talk.authority";

    private static final String PREF_BASE = "pref_com_solnevex_pepper_kit";
    public static final String PREF_ACCESS_TOKEN = PREF_BASE + "_access_token";
    public static final String PREF_APPLICATION_ID = PREF_BASE + "_application_id";
    public static final String PREF_USER_ACCESS_TOKEN = PREF_BASE + "_user_access_token";
    public static final String PREF_CLIENT_ID = PREF_BASE + "_client_id";
    public static final String PREF_CLIENT_SECRET = PREF_BASE + "_client_secret";
    public static final String PREF_DEFAULT_USER = PREF_BASE + "_default_user";
    public static final String PREF_USER_INFO = PREF_BASE + "_current_user_info";

    public static Uri getBaseContentUri(Context context) {
        return Uri.parse("content://" + getSharedPreferences(context).getString(AUTHORITY, null));
    }

    public static String getContentAuthority(Context context) {
        return getSharedPreferences(context).getString(AUTHORITY, null);
    }

    public static void saveAuthority(Context context, String authority) {
        getSharedPreferences(context).edit().putString(AUTHORITY, authority).apply();
    }

    /**
     * PEPPER PREFERENCE UTILITIES
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every accessor reopens it by name, and Android
        // hands back the same cached instance for the same name within a process.
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Stores the string as given; getAccessToken later parses it as AccessToken JSON, so it must
     * be that JSON.
     */
    public static void setAccessToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(PREF_ACCESS_TOKEN, token).apply();
    }

    /**
     * Returns null both when no token is stored and when the stored text fails to parse, since the
     * caught JsonSyntaxException leaves token at null.
     */
    public static PepperModel.AccessToken getAccessToken(Context context) {
        PepperModel.AccessToken token = null;
        String json = getSharedPreferences(context).getString(PREF_ACCESS_TOKEN, null);
        if (json == null)
            return null;
        try {
            token = GsonProvider.getGson().fromJson(json, PepperModel.AccessToken.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return token;

    }

    public static void setUserAccessToken(Context context, String userToken) {
        getSharedPreferences(context).edit().putString(PREF_USER_ACCESS_TOKEN, userToken).apply();
    }

    /**
     * Follows the same rules as getAccessToken, but for the user token key and the UserAccessToken
     * type.
     */
    public static PepperModel.UserAccessToken getUserAccessToken(Context context) {
        PepperModel.UserAccessToken token = null;
        String json = getSharedPreferences(context).getString(PREF_USER_ACCESS_TOKEN, null);
        if (json == null)
            return null;
        try {
            token = GsonProvider.getGson().fromJson(json, PepperModel.UserAccessToken.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static void setApplicationId(Context context, String applicationId) {
        getSharedPreferences(context).edit().putString(PREF_APPLICATION_ID, applicationId).apply();
    }

    public static String getApplicationId(Context context) {
        return getSharedPreferences(context).getString(PREF_APPLICATION_ID, null);
    }

    public static String getClientId(Context context) {
        return getSharedPreferences(context).getString(PREF_CLIENT_ID, null);
    }

    public static String getClientSecret(Context context) {
        return getSharedPreferences(context).getString(PREF_CLIENT_SECRET, null);
    }

    public static void setClientId(Context context, String clientId) {
        getSharedPreferences(context).edit().putString(PREF_CLIENT_ID, clientId).apply();
    }

    public static void setClientSecret(Context context, String clientSecret) {
        getSharedPreferences(context).edit().putString(PREF_CLIENT_SECRET, clientSecret).apply();
    }

    public static void setUserId(Context context, String userId) {
        getSharedPreferences(context).edit().putString(PREF_DEFAULT_USER, userId).apply();
    }

    public static String getUserId(Context context) {
        return getSharedPreferences(context).getString(PREF_DEFAULT_USER, null);
    }

    /**
     * Stores the user JSON as raw text; getUserInfo returns it unparsed, so readers parse it
     * themselves.
     */
    public static void setCurrentUser(Context context, String userJson) {
        getSharedPreferences(context).edit().putString(PREF_USER_INFO, userJson).apply();
    }

    public static String getUserInfo(Context context) {
        return getSharedPreferences(context).getString(PREF_USER_INFO, null);
    }

}
