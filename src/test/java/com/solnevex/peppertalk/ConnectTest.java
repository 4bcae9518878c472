/*
 * Checks signing in to the chat library: with the client secret, with an SSO token from a
 * generator, by a second user replacing the first, and with failing token attempts. Listener
 * callbacks and bus events both append to the shared told list, so order checks compare index
 * positions in that list. setUp resets TalkHost and registers this test on the event bus before
 * each test.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ConnectionStateEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Read by TalkHost.until while callbacks and events append to it.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
        // Registering this object is what routes ConnectionStateEvent to onEvent.
        BusProvider.getEventBus().register(this);
    }

    public void onEvent(ConnectionStateEvent event) {
        told.add("event " + event.getState());
    }

    private final PepperTalk.ConnectionListener listener = new PepperTalk.ConnectionListener() {
        @Override
        public void onConnecting(int status) {
            told.add("listener " + status);
        }

        @Override
        public void onConnected() {
            told.add("connected");
        }

        @Override
        public void onConnectionFailed(PepperTalkError ex) {
            told.add("failed");
        }
    };

    @Test
    public void signsInWithClientSecretAndOpensTheSocket() {
        TalkHost.talk().init(TalkHost.CLIENT_ID, TalkHost.CLIENT_SECRET, "cora").connectionListener(listener).connect();
        TalkHost.until(() -> told.contains("connected") && told.contains("event 2"));
        // State 1 must be recorded before state 2, both through the bus events and through the
        // listener.
        assertTrue(told.toString(), told.indexOf("event 1") < told.indexOf("event 2"));
        assertTrue(told.toString(), told.indexOf("listener 1") < told.indexOf("listener 2"));
        assertEquals("cora", TalkHost.talk().getRegisteredUser().getId());
    }

    @Test
    public void signsInWithAnSsoToken() {
        // The generator hands back the token("sso") JSON as a string, in place of a client secret.
        TalkHost.talk().init(TalkHost.CLIENT_ID, "sam", callback -> callback.onSuccess(token("sso").toString()))
                .connectionListener(listener).connect();
        TalkHost.until(() -> told.contains("event 2"));
        assertTrue(told.toString(), told.contains("connected"));
    }

    @Test
    public void aSecondUserReplacesTheStoredUser() {
        TalkHost.signIn("cora");
        // Signing in a second user must replace the first as the registered user.
        PepperTalk talk = TalkHost.signIn("dora");
        assertEquals("dora", talk.getRegisteredUser().getId());
    }

    /** The token a generator hands on for user "sam" with this app's client id and secret. */
    private static JsonObject token(String grantType) {
        JsonObject token = new JsonObject();
        token.addProperty("grant_type", grantType);
        token.addProperty("client_id", TalkHost.CLIENT_ID);
        token.addProperty("client_secret", TalkHost.CLIENT_SECRET);
        token.addProperty("username", "sam");
        return token;
    }

    /**
     * Counts "failed" entries so far. Each step waits for the running total, so the three attempts
     * are checked one after another.
     */
    private long failures() {
        return told.stream().filter("failed"::equals).count();
    }

    /**
     * A token generator that fails, a token the endpoint calls bad (400), and one it refuses (401),
     * where no client token is there to add the user with: each attempt ends in a failure.
     */
    @Test
    public void tokenGeneratorAttemptsThatFailAreReported() {
        // First attempt: the generator itself reports failure.
        TalkHost.talk().init(TalkHost.CLIENT_ID, "sam", callback -> callback.onFail())
                .connectionListener(listener).connect();
        TalkHost.until(() -> failures() == 1);
        // Second attempt: a token holding only a grant type, the one the endpoint calls bad (400).
        TalkHost.talk().init(TalkHost.CLIENT_ID, "sam", callback -> callback.onSuccess("{\"grant_type\":\"sso\"}"))
                .connectionListener(listener).connect();
        TalkHost.until(() -> failures() == 2);
        TalkHost.talk().init(TalkHost.CLIENT_ID, "sam", callback -> {
            // Third attempt: a password grant with a wrong password, the one the endpoint refuses
            // (401).
            JsonObject token = token("password");
            token.addProperty("password", "wrong");
            callback.onSuccess(token.toString());
        }).connectionListener(listener).connect();
        TalkHost.until(() -> failures() == 3);
    }
}
