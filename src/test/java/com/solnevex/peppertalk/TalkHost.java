package com.solnevex.peppertalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galrabex.TestServers;
import com.solnevex.peppertalk.io.ChatService;
import com.solnevex.peppertalk.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Test host of the chat library: plays the device's part (runs the service PepperTalk starts) and
 * clears the per-process singletons an earlier test left in the same Robolectric sandbox.
 */
public final class TalkHost {
    public static final String CLIENT_ID = "chat-core";
    public static final String CLIENT_SECRET = "chat-core-secret";

    private static ServiceController<ChatService> service;

    static {
        TestServers.start();
    }

    private TalkHost() {
    }

    /**
     * Stops the previous test's service and socket, and forgets the singletons and the event bus.
     */
    public static void reset() throws Exception {
        if (service != null) {
            // The earlier test's process ends here: its service, idle timer and handler thread.
            ChatService old = service.get();
            service.destroy();
            service = null;
            Timer timer = (Timer) field(old, "mTimer");
            if (timer != null) {
                timer.cancel();
            }
            ((Looper) field(old, "mServiceLooper")).quit();
            // Let replies already on their way to the ended process land before its state is cleared.
            Thread.sleep(300);
        }
        Class<?> socket = Class.forName("com.solnevex.peppertalk.io.PepperSocket");
        Object webSocket = set(socket, "mWebSocket", null);
        if (webSocket != null) {
            webSocket.getClass().getMethod("close").invoke(webSocket);
        }
        set(socket, "singleton", null);
        set(ChatService.class, "mPepperSocket", null);
        set(PepperTalk.class, "singleton", null);
        for (String contract : new String[]{"Users", "Groups", "Messages", "Conversations", "Topics"}) {
            set(Class.forName("com.solnevex.peppertalk.io.AbstractTalkContract$" + contract), "singleton", null);
        }
        set(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /**
     * PepperTalk as the app gets it, with the service it starts running.
     */
    public static PepperTalk talk() {
        Application app = RuntimeEnvironment.getApplication();
        // A device creates the manifest's providers at process start; Robolectric waits for the
        // first use of the authority, which the library only learns from the provider itself.
        app.getContentResolver().acquireContentProviderClient("com.galrabex.peppertalk").close();
        PepperTalk talk = PepperTalk.getInstance(app);
        if (service == null) {
            Intent started = shadowOf(app).getNextStartedService();
            service = Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
        }
        return talk;
    }

    /**
     * Signs the user in with the client id and secret, and waits until the server holds its open socket.
     */
    public static PepperTalk signIn(String userId) {
        PepperTalk talk = talk();
        talk.init(CLIENT_ID, CLIENT_SECRET, userId).connect();
        until(() -> Utils.isConnected(RuntimeEnvironment.getApplication()) && socketOpen()
                && TestServers.chat().connected(userId));
        return talk;
    }

    private static Object webSocket() throws Exception {
        Field field = Class.forName("com.solnevex.peppertalk.io.PepperSocket").getDeclaredField("mWebSocket");
        field.setAccessible(true);
        return field.get(null);
    }

    static boolean socketOpen() throws Exception {
        Object webSocket = webSocket();
        return webSocket != null && (Boolean) webSocket.getClass().getMethod("isOpen").invoke(webSocket);
    }

    /**
     * Closes the library's socket, as a lost network does.
     */
    public static void dropSocket() throws Exception {
        Object webSocket = webSocket();
        webSocket.getClass().getMethod("close").invoke(webSocket);
        until(() -> !socketOpen());
    }

    /**
     * Runs the main looper and waits (10 s at most) until the condition holds.
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
