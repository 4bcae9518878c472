// Stand-in for the chat service (REST tokens, hashtalk websocket, image upload), for tests and local runs.
package server.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One port serves the REST calls of io.TalkConnect, the image upload and the "hashtalk" websocket
 * at {@code /api/v1/websocket}; ChatHub keeps the users, tokens, groups and message routing.
 */
public class ChatServer {

    private static final String PREFIX = "/api/v1";
    private static final int TOKEN_LIFETIME = 24 * 3600;

    private final ServerSocket server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final ChatHub hub = new ChatHub();
    private final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private ChatServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "chat-server");
        t.setDaemon(true);
        t.start();
    }

    public static ChatServer start(int port) {
        try {
            return new ChatServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + PREFIX;
    }

    /** The push tokens registered for the user (add_device) and not removed (remove_device). */
    public java.util.Collection<String> devices(String userId) {
        return hub.devices(userId);
    }

    /** Whether the user has a socket open that the server sends to. */
    public boolean connected(String userId) {
        return hub.connected(userId);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        hub.closeAll();
    }

    public static void main(String[] args) throws InterruptedException {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Chat server at " + s.url() + " (websocket " + s.url() + "/websocket)");
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "chat-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.US), lines[i].substring(c + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                serveWebSocket(socket, head);
                return;
            }
            byte[] body = readBody(in, headers);
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            handle(socket.getOutputStream(), requestLine[0], path, query, headers, body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        int matched = 0;
        while ((b = in.read()) != -1) {
            out.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) {
                return out.toByteArray();
            }
        }
        return null;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in).split(";")[0].trim();
                int n = size.isEmpty() ? 0 : Integer.parseInt(size, 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                copy(in, out, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, out, Integer.parseInt(headers.get("content-length")));
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body ended early");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private void respondJson(OutputStream out, int code, JsonObject json) throws IOException {
        respond(out, code, "application/json", json == null ? new byte[0] : gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(OutputStream out, String method, String path, String query, Map<String, String> headers,
                        byte[] body) throws IOException {
        String auth = headers.get("authorization");
        if (path.equals(PREFIX + "/get_access_token") && method.equals("GET")) {
            // Client token: Basic base64(clientId:clientSecret), grant_type=client_credentials.
            String[] pair = auth != null && auth.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)
                    : null;
            String token = pair != null && pair.length == 2 && query.contains("grant_type=client_credentials")
                    ? hub.clientToken(pair[0], pair[1]) : null;
            respondJson(out, token == null ? 401 : 200, token == null ? null : tokenJson(token, null));
        } else if (path.equals(PREFIX + "/get_access_token") && method.equals("POST")) {
            // User token by password grant, or by SSO (the host's token: client id and secret with the username).
            JsonObject req = parse(body);
            String grant = str(req, "grant_type");
            String user = str(req, "username");
            if (req == null || grant == null || user == null) {
                respondJson(out, 400, error("grant_type and username are required"));
                return;
            }
            String token = grant.equals("password")
                    ? hub.passwordToken(str(req, "client_id"), str(req, "client_secret"), user, str(req, "password"))
                    : grant.equals("sso") ? hub.ssoToken(str(req, "client_id"), str(req, "client_secret"), user) : null;
            respondJson(out, token == null ? 401 : 200, token == null ? error("invalid grant") : tokenJson(token, user));
        } else if (path.equals(PREFIX + "/add_user") && (method.equals("PUT") || method.equals("POST"))) {
            JsonObject req = parse(body);
            String user = req == null ? null : str(req, "username") != null ? str(req, "username") : str(req, "user_id");
            String clientToken = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            if (!hub.isClientToken(clientToken)) {
                respondJson(out, 401, error("client token required"));
                return;
            }
            String token = user == null ? null : hub.addUser(clientToken, user, str(req, "password"));
            respondJson(out, token == null ? 400 : 200, token == null ? error("user cannot be added") : tokenJson(token, user));
        } else if (path.equals(PREFIX + "/upload_image") && method.equals("POST")) {
            byte[] image = imageBytes(headers.get("content-type"), body);
            if (image == null || image.length == 0) {
                respondJson(out, 400, error("no image"));
                return;
            }
            String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            images.put(name, image);
            JsonObject reply = new JsonObject();
            reply.addProperty("url", url() + "/images/" + name);
            respondJson(out, 200, reply);
        } else if (path.startsWith(PREFIX + "/images/") && method.equals("GET")) {
            byte[] image = images.get(path.substring((PREFIX + "/images/").length()));
            if (image == null) {
                respondJson(out, 404, error("no such image"));
            } else {
                respond(out, 200, "image/jpeg", image);
            }
        } else {
            respondJson(out, 404, error("not found"));
        }
    }

    private JsonObject tokenJson(String token, String owner) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", TOKEN_LIFETIME);
        if (owner != null) {
            json.addProperty("resource_owner", owner);
        }
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private JsonObject parse(byte[] body) {
        try {
            return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject json, String key) {
        return json != null && json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }

    /** The raw body, or the first part of a multipart/form-data body. */
    private static byte[] imageBytes(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return body;
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        int headEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1), headEnd);
        return end < 0 ? null : Arrays.copyOfRange(body, headEnd + 4, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- websocket

    private void serveWebSocket(final Socket socket, byte[] head) throws IOException {
        final OutputStream out = socket.getOutputStream();
        final ChatHub.Conn conn = new ChatHub.Conn();
        WebSocketAdapter listener = new WebSocketAdapter() {
            @Override
            public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket ws, Draft draft,
                                                                               ClientHandshake request) throws InvalidDataException {
                String auth = request.getFieldValue("Authorization");
                conn.user = auth.startsWith("Bearer ") ? hub.userForToken(auth.substring(7).trim()) : null;
                if (conn.user == null || !request.getResourceDescriptor().startsWith(PREFIX + "/websocket")) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "invalid user token");
                }
                return super.onWebsocketHandshakeReceivedAsServer(ws, draft, request);
            }

            @Override
            public void onWebsocketOpen(WebSocket ws, Handshakedata handshake) {
                hub.opened(conn);
            }

            @Override
            public void onWebsocketMessage(WebSocket ws, String message) {
                try {
                    hub.received(conn, message);
                } catch (RuntimeException e) {
                    // A frame of the wrong shape is dropped; the socket stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onWebsocketMessage(WebSocket ws, ByteBuffer blob) {
            }

            @Override
            public void onWebsocketClose(WebSocket ws, int code, String reason, boolean remote) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }

            @Override
            public void onWebsocketClosing(WebSocket ws, int code, String reason, boolean remote) {
            }

            @Override
            public void onWebsocketCloseInitiated(WebSocket ws, int code, String reason) {
            }

            @Override
            public void onWebsocketError(WebSocket ws, Exception ex) {
            }

            @Override
            public void onWriteDemand(WebSocket ws) {
                synchronized (out) {
                    ByteBuffer buf;
                    try {
                        while ((buf = ((WebSocketImpl) ws).outQueue.poll()) != null) {
                            out.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
                        }
                        out.flush();
                    } catch (IOException e) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            @Override
            public InetSocketAddress getLocalSocketAddress(WebSocket ws) {
                return (InetSocketAddress) socket.getLocalSocketAddress();
            }

            @Override
            public InetSocketAddress getRemoteSocketAddress(WebSocket ws) {
                return (InetSocketAddress) socket.getRemoteSocketAddress();
            }
        };
        Draft draft = new Draft_6455(Collections.<IExtension>emptyList(),
                Arrays.<IProtocol>asList(new Protocol("hashtalk"), new Protocol("")));
        WebSocketImpl ws = new WebSocketImpl(listener, Collections.singletonList(draft));
        conn.ws = ws;
        conn.socket = socket;
        try {
            ws.decode(ByteBuffer.wrap(head));
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[16384];
            int n;
            while (!socket.isClosed() && (n = in.read(buf)) != -1) {
                ws.decode(ByteBuffer.wrap(Arrays.copyOf(buf, n)));
            }
        } catch (IOException ignored) {
        } finally {
            ws.eot();
            hub.closed(conn);
        }
    }
}
