package com.solnevex.peppertalk;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.ui.Const;
import com.solnevex.peppertalk.util.Utils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Entry point of the library. One instance is kept per process, and all state lives on it.
 * Builders and UIPreferences write into that instance.
 */
public class PepperTalk implements IConversations, IParticipants {
    
    /**
     * Credentials for the client id and secret login. Nothing reaches the instance until connect()
     * is called.
     */
    public static class Builder {
        Context context;
        String clientId;
        String clientSecret;
        ConnectionListener connectionListener;
        boolean debug = false;
        String googleServerKey;
        String userId;

        private Builder(Context context, String clientId, String clientSecret, String userId) {
            this.context = context;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.userId = userId;
        }

        public Builder connectionListener(ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
            return this;
        }

        public Builder loggingEnabled(boolean enabled) {
            this.debug = enabled;
            return this;
        }

        /**
         * Sets Google Server Key for GCM Push Notifications
         *
         * @param googleServerKey
         */
        @Deprecated
        public Builder googleServerKey(String googleServerKey) {
            this.googleServerKey = googleServerKey;
            return this;
        }

        /**
         * Empty strings are rejected just like null, and both throw NullPointerException. Builders
         * only come from init() on an existing instance, so singleton is already set here.
         */
        public void connect() {
            if (this.clientId == null || TextUtils.isEmpty(this.clientId)) {
                throw new NullPointerException("client id cannot be null");
            }
            if (this.clientSecret == null || TextUtils.isEmpty(this.clientSecret)) {
                throw new NullPointerException("client secret cannot be null");
            }
            if (this.userId == null || TextUtils.isEmpty(this.userId)) {
                throw new NullPointerException("Login User Id cannot be null");
            }
            singleton.enableLogging(this.debug);
            singleton.mClientId = this.clientId;
            singleton.mClientSecret = this.clientSecret;
            // setUser must run before connect(), so mUserId holds the encoded id that connect()
            // sends. If the user changed, setUser first disconnects the previous one.
            singleton.setUser(this.userId);
            if (this.connectionListener != null) {
                singleton.setConnectionListener(this.connectionListener);
            }
            singleton.connect();
        }
    }

    /**
     * Callback for various Connection States made to Pepper Talk Server.
     */
    public interface ConnectionListener {

        void onConnecting(int status);

        void onConnected();

        void onConnectionFailed(PepperTalkError ex);
    }


    public interface MessageListener {

        void onNewMessage(String from, String topicId, int unread);
    }

    public interface CustomDataListener {

        void onNewCustomMessage(Message message, JSONObject pluginData);
    }


    /**
     * Display options for chat notifications. Any field left unset stays null or 0.
     */
    public static class NotificationBuilder {
        Uri soundUri;
        @DrawableRes
        int notificationStatIcon;
        TaskStackBuilder taskStackBuilder;


        /**
         * Specify the sound to be played for notification for Chat / Group Messages
         *
         * @param soundUri
         */
        public NotificationBuilder soundUri(Uri soundUri) {
            this.soundUri = soundUri;
            return this;
        }

        /**
         * Specify Notification Stat icon to be displayed for chat_message in Status bar / notification bar
         *
         * @param notificationDrawableResId - drawable id of the notification status bar icon
         */
        public NotificationBuilder notificationStatIcon(@DrawableRes int notificationDrawableResId) {
            this.notificationStatIcon = notificationDrawableResId;
            return this;
        }

        /**
         * Specify the entry point of Application from Chat Notification
         *
         * @param taskStackBuilder - Activities to be build when opened from notification Click
         */
        public NotificationBuilder taskStackBuilder(TaskStackBuilder taskStackBuilder) {
            this.taskStackBuilder = taskStackBuilder;
            return this;
        }

    }

    /**
     * Credentials for SSO login. The token generator takes the place of a client secret.
     */
    public static class SSOBuilder {
        Context context;
        String clientId;
        SSOTokenGenerator ssoTokenGenerator;
        ConnectionListener connectionListener;
        boolean debug = false;
        String userId;

        private SSOBuilder(Context context, String clientId, String userId, SSOTokenGenerator ssoTokenGenerator) {
            this.context = context;
            this.clientId = clientId;
            this.userId = userId;
            this.ssoTokenGenerator = ssoTokenGenerator;
        }

