/*
 * Gathers static helpers that keep no state of their own: participant id handling, session values
 * kept through PepperUtils, and theme and keyboard helpers for views. The session getters and
 * setters only forward to PepperUtils, so their storage rules live there. The one Settings object
 * is created once and shared by every caller of getSettings.
 */
package com.solnevex.peppertalk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.Settings;

/**
 * Public helpers of the library: participant ids, the stored session values and small view helpers.
 * Ids travel as they are given: the encoded form of a user or group id is the id itself, and group
 * ids are told apart by their "grp:" prefix.
 */
public class Utils {
    private static final String GROUP_PREFIX = "grp:";
    private static final Settings sSettings = new SettingsImpl();

    public static String encode(String id) {
        return id;
    }

    public static String decode(String id) {
        return id;
    }

    /**
     * Routes through encode and decode, so a change to those reaches every caller of the
     * participant forms.
     */
    public static String getParticipantIdEncoded(String id) {
        return encode(id);
    }

    public static String getParticipantIdDecoded(String id) {
        return decode(id);
    }

    /**
     * Case-sensitive and null-tolerant: grp:42 is a group id, while GRP:42 and null are not.
     */
    public static boolean isGroupId(String id) {
        return id != null && id.startsWith(GROUP_PREFIX);
    }

    public static Participant getParticipantDecoded(Participant participant) {
        return PepperUtils.getDecodedParticipant(participant);
    }

    /**
     * The name, or the decoded id when the participant has no name.
     */
    public static String getParticipantName(Participant participant) {
        // TextUtils.isEmpty treats a null and an empty name alike, so a participant named "" with
        // id u1 shows as u1; the participant itself must not be null.
        return TextUtils.isEmpty(participant.getName())
                ? getParticipantIdDecoded(participant.getId()) : participant.getName();
    }

    public static String getUser(Context context) {
        return PepperUtils.getUserInfo(context);
    }

    public static void setUser(Context context, String userId, String json) {
        PepperUtils.setCurrentUser(context, userId, json);
    }

    public static void setActiveConversation(Context context, Conversation conversation) {
        PepperUtils.setActiveConversation(context, conversation);
    }

    public static Settings getSettings() {
        return sSettings;
    }

    public static boolean isConnected(Context context) {
        return PepperUtils.isConnected(context);
    }

    public static void setIsConnected(Context context, boolean connected) {
        PepperUtils.setIsConnected(context, connected);
    }

    public static boolean isApplicationBackground(Context context) {
        return PepperUtils.getApplicationBackground(context);
    }

    public static void setApplicationStatus(Context context, boolean background) {
        PepperUtils.setApplicationBackground(context, background);
    }

    public static void setGcmId(Context context, String gcmId) {
        PepperUtils.setGcmId(context, gcmId);
    }

    public static String getGcmId(Context context) {
        return PepperUtils.getGcmId(context);
    }

    public static void setGoogleServerKey(Context context, String key) {
        PepperUtils.setGoogleServerKey(context, key);
    }

    /**
     * True when white text reads better than black on the colour.
     */
    public static boolean isColorDark(int color) {
        // Weighted luminance from 0 to 1, with alpha ignored. Pure red gives 0.299, so it is dark;
        // grey 128 gives 128/255 = 0.502, not dark, while grey 127 gives 0.498, dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static int getThemePrimaryColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        // Black when the theme defines no colorPrimary; the array is recycled after the read
        // because TypedArray instances are pooled.
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }

    public static void setImeVisibility(View view, boolean visible) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view has already returned; showing targets the view itself, while hiding acts on
        // the window the view is attached to through its token.
        if (visible) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
