package com.solnevex.peppertalk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Group;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.UserChangedEvent;

import java.util.List;

/**
 * Helper class handling common shared preferences
 */
class PepperUtils {


    /**
     * Single preference file used by these helpers and by SettingsImpl; renaming it loses
     * everything stored.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.solnevex.peppertalk.prefs.1001", Context.MODE_PRIVATE);
    }

    /**
     * Saves if application is in Background
     */
    public static void setApplicationBackground(Context context, boolean status){
        // apply() writes to disk in the background, but a read in this process right after sees
        // the new value.
        getSharedPreferences(context).edit().putBoolean(Constants.PREF_APPLICATION_STATUS, status).apply();
    }

    /**
     * Returns if application is in Background
     */
    public static boolean getApplicationBackground(Context context){
      // False when never set.
      return getSharedPreferences(context).getBoolean(Constants.PREF_APPLICATION_STATUS, false);
    }


    /**
     * Sets default user id
     * Prefs key - Constants.PREF_DEFAULT_USER
     */
    public static void setUserId(Context context, String userId){
        getSharedPreferences(context).edit().putString(Constants.PREF_DEFAULT_USER, userId).apply();
    }

    /**
     * Returns default user id
     */
    public static String getUserId(Context context){
        return getSharedPreferences(context).getString(Constants.PREF_DEFAULT_USER, null);
    }

    /**
     * Sets current user info. Posts {@link UserChangedEvent} with this userId if it is not null.
     * @param info user info JSON notation string
     */
    public static void setCurrentUser(Context context, String userId, String info){
        // The event is posted before the info is stored, so a handler that runs during the post
        // and calls getUserInfo gets the previous value. The info is stored even when userId is
        // null.
        if(userId != null) {
            BusProvider.getEventBus().post(new UserChangedEvent(userId));
        }

        getSharedPreferences(context).edit().putString(Constants.PREF_USER_INFO, info).apply();
    }

    /**
     * Returns current user info
     */
    public static String getUserInfo(Context context){
        return getSharedPreferences(context).getString(Constants.PREF_USER_INFO, null);
    }


    /**
     * Sets GCM id
     */
    public static void setGcmId(Context context, String gcmId){
        getSharedPreferences(context).edit().putString(Constants.PREF_GCM_ID, gcmId).apply();
    }

    /**
     * Returns GCM Id
     */
    public static String getGcmId(Context context){
        return getSharedPreferences(context).getString(Constants.PREF_GCM_ID, null);
    }

    /**
     *  Sets google maps key
     */
    public static void setGoogleServerKey(Context context, String gKey){
        getSharedPreferences(context).edit().putString(Constants.PREF_GOOGLE_MAPS_KEY, gKey).apply();
    }

    /**
     *  Returns google maps key
     */
    public static String getGoogleServerKey(Context context){
        return getSharedPreferences(context).getString(Constants.PREF_GOOGLE_MAPS_KEY, null);
    }

    /**
     * Sets sender id
     */
    public static void setGcmSenderId(Context context, String gcmSenderId){
        getSharedPreferences(context).edit().putString(Constants.PREF_GCM_SENDER_ID, gcmSenderId).apply();
    }

    /**
     * Return sender id
     */
    public static String getGcmSenderId(Context context){
        return getSharedPreferences(context).getString(Constants.PREF_GCM_SENDER_ID, null);
    }

    /**
     * Sets connection status
     * @param status true if PepperKit is connected, false if PepperKit is disconnected
     */
    public static void setIsConnected(Context context, boolean status){
        getSharedPreferences(context).edit().putBoolean(Constants.PREF_INITIALIZED, status).apply();
    }


    /**
     * Returns current PepperKit connection state
     * @return true if connected, false if disconnected
     */
    public static boolean isConnected(Context context){
        return getSharedPreferences(context).getBoolean(Constants.PREF_INITIALIZED, false);
    }


    /**
     * Sets active conversation
     */
    public static void setActiveConversation(Context context, Conversation conversation){
        // Gson writes a null conversation as the text "null", which getActiveConversation reads
        // back as null.
        getSharedPreferences(context).edit().putString(Constants.PREF_ACTIVE_CONVERSATION,
                GsonProvider.getGson().toJson(conversation)).apply();
    }

    /**
     * Returns current active conversation
     * @return {@link com.solnevex.peppertalk.Conversation} or null if there is no active conversation
     */
    public static Conversation getActiveConversation(Context context){
        // Null when nothing has been stored.
        Conversation conversation;
        String conv = getSharedPreferences(context).getString(Constants.PREF_ACTIVE_CONVERSATION, null);
        if(conv != null){
            conversation = GsonProvider.getGson().fromJson(conv, Conversation.class);
        }
        else{
            conversation = null;
        }
        return conversation;
    }

    /**
     * Returns participant with decoded id
     * @return {@link Participant}
     */
    public static Participant getDecodedParticipant(Participant participant) {
        // Builds a new User or Group with decoded ids; any other participant type gives null.
        Participant p = null;
        if(participant instanceof User) {
            User user = (User) participant;
            p = new User();
            p.setId(Utils.getParticipantIdDecoded(user.getId()));
            p.setName(user.getName());
            p.setImageUrl(user.getImageUrl());
            // The literal "undefined" image URL is treated as no image.
            if(p.getImageUrl() != null && p.getImageUrl().equals("undefined")) {
                p.setImageUrl(null);
            }
        }
        else if(participant instanceof Group) {
            Group group = (Group) participant;
            p = new Group();
            p.setId(Utils.getParticipantIdDecoded(group.getId()));
            p.setName(group.getName());
            p.setImageUrl(group.getImageUrl());
            ((Group) p).setOpen(group.isOpen());
            ((Group) p).setPublic(group.isPublic());
            p.setMembers(group.getMembers());
            ((Group) p).setType(group.getType());
            p.setOwner(group.getOwner());
            if(p.getImageUrl() != null && p.getImageUrl().equals("undefined"))
                p.setImageUrl(null);

            // Each member id is replaced in place by its decoded form, keeping list order.
            List<String> members = p.getMembers();
            for (int i = 0; i < members.size(); i++) {
                String m = Utils.getParticipantIdDecoded(members.get(i));
                p.getMembers().set(i, m);
            }

            p.setOwner(Utils.getParticipantIdDecoded(group.getOwner()));
        }


        return p;
    }
}