        public SSOBuilder connectionListener(ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
            return this;
        }

        public SSOBuilder loggingEnabled(boolean enabled) {
            this.debug = enabled;
            return this;
        }

        public void connect() {
            if (this.clientId == null || TextUtils.isEmpty(this.clientId)) {
                throw new NullPointerException("client id cannot be null");
            }
            if (this.ssoTokenGenerator == null) {
                throw new NullPointerException("SSOToken generator cannot be null");
            }
            singleton.enableLogging(this.debug);
            singleton.mClientId = this.clientId;
            singleton.mSSOTokenGenerator = this.ssoTokenGenerator;
            // The secret is cleared so a value left over from an earlier secret login is not kept
            // with SSO credentials.
            singleton.mClientSecret = null;

            singleton.setUser(this.userId);
            if (this.connectionListener != null) {
                singleton.setConnectionListener(this.connectionListener);
            }
            singleton.connect();
        }
    }

    /**
     * Nothing is persisted until set() is called. Defaults are locations on, images on and the
     * library theme.
     */
    public static class UIPreferences {
        private Context context;
        private Settings settings;
        private boolean enableLocations = true;
        private boolean enableImages = true;
        @StyleRes
        private int theme = R.style.Theme_PepperTalk;

        private UIPreferences(Context context) {
            this.context = context;
            this.settings = Utils.getSettings();
        }

        /**
         * Enable Locations
         *
         * @param enable - false disables locations
         */
        public UIPreferences enableLocations(boolean enable) {
            this.enableLocations = enable;
            return this;
        }

        /**
         * Enable Images
         *
         * @param enable - false disables images
         */
        public UIPreferences enableImages(boolean enable) {
            this.enableImages = enable;
            return this;
        }


        /**
         * Specify PepperTalk theme
         *
         * @param theme - Style File resource id
         */
        public UIPreferences theme(@StyleRes int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * All three values are always written. A field that was not changed overwrites any earlier
         * stored value with its default.
         */
        public void set() {
            settings.setEnableLocations(context, enableLocations);
            settings.setEnableImages(context, enableImages);
            settings.setTheme(context, theme);
        }
    }

    /**
     * <p/>
     * Callback for retrieving SSO Token from the host application - When the Server is authenticates the user with an SSO Token.
     * <p/>
     */
    public interface SSOTokenGenerator {

        interface Callback {
            void onSuccess(String ssoToken);

            void onFail();
        }

        /**
         * <p/>
         * Get the SsoSessionId for the current user
         * <p/>
         * Call the callback.onSuccess() once the ssoToken is available
         * <p/>
         * Call the callback.onFail() if the ssoToken is not available
         * <p/>
         *
         * @param callback
         */
        void getSSOToken(Callback callback);
    }


    /**
     * Connection status: Server is connected
     */
    public static final int STATUS_CONNECTED = 2;

    /**
     * Connection status: Server is trying to connect
     */
    public static final int STATUS_CONNECTING = 1;

    /**
     * Connection status: connection failed
     */
    public static final int STATUS_CONNECTION_FAILED = 0;

    private static PepperTalk singleton;
    private static String TAG = "PepperTalk.class";
    private String mClientId;
    private String mClientSecret;
    private Context mContext;
    private boolean mDebugEnabled;
    private ConnectionListener mConnectionListener;

    private String mUserId;
    private String mUserName;
    private TalkRequest mTalkRequest;
    private NotificationRequest mNotificationRequest;
    private SSOTokenGenerator mSSOTokenGenerator;
    private NotificationBuilder mNotificationBuilder;

