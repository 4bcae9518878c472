/*
 * Plays a second chat user over a plain websocket for the tests. connect posts an sso grant with
 * the app's client id and secret to the chat test server's token endpoint and reads access_token
 * from the JSON reply. It then opens the websocket with a Bearer header and blocks until the
 * socket is open. Every incoming frame is kept in received and, unless it is itself an
 * acknowledge, answered with one. await polls received while TalkHost.until runs. frame builds the
 * shared envelope, which sendText and request fill in before sending.
 */
package com.solnevex.peppertalk;

import com.galrabex.TestServers;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A second chat user speaking the hashtalk frames over a plain websocket, since the library keeps
 * one user per process. It acknowledges what it receives as the library does.
 */
public class ChatPeer extends WebSocketClient {
    private static final Gson GSON = new Gson();
    public final String userId;
    /**
     * A CopyOnWriteArrayList, because onMessage appends from the socket's thread while await
     * iterates from the test thread.
     */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    private ChatPeer(String userId, URI uri, String token) {
        // Draft_6455 with no extensions and one offered protocol; the token travels in the
        // Authorization header of the handshake.
        super(uri, new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol("hashtalk"))),
                Collections.singletonMap("Authorization", "Bearer " + token));
        this.userId = userId;
    }

    /**
     * Signs the user in (the server creates it on first SSO sign-in) and opens its socket.
     */
    public static ChatPeer connect(String userId) throws Exception {
        String base = TestServers.chat().url();
        JsonObject grant = new JsonObject();
        grant.addProperty("grant_type", "sso");
        grant.addProperty("client_id", TalkHost.CLIENT_ID);
        grant.addProperty("client_secret", TalkHost.CLIENT_SECRET);
        grant.addProperty("username", userId);
        HttpURLConnection http = (HttpURLConnection) new URL(base + "/get_access_token").openConnection();
        // setDoOutput together with writing a body makes this an HTTP POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(GSON.toJson(grant).getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole stream as one token; an empty body throws
            // NoSuchElementException.
            body = s.useDelimiter("\\A").next();
        }
        // A reply without access_token throws NullPointerException here.
        String token = GSON.fromJson(body, JsonObject.class).get("access_token").getAsString();
        // Only the "http:" prefix is replaced; the path gains "/websocket".
        ChatPeer peer = new ChatPeer(userId, URI.create(base.replace("http:", "ws:") + "/websocket"), token);
        // connectBlocking returns false if the handshake fails, so the error surfaces before any
        // test uses the peer.
        if (!peer.connectBlocking()) {
            throw new IllegalStateException("peer socket did not open");
        }
        return peer;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        // Every frame is stored before it is acknowledged, including acknowledges, so tests can
        // await those too.
        JsonObject frame = GSON.fromJson(message, JsonObject.class);
        received.add(frame);
        String type = frame.get("type").getAsString();
        if (!type.equals("acknowledge")) {
            // For text and plugin frames the ack goes back to the sender; for any other type it is
            // addressed to this user. A frame without type, from or uuid throws
            // NullPointerException on the socket thread.
            JsonObject ack = frame(type.equals("text") || type.equals("plugin") ? frame.get("from").getAsString() : userId, "acknowledge");
            ack.addProperty("text", "ack");
            // ref_uuid ties the ack to the uuid of the frame it answers.
            ack.addProperty("ref_uuid", frame.get("uuid").getAsString());
            send(ack);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /**
     * A frame from this user with a new uuid and the current time.
     */
    public JsonObject frame(String to, String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("uuid", UUID.randomUUID().toString());
        frame.addProperty("from", userId);
        frame.addProperty("to", to);
        frame.addProperty("type", type);
        // text defaults to the type name; sendText overwrites it.
        frame.addProperty("text", type);
        frame.addProperty("timestamp", System.currentTimeMillis());
        return frame;
    }

    public void send(JsonObject frame) {
        // Serializes with Gson and hands the string to WebSocketClient.send.
        send(GSON.toJson(frame));
    }

    /**
     * Sends a text; returns its uuid.
     */
    public String sendText(String to, String text) {
        JsonObject frame = frame(to, "text");
        frame.addProperty("text", text);
        send(frame);
        // The uuid lets a test match replies or acks that carry it as ref_uuid.
        return frame.get("uuid").getAsString();
    }

    /**
     * Sends a request (type "request") with the given command body; returns its uuid.
     */
    public String request(String to, JsonObject request) {
        JsonObject frame = frame(to, "request");
        frame.add("request", request);
        send(frame);
        return frame.get("uuid").getAsString();
    }

    /**
     * The first frame received that matches, waiting for it while the main looper runs.
     */
    public JsonObject await(Predicate<JsonObject> match) {
        // A one-element array lets the lambda pass the match back out; frames are checked in
        // arrival order, so the earliest match wins.
        final JsonObject[] found = new JsonObject[1];
        TalkHost.until(() -> {
            for (JsonObject frame : received) {
                if (match.test(frame)) {
                    found[0] = frame;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static Predicate<JsonObject> type(String type) {
        // A frame without a type field throws NullPointerException in this predicate.
        return f -> f.get("type").getAsString().equals(type);
    }
}
