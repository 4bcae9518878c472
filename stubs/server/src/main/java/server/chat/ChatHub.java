// Stand-in for the chat service's state and routing (users, tokens, groups, hashtalk frames), for tests and local runs.
package server.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocketImpl;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Every frame routed to a user (messages, receipts, system messages) is kept until that user's
 * client acknowledges its uuid, and is sent again when the user connects.
 */
class ChatHub {

    static final String ROUTER = "router@talk-router.example";

    static class Conn {
        WebSocketImpl ws;
        Socket socket;
        String user;
        boolean idle;
    }

    private static class Client {
        String secret;
        String appId;
    }

    private static class User {
        String id;
        String password;
        /** False for an id that was only written to so far: it gets its messages when it signs in. */
        boolean registered;
        String name;
        String photo;
        long lastActivity = System.currentTimeMillis();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        final Set<String> contacts = new HashSet<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    private static class Group {
        String id;
        String owner;
        String name;
        String photo;
        boolean isPublic;
        boolean isOpen;
        final Set<String> members = new LinkedHashSet<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, String> clientTokens = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, List<Conn>> conns = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> pending = new HashMap<>();
    /** uuid of each routed message -> its sender, for receipts and to drop resent copies. */
    private final Map<String, String> senders = new HashMap<>();
    private final Set<String> delivered = new HashSet<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "chat-hub");
            t.setDaemon(true);
            return t;
        }
    });

    // ---------------------------------------------------------------- tokens (REST)

    /** Registers the client id on its first use; afterwards its secret must match. */
    synchronized String clientToken(String clientId, String secret) {
        Client client = checkClient(clientId, secret);
        if (client == null) {
            return null;
        }
        String token = Base64.getEncoder().encodeToString((client.appId + ":" + UUID.randomUUID())
                .getBytes(StandardCharsets.UTF_8));
        clientTokens.put(token, clientId);
        return token;
    }

    private Client checkClient(String clientId, String secret) {
        if (clientId == null || secret == null) {
            return null;
        }
        Client client = clients.get(clientId);
        if (client == null) {
            client = new Client();
            client.secret = secret;
            client.appId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            clients.put(clientId, client);
        }
        return client.secret.equals(secret) ? client : null;
    }

    synchronized boolean isClientToken(String token) {
        return token != null && clientTokens.containsKey(token);
    }

    synchronized String passwordToken(String clientId, String secret, String userId, String password) {
        User user = users.get(userId);
        if (checkClient(clientId, secret) == null || user == null || user.password == null
                || !user.password.equals(password)) {
            return null;
        }
        return issue(userId);
    }

    /** The host signs its users in: a known client's users are created on their first sign-in. */
    synchronized String ssoToken(String clientId, String secret, String userId) {
        if (checkClient(clientId, secret) == null) {
            return null;
        }
        if (users.get(userId) == null || !users.get(userId).registered) {
            newUser(userId, null);
        }
        return issue(userId);
    }

    /** The password must be base64(userId:appId) for the app of the client token. */
    synchronized String addUser(String clientToken, String userId, String password) {
        String appId = clients.get(clientTokens.get(clientToken)).appId;
        String expected = Base64.getEncoder().encodeToString((userId + ":" + appId).getBytes(StandardCharsets.UTF_8));
        User user = users.get(userId);
        if (!expected.equals(password) || (user != null && user.registered && !expected.equals(user.password))) {
            return null;
        }
        if (user == null || !user.registered) {
            newUser(userId, password);
        }
        return issue(userId);
    }

    private void newUser(String userId, String password) {
        User user = known(userId);
        user.password = password;
        user.registered = true;
    }

    /** The user with this id, kept unregistered until it signs in when it is new. */
    private User known(String userId) {
        User user = users.get(userId);
        if (user == null) {
            user = new User();
            user.id = userId;
            users.put(userId, user);
        }
        return user;
    }

    private String issue(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        userTokens.put(token, userId);
        return token;
    }

    /** The push tokens of the devices the user has registered with add_device and not removed. */
    synchronized List<String> devices(String userId) {
        List<String> tokens = new ArrayList<>();
        if (users.containsKey(userId)) {
            for (JsonObject device : users.get(userId).devices.values()) {
                tokens.add(ChatServer.str(device, "token"));
            }
        }
        return tokens;
    }

    /** Whether the user has a socket open that frames are sent to. */
    synchronized boolean connected(String userId) {
        return conns.containsKey(userId) && !conns.get(userId).isEmpty();
    }

    synchronized String userForToken(String token) {
        return userTokens.get(token);
    }

    // ---------------------------------------------------------------- connections

    synchronized void opened(final Conn conn) {
        // The client sets its frame callback just after the handshake: hand queued frames on a moment later.
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatHub.this) {
                    if (!conn.ws.isOpen()) {
                        return;
                    }
                    list(conns, conn.user).add(conn);
                    LinkedHashMap<String, JsonObject> queued = pending.get(conn.user);
                    if (queued != null) {
                        for (JsonObject frame : new ArrayList<>(queued.values())) {
                            send(conn, frame);
                        }
                    }
                }
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    synchronized void closed(Conn conn) {
        List<Conn> list = conns.get(conn.user);
        if (list != null) {
            list.remove(conn);
        }
        User user = users.get(conn.user);
        if (user != null) {
            user.lastActivity = System.currentTimeMillis();
        }
    }

    synchronized void closeAll() {
        for (List<Conn> list : conns.values()) {
            for (Conn conn : list) {
                try {
                    conn.socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        timer.shutdownNow();
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private void send(Conn conn, JsonObject frame) {
        try {
            if (conn.ws.isOpen()) {
                conn.ws.send(gson.toJson(frame));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** Sends to every open connection of the user, without keeping the frame. */
    private void sendLive(String user, JsonObject frame) {
        List<Conn> list = conns.get(user);
        if (list != null) {
            for (Conn conn : new ArrayList<>(list)) {
                send(conn, frame);
            }
        }
    }

    /** Keeps the frame until the user acknowledges it, and sends it now if the user is connected. */
    private void deliver(String user, JsonObject frame) {
        LinkedHashMap<String, JsonObject> queued = pending.get(user);
        if (queued == null) {
            queued = new LinkedHashMap<>();
            pending.put(user, queued);
        }
        queued.put(ChatServer.str(frame, "uuid"), frame);
        sendLive(user, frame);
    }

    private static JsonObject frame(String type, String from, String to, String text, String refUuid) {
        JsonObject frame = new JsonObject();
        frame.addProperty("uuid", UUID.randomUUID().toString());
        frame.addProperty("type", type);
        frame.addProperty("from", from);
        frame.addProperty("to", to);
        frame.addProperty("text", text);
        frame.addProperty("timestamp", System.currentTimeMillis());
        if (refUuid != null) {
            frame.addProperty("ref_uuid", refUuid);
        }
        return frame;
    }

    // ---------------------------------------------------------------- frames

    synchronized void received(Conn conn, String text) {
        JsonObject p;
        try {
            p = gson.fromJson(text, JsonObject.class);
        } catch (RuntimeException e) {
            return;
        }
        String type = p == null ? null : ChatServer.str(p, "type");
        User user = users.get(conn.user);
        if (type == null || user == null) {
            return;
        }
        user.lastActivity = System.currentTimeMillis();
        switch (type) {
            case "acknowledge":
                acknowledged(conn.user, ChatServer.str(p, "ref_uuid"));
                return;
            case "connection":
                conn.idle = p.has("idle") && p.get("idle").getAsBoolean();
                break;
            case "request":
                acknowledge(conn, p);
                request(conn, user, p);
                return;
            case "status":
                acknowledge(conn, p);
                status(conn.user, p);
                return;
            case "text":
            case "plugin":
            case "image":
            case "location":
            case "urls":
                acknowledge(conn, p);
                message(conn.user, p);
                return;
            default:
                return;
        }
        acknowledge(conn, p);
    }

    /** The server's receipt to the sender: the whole frame comes back as ref_msg. */
    private void acknowledge(Conn conn, JsonObject p) {
        JsonObject ack = frame("acknowledge", ChatServer.str(p, "from"), ChatServer.str(p, "to"), "ack",
                ChatServer.str(p, "uuid"));
        ack.add("ref_msg", p);
        send(conn, ack);
    }

    private void acknowledged(String user, String refUuid) {
        LinkedHashMap<String, JsonObject> queued = pending.get(user);
        JsonObject frame = queued == null || refUuid == null ? null : queued.remove(refUuid);
        String sender = senders.get(refUuid);
        if (frame != null && "text".equals(ChatServer.str(frame, "type")) && sender != null
                && !sender.equals(user) && delivered.add(refUuid)) {
            JsonObject receipt = frame("system", user, sender, "Delivered", refUuid);
            JsonObject sys = new JsonObject();
            sys.addProperty("command", "delivery_receipt");
            sys.addProperty("code", 200);
            receipt.add("sys_msg", sys);
            deliver(sender, receipt);
        }
    }

    private void message(String sender, JsonObject p) {
        String uuid = ChatServer.str(p, "uuid");
        String to = ChatServer.str(p, "to");
        if (uuid == null || senders.containsKey(uuid)) {
            return; // a resent copy, already routed
        }
        Group group = groups.get(to);
        if (to == null || (group == null && to.startsWith("grp:")) || (group != null && !group.members.contains(sender))) {
            JsonObject error = frame("system", ROUTER, sender, group != null ? "Not a member of the group"
                    : "No such participant", uuid);
            JsonObject sys = new JsonObject();
            sys.addProperty("command", "error");
            sys.addProperty("code", group != null ? 403 : 404);
            error.add("sys_msg", sys);
            deliver(sender, error);
            return;
        }
        senders.put(uuid, sender);
        for (String member : group != null ? group.members : java.util.Collections.singleton(to)) {
            User recipient = known(member);
            if ((group == null || !member.equals(sender)) && !recipient.blocked.contains(sender)) {
                recipient.contacts.add(sender);
                users.get(sender).contacts.add(member);
                deliver(member, p);
            }
        }
    }

    private void status(String sender, JsonObject p) {
        JsonElement status = p.get("status");
        String command = status != null && status.isJsonObject() ? ChatServer.str(status.getAsJsonObject(), "command") : null;
        String to = ChatServer.str(p, "to");
        if ("typing".equals(command)) {
            Group group = groups.get(to);
            if (group != null && group.members.contains(sender)) {
                for (String member : group.members) {
                    if (!member.equals(sender)) {
                        sendLive(member, p);
                    }
                }
            } else if (users.containsKey(to) && !users.get(to).blocked.contains(sender)) {
                sendLive(to, p);
            }
        } else if ("read_receipt".equals(command)) {
            // The receipt goes to whoever sent the message that was read.
            String target = senders.get(ChatServer.str(p, "ref_uuid"));
            target = target != null ? target : to;
            if (target != null && !target.equals(sender) && users.containsKey(target)) {
                deliver(target, p);
            }
        }
    }

    // ---------------------------------------------------------------- requests

    private void request(Conn conn, User user, JsonObject p) {
        JsonObject req = p.has("request") && p.get("request").isJsonObject() ? p.getAsJsonObject("request") : new JsonObject();
        String command = ChatServer.str(req, "command");
        if (command == null) {
            respond(conn, p, "unknown", "400", null, "No command");
            return;
        }
        String to = ChatServer.str(p, "to");
        Group group = groups.get(to);
        switch (command) {
            case "info": {
                String id = ChatServer.str(req, "id") != null ? ChatServer.str(req, "id") : to;
                Group g = groups.get(id);
                User u = users.get(id);
                if (g != null) {
                    respond(conn, p, command, "200", groupJson(g), "Group info");
                } else if (u != null && u.registered) {
                    respond(conn, p, command, "200", userJson(u, u == user), "User info");
                } else {
                    respond(conn, p, command, "404", null, "No such participant " + id);
                }
                return;
            }
            case "update_user": {
                if (has(req, "name")) {
                    user.name = req.get("name").getAsString();
                }
                if (has(req, "profile_photo")) {
                    user.photo = req.get("profile_photo").getAsString();
                }
                respond(conn, p, command, "200", userJson(user, true), "User updated");
                Set<String> others = new LinkedHashSet<>(user.contacts);
                for (Group g : groups.values()) {
                    if (g.members.contains(user.id)) {
                        others.addAll(g.members);
                    }
                }
                others.remove(user.id);
                for (String other : others) {
                    JsonObject sys = userJson(user, false);
                    sys.addProperty("command", "profile_update");
                    JsonObject frame = frame("system", user.id, other, "Profile updated", null);
                    frame.add("sys_msg", sys);
                    deliver(other, frame);
                }
                return;
            }
            case "block_participant":
            case "unblock_participant":
            case "mute_participant":
            case "unmute_participant": {
                Set<String> set = command.contains("block") ? user.blocked : user.muted;
                for (String id : strings(req, "participants")) {
                    if (command.startsWith("un")) {
                        set.remove(id);
                    } else if (!id.equals(user.id)) {
                        set.add(id);
                    }
                }
                respond(conn, p, command, "200", userJson(user, true), "Participants updated");
                return;
            }
            case "add_device":
            case "remove_device": {
                String id = ChatServer.str(req, "id") != null ? ChatServer.str(req, "id") : ChatServer.str(req, "token");
                if (id == null) {
                    respond(conn, p, command, "400", null, "No device id");
                } else {
                    if (command.equals("add_device")) {
                        user.devices.put(id, req);
                    } else {
                        user.devices.remove(id);
                    }
                    respond(conn, p, command, "200", null, "Devices updated");
                }
                return;
            }
            case "create_group":
                createGroup(conn, user, p, req);
                return;
            default:
                break;
        }
        if (!command.endsWith("_group")) {
            respond(conn, p, command, "400", null, "Unknown command " + command);
        } else if (group == null) {
            respond(conn, p, command, "404", null, "No such group " + to);
        } else {
            groupCommand(conn, user, p, req, command, group);
        }
    }

    private void createGroup(Conn conn, User user, JsonObject p, JsonObject req) {
        String id = ChatServer.str(req, "group_id");
        List<String> members = strings(req, "members");
        if (id == null || !has(req, "name")) {
            respond(conn, p, "create_group", "400", null, "Group id and name are required");
        } else if (groups.containsKey(id) || users.containsKey(id)) {
            respond(conn, p, "create_group", "409", null, "Group " + id + " exists");
        } else {
            Group group = new Group();
            group.id = id;
            group.owner = user.id;
            group.name = req.get("name").getAsString();
            group.photo = has(req, "profile_photo") ? req.get("profile_photo").getAsString() : null;
            group.isPublic = req.has("public_group") && req.get("public_group").getAsBoolean();
            group.isOpen = req.has("open_group") && req.get("open_group").getAsBoolean();
            group.members.add(user.id);
            group.members.addAll(members);
            for (String m : members) {
                known(m);
            }
            groups.put(id, group);
            respond(conn, p, "create_group", "200", groupJson(group), "Group created");
            notifyGroup(group, user.id, group.members, "added_to_group", "Added to group " + group.name, null);
        }
    }

    private void groupCommand(Conn conn, User user, JsonObject p, JsonObject req, String command, Group group) {
        boolean member = group.members.contains(user.id);
        boolean owner = user.id.equals(group.owner);
        List<String> members = strings(req, "members");
        String notice;
        Set<String> told = new LinkedHashSet<>(group.members);
        JsonArray left = null;
        switch (command) {
            case "join_group":
                // Anyone may join a public or open group; members add people to a closed one.
                if (!member && !group.isPublic && !group.isOpen) {
                    respond(conn, p, command, "403", null, "Group is closed");
                    return;
                }
                group.members.addAll(members);
                for (String m : members) {
                    known(m);
                }
                told.addAll(group.members);
                notice = "added_to_group";
                break;
            case "leave_group":
                // Members leave themselves; the owner removes anyone.
                for (String m : members) {
                    if (!owner && !m.equals(user.id)) {
                        respond(conn, p, command, "403", null, "Only the owner removes others");
                        return;
                    }
                }
                left = new JsonArray();
                for (String m : members) {
                    if (group.members.remove(m)) {
                        left.add(m);
                    }
                }
                if (!group.members.contains(group.owner)) {
                    group.owner = group.members.isEmpty() ? null : group.members.iterator().next();
                }
                if (group.members.isEmpty()) {
                    groups.remove(group.id);
                }
                notice = "left_group";
                break;
            case "update_group":
                if (!member) {
                    respond(conn, p, command, "403", null, "Not a member of the group");
                    return;
                }
                if (has(req, "name")) {
                    group.name = req.get("name").getAsString();
                }
                if (has(req, "profile_photo")) {
                    group.photo = req.get("profile_photo").getAsString();
                }
                notice = "group_updated";
                break;
            case "delete_group":
                if (!owner) {
                    respond(conn, p, command, "403", null, "Only the owner deletes the group");
                    return;
                }
                groups.remove(group.id);
                notice = "delete_group";
                break;
            default:
                respond(conn, p, command, "400", null, "Unknown command " + command);
                return;
        }
        respond(conn, p, command, "200", groupJson(group), "Done");
        notifyGroup(group, user.id, told, notice, notice.replace('_', ' '), left);
    }

    /** A system message with the group to each of the given users but the one who made the change. */
    private void notifyGroup(Group group, String by, Set<String> recipients, String command, String text, JsonArray left) {
        for (String m : recipients) {
            if (m.equals(by)) {
                continue;
            }
            JsonObject sys = groupJson(group);
            sys.addProperty("command", command);
            sys.addProperty("by", by);
            if (left != null) {
                sys.add("participants", left);
            }
            JsonObject frame = frame("system", group.id, m, text, null);
            frame.add("sys_msg", sys);
            deliver(m, frame);
        }
    }

    private void respond(Conn conn, JsonObject p, String command, String code, JsonObject body, String text) {
        JsonObject response = body != null ? body : new JsonObject();
        response.addProperty("command", command);
        response.addProperty("code", code);
        JsonObject frame = frame("response", ROUTER, conn.user, text, ChatServer.str(p, "uuid"));
        frame.add("response", response);
        send(conn, frame);
    }

    private JsonObject groupJson(Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", group.id);
        json.addProperty("name", group.name);
        json.addProperty("profile_photo", group.photo);
        json.add("members", gson.toJsonTree(new ArrayList<>(group.members)));
        json.addProperty("owner", group.owner);
        json.addProperty("public", group.isPublic);
        json.addProperty("open", group.isOpen);
        return json;
    }

    /** Others see a user without the block and mute lists. */
    private JsonObject userJson(User user, boolean self) {
        boolean online = false;
        for (Conn conn : conns.containsKey(user.id) ? conns.get(user.id) : new ArrayList<Conn>()) {
            online |= !conn.idle;
        }
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("profile_photo", user.photo);
        json.addProperty("last_activity", String.valueOf(user.lastActivity));
        json.addProperty("online", online);
        json.add("blocked_participants", gson.toJsonTree(self ? new ArrayList<>(user.blocked) : new ArrayList<String>()));
        json.add("muted_participants", gson.toJsonTree(self ? new ArrayList<>(user.muted) : new ArrayList<String>()));
        return json;
    }

    private static boolean has(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        if (json.has(key) && json.get(key).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }
}
