/*
 * Runs a background Android service that queues outgoing chat payloads and pushes them over a
 * socket once the user session and the socket connection are up. Payloads arrive through sendData
 * or bus events and go into mRequests, keyed by uuid. reviveConnection then chooses whether to
 * authenticate through TalkConnect, wait for a connect already in progress, or hand off to
 * sendToServer. SendData drains the queue in bounded bursts and reschedules itself on a Timer
 * while items remain, and non-acknowledge payloads wait in mSentRequests for confirmation. A
 * process-wide activity lifecycle callback tracks foreground state, and idle reports start a
 * three-minute timer that drops the socket when nothing is queued.
 */
package com.solnevex.peppertalk.io;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.events.ApplicationStatusEvent;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.LogoutEvent;
import com.solnevex.peppertalk.events.NetworkStateEvent;
import com.solnevex.peppertalk.events.TalkConnectionEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ChatService extends Service implements PepperTalk.ConnectionListener {

    public static final String TAG = "ChatService.class";
    /**
     * Marker placed in Message.arg1 by onStartCommand; ServiceHandler calls reviveConnection only
     * when it sees this value.
     */
    public static final int START_SERVICE_COMMAND = 97129;

    /**
     * Static, so one callback instance and its activity map are shared by every service instance;
     * onCreate registers it with the application.
     */
    private final static BaseLifeCycleCallbacks sLifeCycleCallbacks = new BaseLifeCycleCallbacks();
    /**
     * Static socket shared across service instances; the idle timer sets it to null after
     * disconnecting, which is why sendToServer and sendFailedEvents call init when it is null.
     */
    static PepperSocket mPepperSocket;
    /**
     * Idle-disconnect timer; startTimer cancels it and creates a new one, since a cancelled
     * java.util.Timer cannot schedule further tasks.
     */
    Timer mTimer = new Timer();
    /**
     * Payloads waiting to go out, keyed by uuid; a concurrent map, so entries can be removed while
     * its values are iterated in sendFailedEvents and SendData.run.
     */
    private Map<String, TalkPayload> mRequests = new ConcurrentHashMap<>();
    /**
     * Payloads written to the socket and awaiting confirmation; an entry leaves only when a
     * MessageSentEvent reports success for its uuid.
     */
    private Map<String, TalkPayload> mSentRequests = new ConcurrentHashMap<>();
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    private SendData mSendData;
    /**
     * Set on onConnected and cleared by the idle timer; Wi-Fi and mobile network events revive the
     * connection only while it is true.
     */
    private boolean mConnected = false;
    TalkConnect mTalkConnect;
    String mUserToken;
    /**
     * Last status reported through onConnecting; reviveConnection skips a second connect while it
     * equals STATUS_CONNECTING.
     */
    private int mTalkStatus = 0;

    @Override
    public void onCreate() {

        // Register the listener
        getApplication().registerActivityLifecycleCallbacks(sLifeCycleCallbacks);

        // Work posted from onStartCommand runs on this background looper rather than on the main
        // thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        BusProvider.getEventBus().registerSticky(this, 1);
        init();
    }

    /**
     * Service handler is primarily used to initialize connections to the service.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int command = msg.arg1;
            if (command == START_SERVICE_COMMAND) {
                // Locks the handler instance, so reviveConnection calls made from this handler
                // cannot overlap; calls reaching reviveConnection by other paths, such as
                // sendData, take no lock.
                synchronized (this) {
                    reviveConnection();
                }
            }
        }
    }

    /**
     * Creates the TalkConnect helper and the socket only when absent, so repeat calls keep the
     * existing objects; setup still runs on every call.
     */
    private void init() {
        if (mTalkConnect == null) {
            mTalkConnect = new TalkConnect(this);
            mTalkConnect.setInternalListener(this);
        }
        if (mPepperSocket == null) {
            mPepperSocket = PepperSocket.getInstance(this);
        }
        mTalkConnect.setup();
    }

    /**
     * Start Command would connect to the user data and
     * create connections if not already done.
     *
     * @return -> Sticky. So in case of restart call it
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A message is posted even when the intent is null or has another action; its arg1 stays 0
        // and handleMessage ignores it.
        Message msg = mServiceHandler.obtainMessage();
        if (intent != null && "ChatService".equals(intent.getAction())) {
            msg.arg1 = START_SERVICE_COMMAND;
        }
        mServiceHandler.sendMessage(msg);
        // START_STICKY has the system recreate the service after it is killed, typically with a
        // null intent, which by the check above triggers no reconnect.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued text payloads are reported failed before the bus registration is dropped.
        sendFailedEvents();
        BusProvider.getEventBus().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * With no stored token it authenticates through TalkConnect; with a token but no TalkConnect
     * connection it connects unless a connect is already in progress; otherwise it hands off to
     * sendToServer to open the socket or flush the queue.
     */
    private void reviveConnection() {
        if (mTalkConnect != null) {
            mUserToken = mTalkConnect.getUserAccessToken();
            if (mUserToken == null) {
                mTalkConnect.connect();
            } else if (!mTalkConnect.isConnected()) {// Connect SocketIO
                if (mTalkStatus != PepperTalk.STATUS_CONNECTING)// If connecting do nothing
                {
                    mTalkConnect.connect();
                }
            } else {
                sendToServer();// Send data if not sent
            }
        }
    }

    /**
     * Reset the connection and disconnect the SocketIO
     */
    private void disconnect() {
        if (mTalkConnect != null) {
            mTalkConnect.reset();
            mTalkConnect.sendDisconnected(null);
        }
        if (mPepperSocket != null) {
            mPepperSocket.disconnect();
        }
    }

    /**
     * Drops the payload when its uuid is already queued, or when it is a read receipt whose
     * refUuid matches any queued payload's refUuid; two read receipts for message m1 with
     * different uuids keep only the first. With the network up it then tries to send at once;
     * otherwise sendFailedEvents empties the whole queue, including the payload just added.
     */
    public void sendData(TalkPayload payload) {
        boolean add = true;
        if (isPayloadReadReceipt(payload)) {
//          read receipts are not acknowledged but are discarded if there is another read receipt with same refuuid in pool.
            for (TalkPayload p : mRequests.values()) {
                String queuedRefUuid = p.getRefUuid();
                String refUuid = payload.getRefUuid();
                if (queuedRefUuid != null && refUuid != null) {
                    if (queuedRefUuid.equals(payload.getRefUuid())) {
                        add = false;
                    }
                }
            }
        }
        // don't allow duplicates
        if (mRequests.containsKey(payload.getUuid())) {
            add = false;
        }
        if (add) {
            mRequests.put(payload.getUuid(), payload);
        }
        if (IOUtils.isNetworkAvailable(this)) {
            reviveConnection();
        } else {
            sendFailedEvents();

        }
    }

    @Override
    public void onConnecting(int status) {
        if (status == PepperTalk.STATUS_CONNECTING) {
            mTalkStatus = PepperTalk.STATUS_CONNECTING;
        } else if (status == PepperTalk.STATUS_CONNECTED) {
            mTalkStatus = PepperTalk.STATUS_CONNECTED;
        } else if (status == PepperTalk.STATUS_CONNECTION_FAILED) {
            mTalkStatus = PepperTalk.STATUS_CONNECTION_FAILED;
        }
    }

    @Override
    public void onConnected() {
        mConnected = true;
        Utils.setIsConnected(this, true);
        // The fresh token is kept so sendToServer can open the socket with it.
        mUserToken = mTalkConnect.getUserAccessToken();
        sendToServer();
    }

    @Override
    public void onConnectionFailed(PepperTalkError error) {
        Utils.setIsConnected(this, false);
        sendFailedEvents();
    }

    /**
     * Handle all connection based on request.
     * If user is verified to have logged in, then
     * send the data. Otherwise store in request pool to be
     * sent.
     */
    private void sendToServer() {
        if (mPepperSocket == null) {
            init();
        }
        // A connected socket flushes the queue; with network and a token a socket connect starts
        // unless one is pending; otherwise queued text payloads are marked failed.
        if (mPepperSocket.isConnected()) {
            sendDataOrConnect();
        } else if (IOUtils.isNetworkAvailable(this) && mUserToken != null) {
            if (!mPepperSocket.isConnecting()) {
                mPepperSocket.connect(mUserToken);
            }
        } else {
            sendFailedEvents();
        }

    }

    /**
     * Clear all the requests whenever network is lost instead of waiting for and reconnecting to server
     */
    private void sendFailedEvents() {
        // Empties the whole queue. Only payloads of type "text" are marked failed, and a read
        // receipt is marked by its refUuid instead of its uuid. Every queued payload needs a
        // non-null type here. The socket can be null after the idle timer disconnects it.
        if (mPepperSocket == null) {
            init();
        }
        if (mRequests.size() > 0) {
            for (TalkPayload payload : mRequests.values()) {
                // ConcurrentHashMap iterators tolerate removal during iteration, so each visited
                // entry leaves the queue without an exception.
                mRequests.remove(payload.getUuid());
                String uuid = payload.getUuid();
                if (isPayloadReadReceipt(payload)) {
                    uuid = payload.getRefUuid();
                }
                if (payload.getType().equals("text")) {
                    mPepperSocket.markMessageFailed(uuid);
                }
            }
        }
    }

    /*
     * Resend all the messages that were not acknowledged
     */
    public void resendMessages() {
        // Parses the data handler's in-process and current failed message JSON strings back into
        // payloads and queues each through sendData; a string that fails to parse is printed and
        // skipped. mPepperSocket must be non-null here.
        ServerDataHandler handler = mPepperSocket.getDataHandler();
        List<String> messages = handler.getInProcessMessages();
        messages.addAll(handler.getFailedMessageForCurrent());
        for (String message : messages) {
            try {
                TalkPayload payload = GsonProvider.getGson().fromJson(message, TalkPayload.class);
                // When the topic id equals the hash of the recipient, both topic fields are
                // cleared before the payload is queued again.
                if (IOUtils.getHash(payload.getTo()).equals(payload.getTopicId())) {
                    payload.setTopicId(null);
                    payload.setTopicTitle(null);
                }
                sendData(payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Failed read receipts are handed back to the data handler to resend on its own.
        handler.sendFailedReadReceipts();
    }

    /**
     Event Receptors
     ***********************
     */

    /**
     * If the socket with the back end is out of sync
     */
    public void onEvent(PepperSocket.SocketConnectEvent event) {
        // The LOGOUT state clears the stored GCM id and user before disconnecting.
        if (event.getState() == PepperSocket.SocketConnectEvent.LOGOUT) {// Something went wrong, log the user out
            Utils.setGcmId(this, null);
            Utils.setUser(this, null, null);
            disconnect();
        } else if (event.isConnected()) {
            // On connect, a backgrounded app re-reports its idle state, listeners hear of the
            // connection, the queue is flushed and unacknowledged messages are queued again.
            if (Utils.isApplicationBackground(this)) {
                applicationStatus(true);
            }
            if (mTalkConnect != null) {
                mTalkConnect.sendConnected();

            }
            sendDataOrConnect();
            resendMessages();
        } else  //Disconnected
        {
            // Listeners hear of the disconnect first, then reviveConnection tries to reconnect.
            if (mTalkConnect != null) {
                mTalkConnect.sendDisconnected(null);
            }
            reviveConnection();
        }
    }

    public void onEvent(PepperSocket.MessageSentEvent event) {
        // An acknowledgement that carries only the reference uuid names no sent payload.
        if (event.getPayload() == null) {
            return;
        }
        String uuid = event.getPayload().getUuid();
        // A failed send leaves the entry in mSentRequests.
        if (mSentRequests.containsKey(uuid) && event.isSent()) {
            mSentRequests.remove(uuid);
        }
    }

    public void onEvent(TalkMessageEvent.Outgoing event) {
        if (event != null && event.getPayload() != null) {
            sendData(event.getPayload());
        }
    }

    public void onEvent(NetworkStateEvent event) {
        // Losing the network fails the queued text payloads; Wi-Fi and mobile reconnect only after
        // an earlier successful connection.
        switch (event.getStatus()) {
            case TYPE_NOT_CONNECTED:
                sendFailedEvents();
                break;
            case TYPE_WIFI:
                if (mConnected) {
                    reviveConnection();
                }
                break;
            case TYPE_MOBILE:
                if (mConnected) {
                    reviveConnection();
                }
                break;
        }
    }

    public void onEvent(ApplicationStatusEvent event) {
        // Sends an idle report to the server and starts or cancels the idle timer to match.
        applicationStatus(event.getStatus());
    }

    /**
     * Sets up a new connection with the credentials of the event.
     *
     * @param event
     */
    public void onEvent(TalkConnectionEvent event) {
        newConnect(event);
        // The sticky event is removed after handling so a later sticky registration does not
        // replay the same credentials.
        BusProvider.getEventBus().removeStickyEvent(event);
    }

    public void onEvent(LogoutEvent event) {
        // Removed before handling so the logout is not replayed to a later sticky registration.
        BusProvider.getEventBus().removeStickyEvent(event);
        /*
         * Set new chatService with the provided credentials
         */
        DataUtils.setClientId(this, event.getClientId());
        DataUtils.setClientSecret(this, event.getClientSecret());
        DataUtils.setUserId(this, event.getUserId());
        init();
        mTalkConnect.setup();

        /*
         * Request removal of this device's push token
         */
        TalkPayload payload = removeDeviceFromGcm(event.getUuid(), event.getUserId());
        // Nothing is sent when the event's uuid or user id is null, since no payload is then
        // built.
        if (payload != null) {
            sendData(payload);
        }
    }

    /**
     * Builds a request payload from and to the encoded user id, carrying a remove_device command
     * with this device's id, the android type and the stored push token; returns null when uuid or
     * userId is null.
     */
    private TalkPayload removeDeviceFromGcm(String uuid, String userId) {
        TalkPayload payload = null;
        if (uuid != null && userId != null) {
            JsonObject request = new JsonObject();
            request.addProperty("command", "remove_device");
            request.addProperty("id", IOUtils.getDeviceId(this));
            request.addProperty("type", "android");
            String deviceToken = Utils.getGcmId(this);
            request.addProperty("token", deviceToken);
            payload = new TalkPayload.Builder()
                    .setFrom(Utils.encode(userId))
                    .setTo(Utils.encode(userId))
                    .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                    .setType("request")
                    .setRequest(request)
                    .setText("Remove Device token")
                    .setUuid(uuid)
                    .build();
        }
        return payload;
    }


    /**
     * Stores the event's credentials, reuses or creates the connection helper, attaches the
     * caller's listener, then connects or disconnects as the event asks.
     */
    private void newConnect(TalkConnectionEvent event) {
        DataUtils.setClientId(this, event.getClientId());
        DataUtils.setClientSecret(this, event.getClientSecret());
        DataUtils.setUserId(this, event.getUserId());
        init();
        mTalkConnect.setup();
        mTalkConnect.setConnectionListener(event.getListener());
        if (event.isConnect()) {
            reviveConnection();
        } else {
            disconnect();
        }
    }

    private void applicationStatus(boolean status) {
        // Its type is connection, not text, so if sendFailedEvents empties the queue this payload
        // is dropped without marking anything failed.
        TalkPayload payload = new TalkPayload.Builder()
                .setType("connection")
                .setText(status ? "connection idle true" : "connection idle false")
                .setTo("router@chat.example")
                .setFrom("router@chat.example")
                .setUuid(IOUtils.getUUID())
                .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                .build();
        payload.setIdle(status);
        sendData(payload);
        startTimer(status);

    }

    /**
     * Make a Toast
     *
     * @param text
     */
    private void makeToast(final Context context, final String text) {
        // The Toast is posted to the main looper because a Toast needs a looper thread, while this
        // service also runs code on its handler thread and Timer threads.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Debouncer for unnecessary additional sends
     */
    private void sendDataOrConnect() {
        // Created once and reused, so its state acts as the debounce: a new run starts only when
        // the previous one is STOPPED, not while RUNNING or WAITING for its retry timer.
        if (mSendData == null) {
            mSendData = new SendData();
        }
        if (mSendData.getState() == STATUS.STOPPED) {
            mSendData.run();
        }
    }

    /**
     * A payload with no status, or a status without a command, is not a read receipt.
     */
    private boolean isPayloadReadReceipt(TalkPayload payload) {
        JsonObject status = payload.getStatus();
        return status != null && status.has("command") && status.get("command")
                .getAsString().equals("read_receipt");
    }

    /**
     * @param status When application goes idle, start a timer to disconnect after 3 minutes
     */
    private void startTimer(boolean status) {
        if (status) {
            // A second idle report replaces the running timer rather than leaving it uncancelled.
            mTimer.cancel();
            mTimer = new Timer();
            // After 180000 ms the socket is disconnected and set to null only if it is still
            // connected and the queue is empty; otherwise nothing happens and no new timer is
            // scheduled.
            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mPepperSocket != null && mPepperSocket.isConnected() && mRequests.size() == 0) {
                                        mConnected = false;
                                        mPepperSocket.disconnect();
                                        mPepperSocket = null;
                                    }
                                }
                            }
                    , 180000L); //in ms
        } else if (mTimer != null) {
            // A non-idle report cancels the pending disconnect; the next idle report replaces the
            // cancelled Timer.
            mTimer.cancel();
        }
    }

    enum STATUS {STARTED, RUNNING, STOPPED, WAITING}

    /**
     * Drains mRequests in bursts of under about 800 ms; when payloads remain it schedules itself
     * again on a new Timer so that runs start roughly once per second.
     */
    private class SendData {

        private STATUS status;
        /**
         * Counts payloads sent by this object across all runs and is never reset; once it exceeds
         * 25, each pass of the for loop sends one payload and breaks without refreshing dT.
         */
        private int counter;


        SendData() {
            super();
            this.status = STATUS.STOPPED;
            counter = 0;
        }

        /*******************************************************************
         * Variables and Setters and Getters                                *
         *******************************************************************/
        public STATUS getState() {
            return status;
        }

        public void setState(STATUS state) {
            status = state;
        }

        /*******************************************************************
         * Run Method and helpers                                           *
         *******************************************************************/
        public void run() {
            status = STATUS.RUNNING;
            long time = System.currentTimeMillis();
            long dT = 0;
            boolean connected = true;
            // Loops while payloads remain, the socket stays connected and dT, refreshed only after
            // a send, is under 800 ms from the run's start.
            while (mRequests.size() > 0 && dT >= 0 && dT < 800 && connected) {
                for (TalkPayload request : mRequests.values()) {
                    if (mPepperSocket.isConnected()) {
                        connected = true;

                        // The payload is removed before the isSent check, so an already-sent
                        // payload found here is dropped from the queue as the pass ends.
                        mRequests.remove(request.getUuid());
                        if (!request.isSent()) {
                            mPepperSocket.message(request);
                            request.setSent(true);
                            counter++;
                            // Acknowledge payloads are not tracked; all others wait in
                            // mSentRequests for a MessageSentEvent.
                            if (!request.getType().equals(TalkConstants.MESSAGE_TYPE.ACKNOWLEDGE.getTypeString())) {
                                mSentRequests.put(request.getUuid(), request);
                            }

                            if (counter > 25) {
                                break;
                            } else {
                                dT = System.currentTimeMillis() - time;
                            }
                        } else {
                            /* Already sent; end this pass */
                            break;
                        }

                    } else {
                        connected = false;
                        break;
                    }
                }
            }
            // With the socket down and work left, the state drops to STOPPED and a reconnect is
            // requested; the next block still schedules a retry and sets WAITING.
            if (!mPepperSocket.isConnected() && mRequests.size() > 0) {
                status = STATUS.STOPPED;
                reviveConnection();
            }
            if (mRequests.size() > 0) {
                // The retry delay is 1000 - dT, so a run that took 300 ms retries after 700 ms; a
                // dT of 1200 would give a negative delay, which Timer.schedule rejects, so it
                // becomes 0 and the retry waits a full second.
                if (dT >= 1000) {
                    dT = 0;
                }
                status = STATUS.WAITING;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       SendData.this.run();
                                   }
                               }
                        , (1000 - dT)); //in ms
            } else {
                status = STATUS.STOPPED;
            }
        }
    }

    /**
     * Records started activities by local class name, 1 for started and 0 for stopped, and treats
     * the app as background when no entry is 1. Each change from the stored status is saved
     * through Utils and posted as a sticky ApplicationStatusEvent, which the service turns into an
     * idle report.
     */
    private static class BaseLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Keyed by class name, so two started instances of one activity share a single entry, and
         * stopping either sets it to 0.
         */
        HashMap<String, Integer> activities = new HashMap<>();


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activities.put(activity.getLocalClassName(), 1);
            updateConnectionStatus(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activities.put(activity.getLocalClassName(), 0);
            updateConnectionStatus(activity);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // An activity destroyed while still marked started is cleared, so it no longer holds
            // the app in the foreground.
            if (activities != null && activities.get(activity.getLocalClassName()) != null
                    && activities.get(activity.getLocalClassName()) == 1) {
                activities.put(activity.getLocalClassName(), 0);
                updateConnectionStatus(activity);
            }
        }

        private boolean isBackGround() {
            for (String s : activities.keySet()) {
                if (activities.get(s) == 1) {
                    return false;
                }
            }
            return true;
        }

        private void updateConnectionStatus(Context context) {
            boolean status = isBackGround();
            // Posts only when the result differs from the stored status, so repeated starts or
            // stops in the same state send nothing.
            if (Utils.isApplicationBackground(context) != status) {
                Utils.setApplicationStatus(context, status);
                BusProvider.getEventBus().postSticky(new ApplicationStatusEvent(status));
            }
        }
    }
}
