/*
 * Checks custom plugin data in both directions against the test chat server. First a peer's plugin
 * frame must reach the registered listener with its sender and kind. Then data the signed-in user
 * sends must reach the peer with its topic id, title and payload, and its callback must return
 * that JSON.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomDataTest {

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    @Test
    public void customDataReachesTheListenerAndItsSenderGetsTheJsonCallback() throws Exception {
        PepperTalk talk = TalkHost.signIn("quin");
        ChatPeer rex = ChatPeer.connect("rex");
        // A list that is safe across threads, because the listener adds to it while until polls
        // it.
        List<String> received = new CopyOnWriteArrayList<>();
        talk.registerCustomDataListener((message, data) -> received.add(message.getFrom() + " " + data.optString("kind")));
        JsonObject poke = rex.frame("quin", "plugin");
        JsonObject plugin = new JsonObject();
        plugin.addProperty("kind", "poke");
        poke.add("plugin", plugin);
        rex.send(poke);
        // Each entry joins getFrom and the kind with a space, so "rex poke" shows that both the
        // sender and the payload came through.
        TalkHost.until(() -> received.contains("rex poke"));

        List<JSONObject> replies = new CopyOnWriteArrayList<>();
        talk.sendCustomData("rex", "a wave", "t-wave", "Waves", new JSONObject().put("kind", "wave"), new JSONCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                replies.add(response);
            }

            @Override
            public void onFail(PepperTalkError error) {
                // The test expects success, so a failure is turned into a test error.
                throw new AssertionError(error);
            }
        });
        // Blocks until rex receives a plugin frame whose sender is quin.
        JsonObject sent = rex.await(f -> f.get("type").getAsString().equals("plugin") && f.get("from").getAsString().equals("quin"));
        assertEquals("t-wave", sent.get("topic_id").getAsString());
        assertEquals("Waves", sent.get("topic_title").getAsString());
        assertEquals("wave", sent.getAsJsonObject("plugin").get("kind").getAsString());
        // The frame reaching rex and the callback firing are waited for separately, so either may
        // come first.
        TalkHost.until(() -> replies.size() == 1);
        assertEquals("wave", replies.get(0).getString("kind"));
        rex.close();
    }
}