    /**
     * Initialize PepperTalk, do this before any method invocation.
     *
     * @param context
     */
    public static PepperTalk getInstance(Context context) {
        if (singleton == null) {
            synchronized (PepperTalk.class) {
                if (singleton == null) {
                    singleton = new PepperTalk(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }


    /**
     * Initialize PepperTalk where the SSO Session manages the User Session.
     * <p/>
     * <p/>
     * This will provide SsoTokenGenerator & UserId to validate the current SSO session in the server
     *
     * @param clientId          - clientId
     * @param userId            - logged in userId
     * @param ssoTokenGenerator - SSOTokenGenerator
     */
    public SSOBuilder init(String clientId, String userId, SSOTokenGenerator ssoTokenGenerator) {
        // The builder gets this instance's application context. Settings take effect only when
        // connect() is called on the builder.
        return new SSOBuilder(mContext, clientId, userId, ssoTokenGenerator);
    }

    /**
     * Initialize PepperTalk with a ClientId, ClientSecret & UserId when not using SSO Token
     *
     * @param clientId     - clientId
     * @param clientSecret - clientSecret
     * @param userId       - application user
     */
    public Builder init(String clientId, String clientSecret, String userId) {
        return new Builder(mContext, clientId, clientSecret, userId);
    }

    public SSOTokenGenerator getSSOTokenGenerator() {
        return mSSOTokenGenerator;
    }


    /**
     * With Builder Pattern
     */
    public UIPreferences getUIPreferences() {
        return new UIPreferences(this.mContext);
    }

    /**
     * Is the library ready to communicate with server.
     *
     * @return true if successfully initialized
     */
    public boolean isInitialized() {
        return mSSOTokenGenerator != null || getUserId() != null || getClientSecret() != null || getClientId() != null;
    }

    /**
     * Is already connected.
     */
    public boolean isConnected() {
        return Utils.isConnected(mContext);
    }

    /**
     * The login path depends only on whether a token generator is set. The SSO path sends no
     * client secret.
     */
    private void connect() {
        validate();
        if (mSSOTokenGenerator == null) {
            mTalkRequest.connect(mClientId, mClientSecret, mUserId, mConnectionListener);
        } else {
            mTalkRequest.connect(mClientId, mUserId, mConnectionListener);
        }
    }

    private void disconnect() {
        validate();
        if (mSSOTokenGenerator == null) {
            mTalkRequest.disconnect(mClientId, mClientSecret, mUserId, mConnectionListener);
        } else {
            mTalkRequest.disconnect(mClientId, mUserId, mConnectionListener);
        }
    }

    /**
     * Logout from PepperTalk, after Logging out Call {@link #isInitialized()} before any other PepperTalk Method Call
     */
    public void logout(final TalkCallback<Void> callback) {
        if (callback != null) {
            callback.setFlagForMainThread();
        }
        // With no network, the caller's onFail runs right away on the calling thread, and no
        // request is made.
        if (!IOUtils.isNetworkAvailable(mContext)) {
            if (callback != null) {
                callback.onFail(new PepperTalkError(new NetworkErrorException("Network not available")));
            }
            return;
        }
        // Wraps the caller's callback. Success routes through onPreSuccess, which honours the
        // caller's thread. Failure calls onFail directly.
        TalkCallback<Void> cb = new TalkCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                if (callback != null) {
                    callback.onPreSuccess(null);
                }
                // Only the in-memory credentials and the connected flag are reset here. The token
                // generator and the persisted user are left as they are.
                mClientId = null;
                mClientSecret = null;
                mUserId = null;
                Utils.setIsConnected(mContext, false);
            }

            @Override
            public void onFail(PepperTalkError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
        // The same uuid registers cb and tags the logout request, so the response can be matched
        // back to cb.
        String uuid = getUUID();
        cb.setFlagForMainThread();
        mTalkRequest.addTalkCallback(uuid, cb);
        mTalkRequest.logout(uuid, mClientId, mClientSecret, getUserId(), cb);
    }

    /**
     * Called only from getInstance, which already passes the application context.
     */
    private PepperTalk(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.mContext = context;
        this.mTalkRequest = new TalkRequest(this.mContext);
        this.mNotificationRequest = new NotificationRequest(this.mContext);
        // The service is started once, when the singleton is created.
        mTalkRequest.startService();
    }

    private void enableLogging(boolean enable) {
        this.mDebugEnabled = enable;
    }

    /**
     * Enable In App Notifications
     *
     * @param notificationBuilder
     */
    public void enabledInAppNotifications(NotificationBuilder notificationBuilder) {
        setNotificationBuilder(notificationBuilder);
    }

    /**
     * Disable In App Notifications
     */
    public void disableInAppNotifications() {
        this.mNotificationBuilder = null;
    }


    /**
     * In App Notifications Enabled / Disabled
     */
    public boolean isInAppNotificationsEnabled() {
        return mNotificationBuilder != null;
    }


    private void setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.mNotificationBuilder = notificationBuilder;
    }


    /**
     * Writes through the static singleton. The constructor is private, so this is the same object
     * as this.
     */
    private void setUserName(String userName) {
        PepperTalk.singleton.mUserName = userName;
    }

    public void setConnectionListener(ConnectionListener listener) {
        PepperTalk.singleton.mConnectionListener = listener;
    }

    public boolean isDebuggingEnabled() {
        return mDebugEnabled;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * The application User Id
     *
     * @return UserId
     */
    public String getUserId() {
        return getUserIdOrNull();
    }

    /**
     * Parses the persisted user on every call and returns null if none is stored. The id is stored
     * encoded and is decoded before it is returned.
     */
    public User getRegisteredUser() {
        String user = Utils.getUser(mContext);
        User userModel = user == null ? null : GsonProvider.getGson().fromJson(user, User.class);
        if (user != null) {
            userModel.setId(Utils.getParticipantIdDecoded(userModel.getId()));
        }
        return userModel;
    }

    /**
     * Reads preferences on every call. Ids are matched as exact strings, and the result is false
     * when no user is persisted.
     */
    public boolean isParticipantBlocked(String participantId) {
        User user = getRegisteredUser();
        if (user != null) {
            for (String pid : user.getBlockedParticipants()) {
                if (pid.equals(participantId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isParticipantMuted(String participantId) {
        User user = getRegisteredUser();
        if (user == null) {
            return false;
        }
        boolean muted = false;
        for (String pid : user.getMutedParticipants()) {
            if (pid.equals(participantId)) {
                muted = true;
            }
        }
        return muted;
    }

    public String getUserName() {
        return mUserName;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Every server-bound request calls this first. It throws unless at least one credential or
     * user id is available.
     */
    private void validate() {
        if (!isInitialized()) {
            Log.i(PepperTalk.TAG, "PepperTalk is not connected");
            throw new IllegalArgumentException("PepperTalk not initialized: try isInitialized()");
        }
    }

    /**
     * A uuid is returned even for a null callback, so the request is still tagged. The callback is
     * registered under that uuid so the response can find it.
     */
    private String addCallback(TalkCallback callback) {
        String uuid = getUUID();
        if (callback != null) {
            mTalkRequest.addTalkCallback(uuid, callback);
        }
        return uuid;
    }

    /**
     * The MessageRequest handles the normal user-topic messages.
     * @param participantId - participantId
     * @return MessageRequest
     */
    public MessageRequest chatWithParticipant(String participantId) {
        // Requests made through the returned object are not tied to a callback here.
        validate();
        return new MessageRequest(participantId, mContext);
    }

    /**
     * Sets Google Server Key to access App GCM Account
     */
    @Deprecated
    public void setGoogleServerKey(String key) {
        Utils.setGoogleServerKey(mContext, key);
    }


    /**
     * Creates a new Group
     * <p/>
     *
     * @param groupId       - unique groupId
     * @param name          - groupName
     * @param image         - groupImage url
     * @param members       - group Members
     * @param groupCallback - callback to Request made to Server
     */
    public void createGroup(String groupId, String name, String image, List<String> members,
            GroupCallback groupCallback) {
        // Each group builder registers groupCallback and tags the request with the current decoded
        // user id.
        group(groupId, groupCallback).name(name).image(image).members(members).create();
    }

    /**
     * Creates a new Public Group
     * <p/>
     *
     * @param groupId       - unique groupId
     * @param name          - groupName
     * @param image         - groupImage url
     * @param members       - group Members
     * @param groupCallback - callback to Request made to Server
     */
    public void createPublicGroup(String groupId, String name, String image, List<String> members,
            GroupCallback groupCallback) {
        group(groupId, groupCallback).name(name).image(image).members(members).isPublic(true).create();
    }


    /**
     * Creates a new Open Group
     * <p/>
     *
     * @param groupId       - unique groupId
     * @param name          - groupName
     * @param image         - groupImage url
     * @param members       - group Members
     * @param groupCallback - callback to Request made to Server
     */
    public void createOpenGroup(String groupId, String name, String image, List<String> members,
            GroupCallback groupCallback) {
        group(groupId, groupCallback).name(name).image(image).members(members).isOpen(true).create();
    }


    /**
     * Join an existing Open Group
     *
     * @param groupId       - unique groupId
     * @param members       - new members to be added to the group
     * @param groupCallback - callback to Request made to Server
     */
    public void joinGroup(String groupId, List<String> members, GroupCallback groupCallback) {
        group(groupId, groupCallback).members(members).join();
    }

    /**
     * Leave an Existing Group
     *
     * @param groupId       - unique groupId
     * @param members       - member to be deleted from the group
     * @param groupCallback - callback to Request made to Server
     */
    public void leaveGroup(String groupId, List<String> members, GroupCallback groupCallback) {
        group(groupId, groupCallback).members(members).leave();
    }

    /**
     * Deletes an existing  Group
     *
     * @param groupId       - unique groupId
     * @param groupCallback - callback to Request made to Server
     */
    public void deleteGroup(String groupId, GroupCallback groupCallback) {
        group(groupId, groupCallback).delete();
    }


    /**
     * Update an Existing  Group Name / Group Image
     *
     * @param groupId       - unique groupId
     * @param name          - groupName
     * @param image         - groupImage url
     * @param groupCallback - callback to Request made to Server
     */
    public void updateGroup(String groupId, String name, String image, GroupCallback groupCallback) {
        group(groupId, groupCallback).image(image).name(name).update();
    }

    /**
     * Update an Existing  User Name / User Image
     *
     * @param name         - name
     * @param image        - image url
     * @param userCallback - callback to Request made to Server
     */
    public void updateUser(String name, String image, UserCallback userCallback) {
        // Always targets the current user, whose id is read through getUserId and so is decoded.
        user(getUserId(), userCallback).name(name).image(image).update();
    }

    /**
     * Gets User with participantId
     * onSuccess will return User fetched from PepperTalk Service
     * onFail will return the error
     *
     * @param participantId - unique participant id
     */
    @Override
    public void getUser(@NonNull String participantId, UserCallback userCallback) {
        validate();
        // The callback is handed to the request itself rather than registered through addCallback.
        new ParticipantRequest(mContext).uuid(getUUID()).callback(userCallback).find(participantId);
    }

    /**
     * Gets Group with groupId
     * onSuccess will return Group fetched from PepperTalk Service
     * onFail will return the error
     *
     * @param groupId - unique group id
     */
    @Override
    public void getGroup(@NonNull String groupId, GroupCallback groupCallback) {
        validate();
        new ParticipantRequest(mContext).uuid(getUUID()).callback(groupCallback).find(groupId);
    }

    /**
     * Blocks participantId by userId
     *
     * @param participantId - participant who's blocked
     */
    @Override
    public void blockParticipant(@NonNull String participantId, UserCallback userCallback) {
        validate();
        // validate() runs first, so the uuid is registered only when the instance is initialized.
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).block(getUserId(), participantId);
    }

    /**
     * Blocks participants by userId
     *
     * @param participantIds - participants who are blocked
     */
    @Override
    public void blockParticipants(@NonNull String[] participantIds, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).block(getUserId(), participantIds);
    }

    /**
     * Mutes participantId by userId
     *
     * @param participantId - participant who's muted
     */
    @Override
    public void muteParticipant(@NonNull String participantId, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).mute(getUserId(), participantId);
    }

    /**
     * Mutes participants by userId
     *
     * @param participantIds - participants who are muted
     */
    @Override
    public void muteParticipants(@NonNull String[] participantIds, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).mute(getUserId(), participantIds);
    }


    /**
     * UnBlock blocked participantId by userId
     *
     * @param participantId - participant who's unblocked
     */
    @Override
    public void unblockParticipant(@NonNull String participantId, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).unblock(getUserId(), participantId);
    }

    /**
     * Unblock participants blocked by userId
     *
     * @param participantIds - participants who are unblocked
     */
    @Override
    public void unblockParticipants(@NonNull String[] participantIds, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).unblock(getUserId(), participantIds);
    }

    /**
     * UnMutes participantId by userId
     *
     * @param participantId - participant who's unmuted
     */
    @Override
    public void unMuteParticipant(@NonNull String participantId, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).unMute(getUserId(), participantId);
    }

    /**
     * UnMutes participants by userId
     *
     * @param participantIds - participants who are unmuted
     */
    @Override
    public void unMuteParticipants(@NonNull String[] participantIds, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        new ParticipantRequest(mContext).uuid(uuid).unMute(getUserId(), participantIds);
    }

    /**
     * Sends Custom JSON messages to the participantId
     * <p/>
     * topicId / topicTitle can be used to identify the conversation associated with the plugin data
     *
     * @param participantId - recipient
     * @param text          - custom message
     * @param topicId       - custom topic id
     * @param topicTitle    - custom topic title
     * @param jsonObject    - custom plugin data
     * @param jsonCallback  - callback
     */
    public void sendCustomData(@NonNull String participantId, String text, String topicId, String topicTitle, JSONObject jsonObject, JSONCallback jsonCallback) {
        custom(participantId, jsonCallback).text(text).plugin(jsonObject).topicId(topicId).topicTitle(topicTitle).send();
    }

    /**
     * Like group() and user(): validate, register the callback, then build the request tagged with
     * that uuid.
     */
    private CustomRequest custom(@NonNull String participantId, JSONCallback jsonCallback) {
        validate();
        String uuid = addCallback(jsonCallback);
        return new CustomRequest(mContext, getUserId(), participantId, uuid);
    }


    private GroupRequest group(@NonNull String groupId, GroupCallback groupCallback) {
        validate();
        String uuid = addCallback(groupCallback);
        return new GroupRequest(mContext, getUserId(), groupId, uuid);
    }

    private UserRequest user(@NonNull String participantId, UserCallback userCallback) {
        validate();
        String uuid = addCallback(userCallback);
        return new UserRequest(mContext, participantId, uuid);
    }

    /**
     * List of all Conversations
     *
     * @return
     */
    @Override
    public List<Conversation> getAllConversationsList() {
        return mTalkRequest.getAllConversations();
    }

    /**
     * Filter list of Conversations for topicId
     *
     * @param topicId
     * @return
     */
    @Override
    public List<Conversation> getConversationsByTopicId(@NonNull String topicId) {
        return mTalkRequest.getConversationsForTopicId(topicId);
    }

    /**
     * Filter list of Conversations for participantId
     *
     * @param participantId
     * @return
     */
    @Override
    public List<Conversation> getConversationsByParticipantId(@NonNull String participantId) {
        return mTalkRequest.getConversationsForParticipantId(participantId);
    }

    /**
     * Filter list of Conversations for participantId-topicId pair
     *
     * @param participantId
     * @param topicId
     * @return
     */
    @Override
    public Conversation getConversationByParticipantTopic(@NonNull String participantId, @NonNull String topicId) {
        return mTalkRequest.getConversationForParticipantTopic(participantId, topicId);
    }

    /**
     * List view of All Conversations
     */
    @Override
    public void showAllConversations() {
        // Each filter code goes with the setters used alongside it: 100 with none, 101 with
        // participantId, 102 with topicId, and 103 with both.
        new ConversationsRequest(mContext).filter(Const.ALL).show();
    }

    /**
     * List view of Conversations by topicId
     */
    @Override
    public void showConversationsByTopicId(@NonNull String topicId) {
        new ConversationsRequest(mContext).filter(Const.FILTER_TOPIC).topicId(topicId).show();
    }

    /**
     * List view of Conversations by participantId
     */
    @Override
    public void showConversationsByParticipantId(@NonNull String participantId) {
        new ConversationsRequest(mContext).filter(Const.FILTER_PARTICIPANT).participantId(participantId).show();
    }

    /**
     * List view of Conversations by participantIdTopic pair
     */
    @Override
    public void showConversationByParticipantTopic(@NonNull String participantId, @NonNull String topicId) {
        new ConversationsRequest(mContext).filter(Const.FILTER_PARTICIPANT_TOPIC).participantId(participantId).topicId(topicId).show();
    }

    /**
     * Gets the topic list for given participantId
     *
     * @param participantId
     * @return
     */
    public List<Topic> getTopicsByParticipantId(@NonNull String participantId) {
        return null;
    }

    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    public void registerGcm(String gcmRegistrationId) {
        // A null id throws. With no user id, the call returns without storing or sending anything.
        if (gcmRegistrationId == null) {
            throw new NullPointerException("GCM Registration ID not set");
        }
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        // The id is stored locally before it is sent. isGcmRegistered reads only this stored
        // value.
        Utils.setGcmId(mContext, gcmRegistrationId);
        // The user id is re-encoded into the same form that setUser stores in mUserId.
        mTalkRequest.registerGcm(Utils.encode(userId), gcmRegistrationId);
    }

    public boolean isGcmRegistered() {
        return Utils.getGcmId(mContext) != null;
    }

    public void registerMessageListener(MessageListener listener) {
        mTalkRequest.addMessageListener(listener);
    }

    public void registerCustomDataListener(CustomDataListener listener) {
        mTalkRequest.addCustomDataListener(listener);
    }


    /**
     * Returns the unread count for a given conversation topicId
     *
     * @param topicId
     */
    public int getTopicUnreadCount(String topicId) {
        return mTalkRequest.getUnreadForTopic(topicId);
    }

    /**
     * Returns the unread count for a given conversation participantId and topicId pair
     *
     * @param participantId
     * @param topicId
     */
    public int getParticipantUnreadCount(String participantId, String topicId) {
        return mTalkRequest.getUnReadForUserTopic(participantId, topicId);
    }

    /**
     * Stores the encoded id. Nothing happens when the same user is set again.
     */
    private void setUser(String user) {
        String userId = Utils.encode(user);
        // Prefixing "" keeps the receiver non-null, so a null userId is compared as the text
        // "null" and does not throw.
        if (!("" + userId).equals(mUserId)) {
            // The previous user is disconnected before mUserId is replaced. disconnect() runs
            // while mUserId still holds the old id.
            if (mUserId != null) {
                disconnect();
            }
            mUserId = userId;

            boolean setUserDetails = false;
            //  persist user to shared preference
            String jsonUser = Utils.getUser(mContext);
            Log.d(PepperTalk.TAG, "" + jsonUser);
            if (jsonUser != null) {
                User userModel = GsonProvider.getGson().fromJson(jsonUser, User.class);
                // Treats a missing id, or the literal text "null", as not registered. A stored
                // record of this user is left unchanged; one of another user is replaced.
                if ("null".equals(userModel.getId()) || userModel.getId() == null
                        || !userModel.getId().equals(mUserId)) {
                    //user is not registered for chat
                    setUserDetails = true;
                }
            } else {
                setUserDetails = true;
            }
            if (setUserDetails) {
                User userModel = new User();
                userModel.setId(mUserId);
                // The user record is persisted with the encoded id. getUserIdOrNull reads it back
                // after a restart.
                Utils.setUser(mContext, mUserId, GsonProvider.getGson().toJson(userModel));
            }
        }
    }

    /**
     * mUserId always holds the encoded form, so it is decoded on every return. When mUserId is
     * empty, the id is restored from preferences and cached.
     */
    private String getUserIdOrNull() {
        if (mUserId != null) {
            return Utils.decode(mUserId);
        }
        String jsonUser = Utils.getUser(mContext);
        if (jsonUser != null) {
            mUserId = GsonProvider.getGson().fromJson(jsonUser, User.class).getId();
            return Utils.decode(mUserId);//User id will stored as encoded value
        }
        return null;
    }

    public boolean isNotificationFromPepperTalk(Intent intent) {
        return mNotificationRequest.isPepperTalkNotification(intent);
    }

    /**
     * Handle Push Notification
     *
     * @param intent              - push notification Intent
     * @param notificationBuilder - Notification Builder telling PepperTalk how to display notifications
     */
    public boolean handleNotification(Intent intent, NotificationBuilder notificationBuilder) {
        // Returns false without a user id, so notifications are ignored before login.
        if (getUserId() != null) {
            return mNotificationRequest.handleNotification(intent, notificationBuilder);
        } else {
            return false;
        }
    }

    /**
     * Handle Push Notification
     *
     * @param intent - push notification Intent
     */
    public boolean handleNotification(Intent intent) {
        // Also returns false when in-app notifications are disabled, meaning no builder has been
        // set.
        if (getUserId() != null && mNotificationBuilder != null) {
            return mNotificationRequest.handleNotification(intent, mNotificationBuilder);
        } else {
            return false;
        }
    }

    /**
     * A new handler is made on every call. Since it is bound to the main looper, posted work runs
     * on the main thread.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
