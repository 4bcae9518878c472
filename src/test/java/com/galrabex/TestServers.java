package com.galrabex;

import server.campus.CampusServer;
import server.chat.ChatServer;

/** Starts the campus backend and the chat server once per test JVM and points the app and the library at them. */
public final class TestServers {

    private static CampusServer campus;
    private static ChatServer chat;

    private TestServers() {
    }

    public static synchronized void start() {
        if (campus == null) {
            campus = CampusServer.start(0);
            chat = ChatServer.start(0);
        }
        System.setProperty("com.galrabex.api.url", campus.url());
        System.setProperty("com.solnevex.peppertalk.url", chat.url());
    }

    public static CampusServer campus() {
        start();
        return campus;
    }

    public static ChatServer chat() {
        start();
        return chat;
    }
}
