// Stand-in for the Facebook SDK's LoginManager: login signs in the one local profile (com.facebook.LocalProfile) and reports to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalProfile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in on the main looper, as when the login screen returns. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginResult result;
                try {
                    String id = LocalProfile.load().getProperty("id");
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
                    AccessToken.setCurrentAccessToken(token);
                    result = new LoginResult(token);
                } catch (FacebookException e) {
                    if (callback != null) callback.onError(e);
                    return;
                }
                if (callback != null) callback.onSuccess(result);
            }
        });
    }
}
