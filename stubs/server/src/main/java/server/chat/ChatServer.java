// Stand-in for the chat service (REST tokens, hashtalk websocket, image upload), for tests and local runs.
package server.chat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class ChatServer {

    private final ServerSocket server;

    private ChatServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static ChatServer start(int port) {
        try {
            return new ChatServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/api/v1";
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Chat server at " + s.url());
    }
}
