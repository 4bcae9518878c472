/*
 * Obtains and caches the tokens a client needs to talk to the messaging server, and reports
 * connection state to an event bus and to two listeners. connect() first runs validate(), then
 * getUserAccessToken(). That method reuses a stored user token, or gets a new one either from an
 * SSO token generator or by a password grant. The password path first builds a password from a
 * client-credentials token via getUserPassword() and getAccessToken(). A 401 from the token
 * endpoint falls through to createNewUser(). Credentials are read into fields by setup(), while
 * tokens live in DataUtils storage and are read afresh on each call.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ConnectionStateEvent;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.util.Logger;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.StringBody;

import java.util.Calendar;

import org.apache.http.client.HttpResponseException;

class TalkConnect {

    private final String TAG = "TalkConnect.class";

    /**
     * One Gson instance serves every parse and serialization of tokens and of mUser in this class.
     */
    private final Gson mGson = GsonProvider.getGson();

    Context mContext;

    /**
     * Holds the user ID from setup() and, on the password path, the generated password;
     * createNewUser() sends this object as its JSON request body.
     */
    PepperModel.User mUser;
    String mClientSecret;
    String mClientId;
    String mUserId;
    /**
     * Public listener; the send methods post its callbacks through mHandler rather than calling it
     * directly.
     */
    private PepperTalk.ConnectionListener mConnectionListener;

    private boolean isConnecting;

    /**
     * Bound to the main looper, so the public-listener callbacks posted by the send methods run on
     * the UI thread.
     */
    Handler mHandler;

    /**
     * Unlike mConnectionListener, this listener is called directly on whichever thread delivers
     * the result, and it hears of success from connect() as well as failure.
     */
    private PepperTalk.ConnectionListener mInternalListener;

    public TalkConnect(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        // Credentials are read from storage once here; later changes in storage are not seen until
        // setup() runs again.
        setup();
    }

    /**
     * Caches client ID, secret and user ID from storage and builds a fresh mUser holding only that
     * user ID, which drops any password set by an earlier connect.
     */
    public void setup() {
        mClientId = DataUtils.getClientId(mContext);
        mClientSecret = DataUtils.getClientSecret(mContext);
        mUserId = DataUtils.getUserId(mContext);
        mUser = new PepperModel.User();
        mUser.setUserId(mUserId);
    }

    /**
     * Clears the stored client token, user token and user ID, but the cached fields keep their
     * values until setup() runs again.
     */
    public void reset() {
        DataUtils.setAccessToken(mContext, null);
        DataUtils.setUserAccessToken(mContext, null);
        DataUtils.setUserId(mContext, null);
    }

    /**
     * Checks that enough credentials exist to connect; on failure it reports to the bus, the
     * public listener and the internal listener before returning false.
     */
    public boolean validate() {
        Throwable t = null;

        // When a generator is set, a missing client ID is the only failure this method detects.
        if (mClientId == null) {
            t = new NullPointerException("Client ID cannot be null.");
        }

        PepperTalk.SSOTokenGenerator generator = PepperTalk.getInstance(mContext).getSSOTokenGenerator();

        // Without a generator the password path needs the secret and the user ID; a missing secret
        // is checked first and masks a missing user ID.
        if (generator == null) {
            if (mClientSecret == null) {
                t = new NullPointerException("Client Secret cannot be null.");

            } else if (mUserId == null) {
                t = new NullPointerException("User ID cannot be null.");
            }
        }
        // When no generator is set, any failure found above is replaced by this one message, so a
        // null client ID with a valid secret and user ID still reports the generator-or-secret
        // error.
        if (t != null && generator == null) {
            t = new NullPointerException("Token Generator or Client Secret is not set.");
        }
        if (t != null) {
            isConnecting = false;
            sendDisconnected(t);
            if (mInternalListener != null) {
                mInternalListener.onConnecting(PepperTalk.STATUS_CONNECTION_FAILED);
                mInternalListener.onConnectionFailed(new PepperTalkError(t));
            }
        }

        return t == null;
    }

    public void setConnectionListener(PepperTalk.ConnectionListener listener) {
        this.mConnectionListener = listener;
    }

    public void setInternalListener(PepperTalk.ConnectionListener listener) {
        this.mInternalListener = listener;
    }

    /**
     * Example: client ID "abc" and secret "xyz" give the Base64 of "abc:xyz" on one line; a null
     * part appears in the text as "null" through string concatenation.
     */
    public String getConcatIdAndSecret() {
        String secret = mClientId + ":" + mClientSecret;
        return Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns the stored user token string only when it was issued to the current user ID; "" +
     * mUserId turns a null ID into "null", so equals is never called on null. Any exception while
     * reading yields null.
     */
    public String getUserAccessToken() {
        String accessToken = null;
        PepperModel.UserAccessToken token = DataUtils.getUserAccessToken(mContext);
        try {
            if (token != null && ("" + mUserId).equals(token.getResourceOwner())) {
                accessToken = token.getAccessToken();
            }
        } catch (Exception e) {
        }

        return accessToken;
    }


    /**
     * Supplies the client-credentials token, reusing the stored one until it expires; otherwise it
     * fetches one with Basic auth built from getConcatIdAndSecret(). The new token is stamped with
     * the current time and stored before onSuccess runs, so later calls find it in storage.
     */
    private void getAccessToken(final ResponseCallback<PepperModel.AccessToken> callback) {
        PepperModel.AccessToken accessToken = DataUtils.getAccessToken(mContext);

        if (accessToken == null || accessToken.isExpired()) {
            // onStart fires only when a request is needed, never on the cached path.
            callback.onStart("Access token expired. Getting new access token.. ");
            AsyncHttpRequest request = new AsyncHttpGet(TalkConstants.BASE + "/get_access_token?grant_type=client_credentials");
            request.addHeader("Authorization", "Basic " + getConcatIdAndSecret());
            request.addHeader("x-client", IOUtils.getXClient(mContext));

            AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String s) {
                    if (e != null) {
                        callback.onFail(e);
                    } else {
                        if (s == null) {
                            callback.onFail(new NullPointerException("Result is null"));
                        } else {
                            try {
                                PepperModel.AccessToken accessToken = mGson.fromJson(s, PepperModel.AccessToken.class);

                                if (accessToken == null) {
                                    callback.onFail(new NullPointerException("Cant get access token"));
                                } else {
                                    accessToken.startTime = Calendar.getInstance().getTimeInMillis();
                                    DataUtils.setAccessToken(mContext, mGson.toJson(accessToken, PepperModel.AccessToken.class));
                                    callback.onSuccess(accessToken);
                                }
                            } catch (Exception ex) {
                                callback.onFail(ex);
                            }
                        }
                    }
                }
            });
        } else {
            callback.onSuccess(accessToken);
        }
    }

    /**
     * Builds the password as the Base64 of "userId:appId". The app ID is cached in storage and
     * reused only while a valid client token is also stored; otherwise a client token is fetched
     * and the app ID is taken from it again.
     */
    void getUserPassword(final ResponseCallback<String> callback) {
        String appId = DataUtils.getApplicationId(mContext);
        PepperModel.AccessToken accessToken = DataUtils.getAccessToken(mContext);
        if (appId != null && accessToken != null && !accessToken.isExpired()) {
            String userPassword = Base64.encodeToString((mUserId + ":" + appId).getBytes(), Base64.NO_WRAP);
            callback.onSuccess(userPassword);
        } else {
            callback.onStart("Generating new password ...");
            getAccessToken(new ResponseCallback<PepperModel.AccessToken>() {
                @Override
                public void onSuccess(PepperModel.AccessToken accessToken) {
                    // Example: if the token decodes to "app1:rest", array[0] is "app1" and user ID
                    // "u42" gives the Base64 of "u42:app1"; with no colon the whole decoded text
                    // becomes the app ID.
                    String[] array = new String(Base64.decode(accessToken.accessToken, Base64.NO_WRAP)).split(":");
                    String userPassword = Base64.encodeToString((mUserId + ":" + array[0]).getBytes(), Base64.NO_WRAP);
                    // Storing the app ID lets the next call skip the network while the client
                    // token stays valid.
                    DataUtils.setApplicationId(mContext, array[0]);
                    callback.onSuccess(userPassword);
                }

                @Override
                public void onFail(Throwable t) {
                    callback.onFail(t);
                }
            });
        }
    }

    /**
     * Gets and validate user access token. If access token expired, it will request
     * access token once.
     *
     * @param callback Response callback
     */
    private void getUserAccessToken(final ResponseCallback<PepperModel.UserAccessToken> callback) {
        PepperModel.UserAccessToken userAccessToken = DataUtils.getUserAccessToken(mContext);

        // A stored token is reused only if it is present, not expired and issued to the current
        // user ID, which is the same test isConnected() applies.
        if (userAccessToken == null || userAccessToken.isExpired() || !("" + mUserId).equals(userAccessToken.getResourceOwner())) {
            callback.onStart("User Access token expired. Getting new one ..");
            final PepperTalk.SSOTokenGenerator generator = PepperTalk.getInstance(mContext).getSSOTokenGenerator();

            // With an SSO generator, the generator's string is posted unchanged as the request
            // body; otherwise a password-grant JSON object is built and sent.
            if (generator != null) {
                generator.getSSOToken(new PepperTalk.SSOTokenGenerator.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        Uri uri = Uri.parse(TalkConstants.BASE + "/get_access_token");
                        AsyncHttpRequest request = new AsyncHttpPost(uri);
                        request.addHeader("Content-Type", "application/json");
                        request.addHeader("x-client", IOUtils.getXClient(mContext));

                        StringBody body = new StringBody(data);

                        request.setBody(body);

                        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
                            @Override
                            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                                if (e != null) {
                                    e.printStackTrace();
                                    callback.onFail(e);
                                } else {
                                    // A 200 stores the new token; a 401 tries to register the user
                                    // through createNewUser(), which reports to the same callback;
                                    // any other status fails with its code and message.
                                    switch (source.code()) {
                                        case 200:
                                            if (result == null) {
                                                callback.onFail(new NullPointerException("Result is null"));
                                            } else {
                                                try {
                                                    PepperModel.UserAccessToken accessToken = mGson.fromJson(result, PepperModel.UserAccessToken.class);
                                                    // If the JSON parses to null, this line throws and
                                                    // the catch reports it as a failure.
                                                    accessToken.startTime = Calendar.getInstance().getTimeInMillis();
                                                    DataUtils.setUserAccessToken(mContext, mGson.toJson(accessToken, PepperModel.UserAccessToken.class));
                                                    callback.onSuccess(accessToken);
                                                } catch (Exception ex) {
                                                    callback.onFail(ex);
                                                }
                                            }
                                            break;
                                        case 401:
                                            createNewUser(callback);
                                            break;
                                        default:
                                            callback.onFail(new HttpResponseException(source.code(), source.message()));
                                            break;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        // A generator that cannot supply a token ends the attempt as a failure
                        // before any request is made.
                        callback.onFail(new NullPointerException("SSO token not available"));
                    }
                });

            } else {
                // On success getUserPassword() has left a valid client token in storage, which
                // createNewUser() needs if this grant returns 401.
                getUserPassword(new ResponseCallback<String>() {
                    @Override
                    public void onFail(Throwable t) {
                        callback.onFail(t);
                    }

                    @Override
                    public void onSuccess(String userPwd) {
                        // Set before the request so that, on a 401, createNewUser() sends this
                        // password inside mUser.
                        mUser.setPassword(userPwd);
                        Uri uri = Uri.parse(TalkConstants.BASE + "/get_access_token");
                        AsyncHttpRequest request = new AsyncHttpPost(uri);
                        request.addHeader("Content-Type", "application/json");
                        request.addHeader("x-client", IOUtils.getXClient(mContext));

                        JsonObject object = new JsonObject();
                        object.addProperty("grant_type", "password");
                        object.addProperty("client_id", mClientId);
                        object.addProperty("client_secret", mClientSecret);
                        object.addProperty("username", mUserId);
                        object.addProperty("password", userPwd);

                        String data = mGson.toJson(object);

                        StringBody body = new StringBody(data);

                        request.setBody(body);

                        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
                            @Override
                            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                                if (e != null) {
                                    e.printStackTrace();
                                    callback.onFail(e);
                                } else {
                                    switch (source.code()) {
                                        case 200:
                                            if (result == null) {
                                                callback.onFail(new NullPointerException("Result is null"));
                                            } else {
                                                try {
                                                    PepperModel.UserAccessToken accessToken = mGson.fromJson(result, PepperModel.UserAccessToken.class);
                                                    accessToken.startTime = Calendar.getInstance().getTimeInMillis();
                                                    DataUtils.setUserAccessToken(mContext, mGson.toJson(accessToken, PepperModel.UserAccessToken.class));
                                                    callback.onSuccess(accessToken);
                                                } catch (Exception ex) {
                                                    callback.onFail(ex);
                                                }
                                            }
                                            break;
                                        case 401:
                                            createNewUser(callback);
                                            break;
                                        default:
                                            callback.onFail(new HttpResponseException(source.code(), source.message()));
                                            break;
                                    }
                                }
                            }
                        });
                    }
                });
            }

        } else {
            callback.onSuccess(userAccessToken);
        }
    }

    /**
     * True only when the stored user token is unexpired and belongs to the current user ID; no
     * network call is made.
     */
    public boolean isConnected() {
        PepperModel.UserAccessToken userAccessToken = DataUtils.getUserAccessToken(mContext);
        return !(userAccessToken == null || userAccessToken.isExpired()) && ("" + mUserId).equals(userAccessToken.getResourceOwner());
    }

    /**
     * Starts only if validate() passes; validate() has already reported any failure, so nothing
     * more happens otherwise.
     */
    public void connect() {
        if (validate()) {
            isConnecting = true;
            getUserAccessToken(new ResponseCallback<PepperModel.UserAccessToken>() {
                @Override
                public void onStart(String message) {
                    super.onStart(message);
                    isConnecting = true;
                    sendConnecting();
                    if (mInternalListener != null) {
                        mInternalListener.onConnecting(PepperTalk.STATUS_CONNECTING);
                    }
                }

                @Override
                public void onSuccess(PepperModel.UserAccessToken object) {
                    super.onSuccess(object);
                    isConnecting = false;
                    if (mInternalListener != null) {
                        mInternalListener.onConnecting(PepperTalk.STATUS_CONNECTED);
                        mInternalListener.onConnected();
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    isConnecting = false;
                    sendDisconnected(t);
                    if (mInternalListener != null) {
                        mInternalListener.onConnecting(PepperTalk.STATUS_CONNECTION_FAILED);
                        mInternalListener.onConnectionFailed(new PepperTalkError(t));
                    }
                }
            });
        }
    }

    /**
     * Registers the current user by a PUT to /add_user, authorized with the stored client token
     * and carrying mUser as JSON; a 200 reply is parsed and stored as the user token, as after a
     * login.
     */
    private void createNewUser(final ResponseCallback<PepperModel.UserAccessToken> callback) {
        Uri uri = Uri.parse(TalkConstants.BASE + "/add_user");

        PepperModel.AccessToken accessToken = DataUtils.getAccessToken(mContext);

        // Without a stored client token no request is sent and the callback fails at once.
        if (accessToken != null) {
            AsyncHttpRequest request = new AsyncHttpRequest(uri, "PUT");

            request.addHeader("Authorization", "Bearer " + accessToken.accessToken);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("x-client", IOUtils.getXClient(mContext));

            StringBody body = new StringBody(mGson.toJson(mUser));

            request.setBody(body);

            AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                    if (e != null) {
                        e.printStackTrace();
                        callback.onFail(e);
                    } else {
                        switch (source.code()) {
                            case 200:
                                if (result == null) {
                                    callback.onFail(new NullPointerException("Result is null"));
                                } else {
                                    try {
                                        PepperModel.UserAccessToken accessToken = mGson.fromJson(result, PepperModel.UserAccessToken.class);
                                        accessToken.startTime = Calendar.getInstance().getTimeInMillis();
                                        DataUtils.setUserAccessToken(mContext, mGson.toJson(accessToken, PepperModel.UserAccessToken.class));
                                        callback.onSuccess(accessToken);
                                    } catch (Exception ex) {
                                        callback.onFail(ex);
                                    }
                                }
                                break;
                            // Both 400 and 401 are reported as a 401 "Login Failed" error.
                            case 400:
                            case 401:
                                callback.onFail(new HttpResponseException(401, "Login Failed"));
                                break;
                            default:
                                callback.onFail(new HttpResponseException(source.code(), source.message()));
                                break;
                        }
                    }
                }
            });
        } else {
            callback.onFail(new NullPointerException("Cant get access token"));
        }
    }

    /**
     * Posts to the bus only when a subscriber exists; the public listener is told only while the
     * app is in the foreground, a check that the connected and failed events do not make.
     */
    public void sendConnecting() {
        if (BusProvider.getEventBus().hasSubscriberForEvent(ConnectionStateEvent.class)) {
            BusProvider.getEventBus().post(new ConnectionStateEvent(PepperTalk.STATUS_CONNECTING));
        }
        if (mConnectionListener != null && !Utils.isApplicationBackground(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnecting(PepperTalk.STATUS_CONNECTING);
                }
            });
        }
    }

    /**
     * Tells the bus and the public listener of a connection, sending STATUS_CONNECTED before
     * onConnected.
     */
    public void sendConnected() {
        if (BusProvider.getEventBus().hasSubscriberForEvent(ConnectionStateEvent.class)) {
            BusProvider.getEventBus().post(new ConnectionStateEvent(PepperTalk.STATUS_CONNECTED));
        }
        if (mConnectionListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnecting(PepperTalk.STATUS_CONNECTED);
                    mConnectionListener.onConnected();
                }
            });
        }
    }

    public void sendDisconnected(final Throwable throwable) {
        if (BusProvider.getEventBus().hasSubscriberForEvent(ConnectionStateEvent.class)) {
            BusProvider.getEventBus().post(new ConnectionStateEvent(PepperTalk.STATUS_CONNECTION_FAILED));
        }
        if (mConnectionListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnecting(PepperTalk.STATUS_CONNECTION_FAILED);
                    // A null throwable still delivers the failed status but skips
                    // onConnectionFailed.
                    if (throwable != null) {
                        mConnectionListener.onConnectionFailed(new PepperTalkError(throwable));
                    }
                }
            });
        }
    }

    /**
     * Base callback whose defaults log start and failure; overrides in connect() call super to
     * keep that logging. onFail reads t.getMessage(), so it needs a non-null throwable.
     */
    class ResponseCallback<T> {
        public void onStart(String message) {
            Logger.D("peppertalk", message);
        }

        public void onSuccess(T object) {

        }

        public void onFail(Throwable t) {
            Logger.E("PepperTalk.class", t.getMessage(), t);
        }
    }

}
