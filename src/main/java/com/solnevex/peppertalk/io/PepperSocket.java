/*
 * Keeps one WebSocket connection to the chat server per process, sends serialized payloads over it
 * and turns each incoming frame into local state updates and EventBus events. connect opens the
 * socket with bearer-token and device headers, and stores the result in a static field that
 * sending, closing and status checks all read. After repeated failures, new attempts are
 * throttled. Incoming strings go from PepperStringCallback to processMessage, which parses a
 * TalkPayload, picks a handler by message type and command, and answers most frames with an
 * acknowledgement posted as an outgoing event. Storing messages, users and groups is handed to
 * ServerDataHandler, which is registered on the bus at construction and unregistered by
 * onDisconnected.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;

import com.solnevex.peppertalk.Message;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.ParticipantEvent;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.events.TalkPluginEvent;
import com.solnevex.peppertalk.events.TypingEvent;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Logger;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.WebSocket;

import de.greenrobot.event.EventBus;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PepperSocket is the Singleton Socket Connection class
 * The Socket connection only needs to be made from PepperSocket therefore
 * reduces duplication
 */
class PepperSocket {

    /**
     * Lazily creates the single instance with double-checked locking; the inner null check stops
     * two threads that both saw null from each building an instance with its own registered data
     * handler.
     */
    public static PepperSocket getInstance(Context context) {
        if (singleton == null) {
            synchronized (PepperSocket.class) {
                if (singleton == null) {
                    // Only the application context is kept, so the long-lived instance does not
                    // hold on to a shorter-lived context such as an Activity.
                    singleton = new PepperSocket(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    private static PepperSocket singleton;
    /**
     * Static and shared by all code in the process; set by a successful connect callback, cleared
     * by disconnect or by a callback that yields no socket.
     */
    static WebSocket mWebSocket;
    private static final String TAG = "PepperSocket.class";
    private final Context mContext;
    /**
     * Milliseconds assigned to mTimeDelay after each failed connect; a socket that opens, or
     * closes without an exception, sets mTimeDelay back to 0.
     */
    private final int DEFAULT_TIME_DELAY = 15000;
    PepperStringCallback mPepperStringCallback;
    ServerDataHandler mServerDataHandler;
    private int mTimeDelay = 0;
    EventBus mEventBus;
    private final Timer mTimer = new Timer();
    private final Gson mGson = GsonProvider.getGson();
    /**
     * Counts consecutive failed connects and is reset to 0 when a socket opens or closes cleanly.
     */
    int attempts = 0;
    boolean isConnecting;
    private static final int MAX_ATTEMPTS = 5;
    /**
     * With MAX_ATTEMPTS: once five connects in a row have failed, further connect calls are
     * ignored until 90 000 ms have passed since the previous attempt.
     */
    private static final long REATTEMPT_DELAY = 90 * 1000; //1.5 minutes in milliseconds
    /**
     * Milliseconds of the most recent connect that got past the throttle check.
     */
    long lastAttempt = 0;

    /**
     * The data handler is registered on the EventBus here and stays registered until
     * onDisconnected is called.
     */
    private PepperSocket(Context context) {
        this.mContext = context;
        mPepperStringCallback = new PepperStringCallback();
        mServerDataHandler = new ServerDataHandler(context);
        mServerDataHandler.registerEventBus();
        mEventBus = BusProvider.getEventBus();
    }

    /**
     * Message sends specific constructed payload and sends to directed user or group
     * @param payload TalkPayload
     */
    public void message(TalkPayload payload) {
        // Uses the same Gson instance that parses incoming frames, so both directions share one
        // configuration.
        String json = mGson.toJson(payload);
        sendData(json);
    }


    /**
     * Acknowledge sends ack status for this current payload
     * @param jsonPayload String
     * @hide
     */
    private void acknowledge(String jsonPayload) {
        // The raw JSON is parsed again instead of reusing the caller's object, so changing type,
        // text and uuid here leaves the payload the handlers work on untouched.
        TalkPayload payload = mGson.fromJson(jsonPayload, TalkPayload.class);
        String refUuid = payload.getUuid();
        payload.setType(TalkConstants.MESSAGE_TYPE.ACKNOWLEDGE.getTypeString());
        payload.setText("ack");
        payload.setUuid(IOUtils.getUUID());
        payload.setTimestamp(IOUtils.getCurrentTimeInMillis());
        // Every other parsed field is kept; for an incoming frame with uuid "a1" the ack gets a
        // fresh uuid, the current time and refUuid "a1".
        payload.setRefUuid(refUuid);

        // The ack is posted on the bus as an outgoing message event rather than written to the
        // socket here.
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    public ServerDataHandler getDataHandler() {
        return mServerDataHandler;
    }

    /**
     * Undoes only the bus registration from the constructor; the socket stays as it is, so
     * disconnect is a separate call.
     */
    public void onDisconnected() {
        mServerDataHandler.unregisterEventBus();
    }

    public void connect(String accessToken) {
        connectSocket(accessToken);
    }

    /**
     * With no socket this just leaves the field null.
     */
    public void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close();
        }
        // Cleared after closing so sendData and isConnected see no socket at once.
        mWebSocket = null;
    }

    /**
     * Called to check connection state of socket
     *
     * @return true if opened and is not paused
     */
    public boolean isConnected() {
        // A socket that is open but paused counts as not connected.
        return mWebSocket != null && mWebSocket.isOpen() && !mWebSocket.isPaused();
    }

    /**
     * Helps with identifying whether the websocket is in process of connecting
     * @return true isConnecting
     */
    public boolean isConnecting() {
        return isConnecting;
    }


    /**
     * SendData sends payload to the initialised user or group
     * @param data payload
     * @hide
     */
    private void sendData(String data) {
        // Without a socket from a completed connect the data is dropped, as on a closed socket;
        // unsent messages stay in process and go again when the socket connects.
        WebSocket webSocket = mWebSocket;
        // The static field is read once into a local, so a disconnect on another thread that nulls
        // it between the check and the send cannot cause a null dereference.
        if (webSocket == null) {
            return;
        }
        // Locking on the socket keeps sends from different threads from running on it at the same
        // time.
        synchronized (webSocket) {
            webSocket.send(data);
        }
    }


    /**
     * ConnectSocket connect to socket
     * @param accessToken token of initialised user
     * @hide
     */
    private void connectSocket(String accessToken) {

        //Check if we have exceeded the MAX_ATTEMPTS
        if (attempts >= MAX_ATTEMPTS) {
            //Are we re attempting is less than our defined time period? If so return
            if ((IOUtils.getCurrentTimeInMillis() - lastAttempt) < REATTEMPT_DELAY) {
                // Example: after five failures with the last attempt at 1 000 000 ms, a call at 1
                // 050 000 ms returns here; one at 1 091 000 ms passes and becomes the new
                // lastAttempt. Below five failures every call proceeds.
                return;
            }
        }

        // Recorded before the request completes, so the 90 000 ms window counts from the start of
        // an attempt, not its failure.
        lastAttempt = IOUtils.getCurrentTimeInMillis();

        String url = TalkConstants.WEB_SOCKET_URL;

        // Set before the asynchronous request and cleared first in the callback, so it is true
        // only while a request is outstanding.
        isConnecting = true;
        AsyncHttpRequest talkRequest = new AsyncHttpGet(url);
        // The request carries the access token as a bearer token, plus device id and client values
        // taken from IOUtils.
        talkRequest.addHeader("Authorization", "Bearer " + accessToken);
        talkRequest.addHeader("x-device-id", IOUtils.getDeviceId(mContext));
        talkRequest.addHeader("x-client", IOUtils.getXClient(mContext));

        AsyncHttpClient.getDefaultInstance().websocket(talkRequest, "hashtalk", new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                isConnecting = false;
                // On an exception the earlier value of mWebSocket is left in place; the attempt
                // counts as a failure and listeners get a disconnected event.
                if (ex != null) {
                    attempts++;
                    mTimeDelay = DEFAULT_TIME_DELAY;
                    ex.printStackTrace();
                    mEventBus.post(new SocketConnectEvent(false));
                    return;
                } else if (webSocket == null) {
                    mWebSocket = null;
                    attempts++;
                    mTimeDelay = DEFAULT_TIME_DELAY;
                    mEventBus.post(new SocketConnectEvent(false));
                } else {
                    // The new socket replaces any earlier one in the static field, and its frames
                    // go to the shared PepperStringCallback.
                    mWebSocket = webSocket;
                    mWebSocket.setStringCallback(mPepperStringCallback);
                    // A close without an exception resets the failure count and delay, so the next
                    // connect is not throttled; a close with an exception is only logged and
                    // leaves the counters as they were.
                    mWebSocket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception ex) {
                            if (ex != null) {
                                ex.printStackTrace();
                            } else {
                                attempts = 0;
                                mTimeDelay = 0;
                            }
                        }
                    });
                    // Only a socket reported open resets the counters and is announced as
                    // connected; otherwise it stays stored but listeners are told the connection
                    // failed.
                    if (mWebSocket.isOpen()) {
                        attempts = 0;
                        mTimeDelay = 0;
                        mEventBus.post(new SocketConnectEvent(true));
                    } else {
                        mEventBus.post(new SocketConnectEvent(false));
                    }
                }
            }
        });
    }


    /**
     * PepperStringCallback is the callback for string payloads coming in from the peppertalk
     * server
     */
    private class PepperStringCallback implements WebSocket.StringCallback {

        /**
         * An exception from parsing or handling one frame is logged here and does not propagate
         * into the WebSocket library.
         */
        @Override
        public void onStringAvailable(String jsonPayload) {
            try {
                processMessage(jsonPayload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Processes an incoming payload and firstly sends an acknowledge message if the payload
     * is a proper message to be acknowledged.
     * @param jsonPayload payload to be processed
     */
    private void processMessage(String jsonPayload) {
        //First convert payload to TalkPayload class
        TalkPayload payload = mGson.fromJson(jsonPayload, TalkPayload.class);
        if (payload == null) {
            //Invalid message, get out of here!
            return;
        }

        // Types that MESSAGE_TYPE does not know map to null and are dropped without an
        // acknowledgement.
        TalkConstants.MESSAGE_TYPE messageType = TalkConstants.MESSAGE_TYPE.getMessageType(payload.getType());
        if (messageType == null) {
            return;
        }
        // System, status and response frames are acknowledged before handling, text and plugin
        // frames after; acknowledgement frames are never answered with an ack of their own.
        switch (messageType) {
            case SYSTEM:
                acknowledge(jsonPayload);
                //We handle the message here
                handleSystemCommand(payload);
                break;
            case STATUS:
                acknowledge(jsonPayload);
                handleStatusMessage(payload);
                break;
            case RESPONSE:
                acknowledge(jsonPayload);
                //handle the response
                handleResponseCommand(payload);
                break;
            // The ack goes out only after addIncomingMessage returns; if storing throws, the ack
            // is skipped and the exception is caught in onStringAvailable.
            case TEXT:
                //First save message then acknowledge completion
                addIncomingMessage(payload);
                acknowledge(jsonPayload);
                break;
            case PLUGIN:
                //Send plugin broadcast here!
                sendPluginCallback(payload);
                acknowledge(jsonPayload);
                break;
            // The ack carries a copy of the message it refers to; its type decides whether a sent
            // text is marked acknowledged, a status is handled again, or a plugin response is
            // posted. Other types or a missing copy lead only to the checks below.
            case ACKNOWLEDGE:
                TalkPayload messageAck = payload.getRefMessage();
                if (messageAck != null) {
                    if (messageAck.getType().equals("text")) {
                        markMessageAck(messageAck);
                    } else if (messageAck.getType().equals("status")) {
                        handleStatusMessage(messageAck);
                    } else if (messageAck.getType().equals("plugin")) {
                        sendPluginResponseCallback(messageAck);
                    }
                }

                // An ack for our own read receipt marks the message that receipt pointed at as
                // READ: a receipt with refUuid "m7" makes m7 read once acked. A MessageSentEvent
                // follows for every acknowledgement, its payload possibly null.
                if (isPayloadReadReceipt(payload.getRefMessage())) {
                    String refUuid = payload.getRefMessage().getRefUuid();
                    if (refUuid != null) {
                        markMessageRead(refUuid);
                    }
                }

                //Broadcast that message has been sent
                mEventBus.post(new MessageSentEvent(payload.getRefMessage(), true));

                break;
        }
    }

    /**
     * True only when the payload has a status object whose "command" string is "read_receipt"; a
     * null payload or status gives false.
     */
    private boolean isPayloadReadReceipt(TalkPayload payload) {
        // An acknowledgement may carry only the reference uuid and no referenced message.
        if (payload == null) {
            return false;
        }
        JsonObject jsonObject = payload.getStatus();
        if (jsonObject == null) {
            return false;
        }
        return jsonObject.has("command") && jsonObject.get("command").getAsString().equals("read_receipt");
    }

    /**
     * Handle interpretation of a peppertalk server response
     * @param payload TalkPayload
     */
    private void handleResponseCommand(TalkPayload payload) {
        // The payload's refUuid is placed in every event posted below.
        JsonObject res = payload.getResponse();

        if (res == null) {
            Logger.D(TAG, "Response is null");
            return;
        }

        String refUuid = payload.getRefUuid();
        JsonElement jsonElement = res.get("command");

        if (jsonElement == null) {
            Logger.D(TAG, "Command is null");
            return;
        }

        TalkConstants.COMMAND command = TalkConstants.COMMAND.getCommand(jsonElement.getAsString());
        if (command == null) {
            return;
        }

        // Read as a string even when sent as a JSON number; any code beginning with "2" is
        // success, so "200" and "201" succeed while "404" or a null string fail.
        String strCode = res.get("code").getAsString();
        boolean status = (strCode != null && strCode.startsWith("2"));
        PepperTalkError responseError;

        switch (command) {
            // On success a disconnected SocketConnectEvent with state LOGOUT is posted before the
            // matching ResponseEvent.
            case REMOVE_DEVICE:
                if (status) {
                    SocketConnectEvent logoutEvent = new SocketConnectEvent(false);
                    logoutEvent.setState(SocketConnectEvent.LOGOUT);

                    BusProvider.getEventBus().post(logoutEvent);
                    ResponseEvent responseEvent = new ResponseEvent(refUuid, true, null);
                    BusProvider.getEventBus().post(responseEvent);

                } else {
                    responseError = new PepperTalkError(new Exception("User Logout failed"));
                    ResponseEvent event = new ResponseEvent(refUuid, false, responseError);
                    postEventFail(event);
                }
                break;
            case UPDATE_USER:
                if (status) {
                    // The response object is written back to JSON and read as a User, so user
                    // fields must sit at its top level; the user is then stored as JSON under its
                    // id.
                    String dataString = mGson.toJson(res);
                    User user = mGson.fromJson(dataString, User.class);
                    Utils.setUser(mContext, user.getId(), GsonProvider.getGson().toJson(user));

                    BusProvider.getEventBus().post(new ResponseEvent.TalkUserEvent(refUuid, user, true));
                } else {
                    ResponseEvent.TalkUserEvent userEvent =
                            new ResponseEvent.TalkUserEvent(refUuid, null, false);
                    // Concatenating with "" turns a null text into the string "null" rather than
                    // passing null to the Exception.
                    responseError = new PepperTalkError(new Exception("" + payload.getText()));
                    userEvent.setError(responseError);

                    postEventFail(userEvent);
                }
                break;
            // These four commands share one path: success stores the returned user as UPDATE_USER
            // does, failure carries the fixed message "Failed".
            case BLOCK_PARTICIPANT:
            case UNBLOCK_PARTICIPANT:
            case MUTE_PARTICIPANT:
            case UN_MUTE_PARTICIPANT:
                if (status) {
                    String dataString = mGson.toJson(res);
                    User user = mGson.fromJson(dataString, User.class);
                    Utils.setUser(mContext, user.getId(), GsonProvider.getGson().toJson(user));

                    BusProvider.getEventBus().post(new ResponseEvent.TalkUserEvent(refUuid, user, true));
                } else {
                    ResponseEvent.TalkUserEvent userEvent =
                            new ResponseEvent.TalkUserEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("Failed"));
                    userEvent.setError(responseError);

                    postEventFail(userEvent);
                }
                break;
            // Group commands hand success to the data handler with the command and full payload;
            // failure posts a TalkGroupEvent with a null group.
            case CREATE_GROUP:
                if (status) {
                    mServerDataHandler.handleGroupResponseMessage(command, payload);
                } else {
                    ResponseEvent.TalkGroupEvent groupEvent =
                            new ResponseEvent.TalkGroupEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("" + payload.getText()));
                    groupEvent.setError(responseError);

                    postEventFail(groupEvent);
                }
                break;
            case JOIN_GROUP:
                if (status) {
                    mServerDataHandler.handleGroupResponseMessage(command, payload);
                } else {
                    ResponseEvent.TalkGroupEvent groupEvent =
                            new ResponseEvent.TalkGroupEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("" + payload.getText()));
                    groupEvent.setError(responseError);

                    postEventFail(groupEvent);
                }
                break;
            case LEAVE_GROUP:
                if (status) {
                    mServerDataHandler.handleGroupResponseMessage(command, payload);
                } else {
                    ResponseEvent.TalkGroupEvent groupEvent =
                            new ResponseEvent.TalkGroupEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("Left group failed"));
                    groupEvent.setError(responseError);

                    postEventFail(groupEvent);
                }
                break;
            case UPDATE_GROUP:
                if (status) {
                    mServerDataHandler.handleGroupResponseMessage(command, payload);
                } else {
                    ResponseEvent.TalkGroupEvent groupEvent =
                            new ResponseEvent.TalkGroupEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("" + payload.getText()));
                    groupEvent.setError(responseError);

                    postEventFail(groupEvent);
                }
                break;
            // Success is classified by key: "group_id" wins when both keys are present, and a
            // response with neither posts nothing.
            case INFO:
                if (status) {
                    //Check which Info the user requested
                    JsonObject responseObject = payload.getResponse();
                    //Classification based on keys
                    if (responseObject.has("group_id")) {
                        mServerDataHandler.handleGroupResponseMessage(command, payload);
                    } else if (responseObject.has("user_id")) {
                        mServerDataHandler.handleUserResponseMessage(command, payload);
                    }
                } else {
                    // NotFound carries the refUuid, so it is matched to the request it answers.
                    BusProvider.getEventBus().post(new ParticipantEvent.NotFound(refUuid));
                }
                break;
            case DELETE_GROUP:
                if (status) {
                    mServerDataHandler.handleGroupResponseMessage(command, payload);
                } else {
                    ResponseEvent.TalkGroupEvent groupEvent =
                            new ResponseEvent.TalkGroupEvent(refUuid, null, false);
                    responseError = new PepperTalkError(new Exception("" + payload.getText()));
                    groupEvent.setError(responseError);

                    postEventFail(groupEvent);
                }
                break;
        }
    }


    /**
     * Handles the event for an incoming StatusMessage
     * @param payload TalkPayload
     */
    private void handleStatusMessage(TalkPayload payload) {
        // Payloads without a status object or with an unknown command are ignored.
        JsonObject status = payload.getStatus();
        if (status == null) {
            return;
        }
        JsonElement jsonElement = status.get("command");
        if (jsonElement == null) {
            Logger.D(TAG, "Command is null");
            return;
        }

        TalkConstants.STATUS_COMMAND command = TalkConstants.STATUS_COMMAND.getStatusCommand(jsonElement.getAsString());
        if (command == null) {
            return;
        }
        switch (command) {
            case TYPING:
                //Compile and check if there is any attached observers
                boolean state = status.get("state").getAsBoolean();
                if (mEventBus.hasSubscriberForEvent(TypingEvent.class)) {
                    mEventBus.post(new TypingEvent(payload, state));
                }
                break;
            // The receipt's refUuid names the message that was read.
            case READ_RECEIPT:
                //Mark the referenced message as read
                markMessageRead(payload.getRefUuid());
                break;
        }
    }

    /**
     * Dispatches an incoming system message according to its command
     * @param payload TalkPayload
     */
    private void handleSystemCommand(TalkPayload payload) {
        JsonObject sysMsg = payload.getSystem(); //Handle system events here
        if (sysMsg == null) {
            return;
        }

        JsonElement jsonElement = sysMsg.get("command");
        if (jsonElement == null) {
            Logger.D(TAG, "Command is null");
            return;
        }

        TalkConstants.SYS_MSG_COMMAND command = TalkConstants.SYS_MSG_COMMAND.getSystemCommand(jsonElement.getAsString());
        if (command == null) {
            return;
        }

        // Group commands go to the data handler with the full payload, while PROFILE_UPDATE passes
        // only the system object.
        switch (command) {
            case ADDED_TO_GROUP:
                mServerDataHandler.handleGroupSystemMessage(command, payload);
                break;
            case DELETE_GROUP:
                mServerDataHandler.handleGroupSystemMessage(command, payload);
                break;
            case GROUP_UPDATED:
                mServerDataHandler.handleGroupSystemMessage(command, payload);
                break;
            case LEFT_GROUP:
                mServerDataHandler.handleGroupSystemMessage(command, payload);
                break;
            case PROFILE_UPDATE:
                mServerDataHandler.handleUserSystemMessage(command, sysMsg);
                break;
            // Marks the message named by refUuid as failed; a null refUuid is skipped in
            // markMessageFailed.
            case ERROR:
                markMessageFailed(payload.getRefUuid());
                break;
            case DELIVERY_RECEIPT:
                // Exact integer match: only 200 marks delivery, unlike responses where any code
                // starting with "2" succeeds; other codes are ignored.
                if (sysMsg.get("code").getAsInt() == 200) {
                    String uuid = payload.getRefUuid();
                    markMessageDelivered(uuid);
                }
                break;
        }
    }

    /**
     * A text payload whose data holds a "plugin" key is posted as a plugin response instead of
     * being stored; missing data or no such key means an ordinary message.
     */
    private void addIncomingMessage(TalkPayload payload) {
        JsonObject jsonObject = payload.getData();
        if (jsonObject == null || !jsonObject.has("plugin")) {
            mServerDataHandler.addIncomingMessage(payload);
        } else {
            sendPluginResponseCallback(payload);
        }
    }

    /**
     * Marks original sent message to be marked as ACK to indicated it has been saved on remote
     * server
     * @param payload TalkPayload
     */
    private void markMessageAck(TalkPayload payload) {
        // Used for acks carrying the full referenced message; the String overload takes only its
        // uuid.
        mServerDataHandler.updateMessageAsAck(payload);
    }

    /**
     * Marks original send message to ack even when remote doesn't send back entire payload but
     * sends back reference uuid of the sent message
     * @param refUUID string
     */
    private void markMessageAck(String refUUID) {
        mServerDataHandler.updateMessageStatus(refUUID, TalkMessage.MESSAGE_STATE.ACKNOWLEDGED);
    }

    /**
     * These helpers differ only in the state stored for the message with the given uuid.
     */
    private void markMessageRead(String refUUID) {
        mServerDataHandler.updateMessageStatus(refUUID, TalkMessage.MESSAGE_STATE.READ);
    }

    private void markMessageDelivered(String refUUID) {
        mServerDataHandler.updateMessageStatus(refUUID, TalkMessage.MESSAGE_STATE.DELIVERED);
    }

    /**
     * Public, unlike the other mark helpers; a null id does nothing.
     */
    public void markMessageFailed(String refUUID) {
        if (refUUID != null) {
            mServerDataHandler.updateMessageAsFailed(refUUID);
        }
    }

    private void sendPluginCallback(TalkPayload payload) {
        try {
            if (payload.getPlugin() != null) {
                // The Gson tree becomes an org.json JSONObject by writing it to a string and
                // parsing it back; a JSONException is logged and no event is posted.
                JSONObject pluginData = new JSONObject(mGson.toJson(payload.getPlugin()));
                // The whole payload is turned into a Message the same way, and its to and from ids
                // are decoded before posting.
                Message message = mGson.fromJson(mGson.toJson(payload), Message.class);
                message.setTo(Utils.getParticipantIdDecoded(message.getTo()));
                message.setFrom(Utils.getParticipantIdDecoded(message.getFrom()));
                BusProvider.getEventBus().post(new TalkPluginEvent(message, pluginData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plugin data is taken from data["plugin"] first and from the plugin field only when data is
     * absent; data without a "plugin" key posts nothing.
     */
    private void sendPluginResponseCallback(TalkPayload payload) {
        try {
            if (payload.getData() != null) {
                if (payload.getData().has("plugin")) {
                    JSONObject pluginData = new JSONObject(mGson.toJson(payload.getData().get("plugin")));
                    Message message = mGson.fromJson(mGson.toJson(payload), Message.class);
                    message.setTo(Utils.getParticipantIdDecoded(message.getTo()));
                    message.setFrom(Utils.getParticipantIdDecoded(message.getFrom()));
                    // The event carries the payload's own uuid and the plugin JSON, with success
                    // true.
                    BusProvider.getEventBus().post(new ResponseEvent.TalkJsonEvent(payload.getUuid(), pluginData, true));
                }
            } else if (payload.getPlugin() != null) {
                JSONObject pluginData = new JSONObject(mGson.toJson(payload.getPlugin()));
                Message message = mGson.fromJson(mGson.toJson(payload), Message.class);
                message.setTo(Utils.getParticipantIdDecoded(message.getTo()));
                message.setFrom(Utils.getParticipantIdDecoded(message.getFrom()));
                BusProvider.getEventBus().post(new ResponseEvent.TalkJsonEvent(payload.getUuid(), pluginData, true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a failure event on the shared EventBus
     * @param event EventBus Object
     */
    private void postEventFail(Object event) {
        // Failure events go on the same bus as successes; the failure shows only in the event's
        // own fields.
        BusProvider.getEventBus().post(event);
    }

    /**
     * EventBus event for the socket connection state
     */
    public static class SocketConnectEvent {
        boolean isConnected;
        int state;
        /**
         * state stays 0 unless set; LOGOUT is set only after a successful REMOVE_DEVICE response.
         */
        public static final int LOGOUT = 1;

        public SocketConnectEvent(boolean isConnected) {
            this.isConnected = isConnected;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }


    /**
     * Subclass event used for TalkMessage Sent state for the BusProvider bus
     */

    public static class MessageSentEvent {
        /**
         * In this file it is created only for incoming acknowledgements, with isSent true and the
         * ack's referenced payload, which may be null.
         */
        TalkPayload payload;
        boolean isSent;

        public MessageSentEvent(TalkPayload payload, boolean isSent) {
            this.payload = payload;
            this.isSent = isSent;
        }

        public TalkPayload getPayload() {
            return payload;
        }

        public boolean isSent() {
            return isSent;
        }

    }

}
