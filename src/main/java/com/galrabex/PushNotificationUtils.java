package com.galrabex;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this device's GCM registration token and sends it to the backend for the campus user. The
 * token is stored once the backend has it, so later calls do nothing.
 */
public class PushNotificationUtils {
    /**
     * GCM project number the pushes come from.
     */
    public static final String SENDER_ID = "000000000000";

    public static void registerForPushNotification(Context context) {
        final Context app = context.getApplicationContext();
        final String userId = LocalStoreUtil.getCampus(app).getUser_id();
        // Before the campus sign-in there is no user to register the token for.
        if (TextUtils.isEmpty(userId) || !TextUtils.isEmpty(LocalStoreUtil.getRegistrationId(app))) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(app).register(SENDER_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final String registrationId) {
                if (TextUtils.isEmpty(registrationId)) {
                    return;
                }
                // The reply is parsed as the backend's JSON (a PublishMessageResponse), so it is taken as a plain object.
                new BakarService().registerForPushNotification(userId, registrationId, new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof PublishMessageResponse
                                && !com.galrabex.api.dto.Status.fail.equals(((PublishMessageResponse) response).getStatus())) {
                            LocalStoreUtil.saveRegistrationId(registrationId, app);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
            }
        }.execute();
    }
}
