/*
 * Gets this device's GCM token on a background thread using the app's sender id and hands it to
 * the chat library; isGcmRegistered reports the library's own registration flag.
 */
package com.galrabex.dating.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.galrabex.PushNotificationUtils;
import com.solnevex.peppertalk.PepperTalk;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this device's GCM token with the chat library, so chat messages arrive as pushes.
 */
public class ChatGcmUtil {

    public static boolean isGcmRegistered(Context context) {
        return PepperTalk.getInstance(context).isGcmRegistered();
    }

    public static void registerInBackground(Context context) {
        final Context app = context.getApplicationContext();
        // The token call blocks, so it runs off the main thread, and the application context keeps
        // no activity alive while it runs.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(app).register(PushNotificationUtils.SENDER_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // A failed registration yields null, which is dropped; calling
                // registerInBackground again retries.
                if (registrationId != null) {
                    PepperTalk.getInstance(app).registerGcm(registrationId);
                }
            }
        }.execute();
    }
}
