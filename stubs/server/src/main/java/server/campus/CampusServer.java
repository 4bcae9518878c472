// Stand-in for the campus backend (the *.php endpoints BakarService posts to): form POST in, JSON out, state in memory.
package server.campus;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CampusServer {
    static final double CAMPUS_KM = 1.0, NEARBY_KM = 25.0;
    static final int PAGE = 20, FLAG_LIMIT = 3, BAN_HOURS = 24, BROWSE_LIMIT = 10, DETACH_DAYS = 10;
    static final long DAY = 24L * 3600 * 1000;
    static final String PATH = "/Android/v1.22/";

    static class Campus { String id, name, address; double lat, lng; }
    static class User { String id, device, campusId = "0", nickname = "", registrationId; int points, pValidated; Date validated = new Date(); Date banStart; int banHours; }
    static class Comment { String id, userId, nickname, text, campusName; Date date = new Date(); Set<String> flags = new HashSet<>(); }
    static class Bakar {
        String id, userId, campusId, targetId, nickname, text, imageUrl; int isPublic; boolean deleted; Date date = new Date();
        Map<String, Integer> votes = new HashMap<>(); Set<String> flags = new HashSet<>(); List<Comment> comments = new ArrayList<>();
        int score() { int s = 0; for (int v : votes.values()) s += v; return s; }
    }
    static class Profile { String userId, fbId, name, gender, age, dp, dpVisible, ownCampus, preference, description, everMatched = "0"; Date login = new Date(); boolean shared; }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Campus> campuses = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Bakar> bakars = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final Map<String, List<Long>> rateTimes = new HashMap<>();
    private final Set<String> blocks = new HashSet<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    // The app reads user id "0" as no campus and "2" as the announcement account: no user gets either.
    private int nextId = 3;

    private CampusServer(HttpServer http) throws IOException {
        this.http = http;
        InputStream in = CampusServer.class.getResourceAsStream("/campuses.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Campus c = new Campus();
            c.id = f[0]; c.name = f[1]; c.address = f[2]; c.lat = Double.parseDouble(f[3]); c.lng = Double.parseDouble(f[4]);
            campuses.add(c);
        }
        reader.close();
        http.createContext(PATH, this::handle);
    }

    public static CampusServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            CampusServer server = new CampusServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The campus requests (requestCampus.php) received so far: name, contact, lat, lng. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** Bans a user for the given hours from now, as enough flags on their content would. */
    public synchronized void ban(String userId, int hours) {
        User u = users.get(userId);
        u.banStart = new Date();
        u.banHours = hours;
    }

    public static void main(String[] args) {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Campus server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        int code = 200;
        String type = "application/json; charset=UTF-8";
        synchronized (this) {
            if (name.startsWith("images/") && images.containsKey(name)) {
                body = images.get(name);
                type = name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            } else {
                Map<String, String> p = form(ex);
                Map<String, Object> reply = reply(name.replace(".php", ""), p);
                if (reply == null) {
                    code = 404;
                    reply = new LinkedHashMap<>();
                    reply.put("status", "fail");
                }
                reply.put("delta", token());
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private String token() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 26; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    private Map<String, Object> reply(String call, Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "success");
        String uid = p.getOrDefault("user_id", "");
        User user = users.get(uid);
        switch (call) {
            case "getCampus": return locate(r, p.get("device_id1") + "|" + p.get("device_id2"), num(p.get("lat")), num(p.get("lng")), p.get("nickname"));
            case "postConfirmCampus": return confirm(r, p);
            case "updateValidation": {
                if (user == null) return fail(r, "Unknown user");
                Campus c = campus(user.campusId);
                Map<String, Object> info = campusInfo(user, c);
                if (c != null && km(c, num(p.get("lat")), num(p.get("lng"))) <= CAMPUS_KM) {
                    user.validated = new Date();
                    user.pValidated = 1;
                    info = campusInfo(user, c);
                } else {
                    info.put("status", "fail");
                    info.put("message", "You are not on your campus");
                }
                r.put("info", Collections.singletonList(info));
                return r;
            }
            case "getAllCampuses": {
                List<Campus> all = new ArrayList<>(campuses);
                all.sort(Comparator.comparing(c -> c.name));
                r.put("info", select(all));
                return r;
            }
            case "requestCampus": {
                Map<String, String> req = new LinkedHashMap<>();
                for (String k : new String[]{"name", "contact", "lat", "lng"}) if (p.containsKey(k)) req.put(k, p.get(k));
                requests.add(req);
                r.put("message", "Thanks, we will get your campus on board");
                return r;
            }
            case "getVersion":
                r.put("latest_version", 22);
                r.put("launch_id", campuses.size());
                r.put("version_details", "Version 1.22");
                return r;
            case "getLaunchedCampuses": {
                List<Map<String, Object>> info = new ArrayList<>();
                for (int i = Math.max(0, (int) num(p.get("launch_id"))); i < campuses.size(); i++) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("campus_id", Integer.parseInt(campuses.get(i).id));
                    m.put("launch_id", i + 1);
                    m.put("name", campuses.get(i).name);
                    info.add(m);
                }
                r.put("info", info);
                return r;
            }
            case "registerForNotification":
                if (user == null) return fail(r, "Unknown user");
                user.registrationId = p.get("registration_id");
                return r;
            case "getNewMessages": case "getHotMessages": case "getMyMessages": case "getAllMessages":
                return list(r, call, user, p);
            case "postMessage": {
                String banned = banned(user);
                if (banned != null) return fail(r, banned);
                String text = p.getOrDefault("bakar", "").trim();
                if (text.isEmpty() && !p.containsKey("image")) return fail(r, "Bakar is empty");
                Bakar b = new Bakar();
                b.id = String.valueOf(nextId++);
                b.userId = uid;
                b.campusId = user.campusId;
                b.targetId = campus(p.get("target_campus_id")) != null ? p.get("target_campus_id") : "0";
                b.isPublic = "1".equals(p.get("isPublic")) ? 1 : 0;
                b.nickname = p.getOrDefault("nickname", "");
                b.text = text;
                if (p.containsKey("image")) {
                    String file = "images/" + b.id + "." + ("gif".equals(p.get("image_extension")) ? "gif" : "jpeg");
                    images.put(file, Base64.getMimeDecoder().decode(p.get("image")));
                    b.imageUrl = url() + file;
                }
                bakars.put(b.id, b);
                r.put("bakar_id", b.id);
                r.put("message", "Bakar posted");
                return r;
            }
            case "postComment": {
                String banned = banned(user);
                if (banned != null) return fail(r, banned);
                Bakar b = visible(p.get("bakar_id"));
                String text = p.getOrDefault("comment", "").trim();
                if (b == null) return fail(r, "This bakar is no more");
                if (text.isEmpty()) return fail(r, "Comment is empty");
                Comment c = new Comment();
                c.id = String.valueOf(nextId++);
                c.userId = uid;
                c.nickname = p.getOrDefault("nickname", "");
                c.text = text;
                Campus campus = campus(user.campusId);
                c.campusName = campus == null ? "" : campus.name;
                b.comments.add(c);
                r.put("comment_id", c.id);
                r.put("message", "Comment posted");
                return r;
            }
            case "postVote": {
                Bakar b = visible(p.get("bakar_id"));
                if (user == null || b == null) return fail(r, "This bakar is no more");
                b.votes.put(uid, "1".equals(p.get("upvote")) ? 1 : "1".equals(p.get("downvote")) ? -1 : 0);
                return r;
            }
            case "postFlag": return flag(r, user, p);
            case "getMessageDetailsNew": {
                Bakar b = visible(p.get("bakar_id"));
                if (b == null) return fail(r, "This bakar is no more");
                Map<String, Object> m = message(b, uid);
                m.put("nick_name", m.remove("nickname"));
                m.put("totalComments", m.remove("comments"));
                List<Map<String, Object>> comments = new ArrayList<>();
                for (Comment c : b.comments) {
                    if (c.flags.size() >= FLAG_LIMIT) continue;
                    Map<String, Object> cm = new LinkedHashMap<>();
                    cm.put("comment_id", c.id);
                    cm.put("comment_user_id", c.userId);
                    cm.put("comment_nickname", c.nickname);
                    cm.put("comment", c.text);
                    cm.put("comment_campus", c.campusName);
                    cm.put("add_date", date(c.date));
                    cm.put("comment_flag", c.flags.contains(uid) ? 1 : 0);
                    comments.add(cm);
                }
                m.put("comments", comments);
                r.put("info", Collections.singletonList(m));
                return r;
            }
            case "postNickname": {
                String nick = p.getOrDefault("nickname", "").trim();
                if (user == null || nick.isEmpty()) return fail(r, "Nickname missing");
                for (User other : users.values())
                    if (other != user && other.campusId.equals(user.campusId) && other.nickname.equalsIgnoreCase(nick)) {
                        r.put("message", "exists");
                        return r;
                    }
                user.nickname = nick;
                r.put("message", "updated");
                return r;
            }
            case "deleteBakar": case "editBakar": {
                Bakar b = visible(p.get("bakar_id"));
                if (b == null || !b.userId.equals(uid)) return fail(r, "You can not change this bakar");
                if (call.equals("deleteBakar")) b.deleted = true;
                else if (p.getOrDefault("bakar", "").trim().isEmpty()) return fail(r, "Bakar is empty");
                else b.text = p.get("bakar").trim();
                r.put("message", call.equals("deleteBakar") ? "Bakar deleted" : "Bakar updated");
                return r;
            }
            case "postDatingProfile": return datingProfile(r, user, p);
            case "getDatingProfile": {
                Profile pr = profiles.get(uid);
                r.put("message", pr == null ? "not found" : "found");
                r.put("info", pr == null ? new ArrayList<>() : Collections.singletonList(own(pr)));
                if (pr != null) pr.login = new Date();
                return r;
            }
            case "getPotentialMatches": return potential(r, profiles.get(uid), "yes".equals(p.get("fb_share")));
            case "matchAction": {
                String me = p.get("primary_user_id"), other = p.get("match_user_id");
                if (!profiles.containsKey(me) || !profiles.containsKey(other)) return fail(r, "Unknown profile");
                ratings.computeIfAbsent(me, k -> new HashMap<>()).put(other, (int) num(p.get("rating")));
                rateTimes.computeIfAbsent(me, k -> new ArrayList<>()).add(System.currentTimeMillis());
                if (matched(me, other)) {
                    profiles.get(me).everMatched = "1";
                    profiles.get(other).everMatched = "1";
                }
                return r;
            }
            case "getMatches": {
                Profile me = profiles.get(uid);
                if (me == null) return fail(r, "Unknown profile");
                Set<String> known = new HashSet<>();
                if (p.containsKey("match_ids")) known.addAll(Arrays.asList(p.get("match_ids").split(",")));
                List<Map<String, Object>> add = new ArrayList<>(), delete = new ArrayList<>();
                for (Profile o : profiles.values())
                    if (matched(uid, o.userId) && !known.remove(o.userId)) add.add(card(o, me));
                for (String id : known) {
                    Map<String, Object> gone = profiles.containsKey(id) ? card(profiles.get(id), me) : new LinkedHashMap<>();
                    gone.put("user_id", id);
                    delete.add(gone);
                }
                r.put("add", add);
                r.put("delete", delete);
                return r;
            }
            case "blockMatch":
                blocks.add(p.get("primary_user_id") + "|" + p.get("match_user_id"));
                return r;
            case "getMatchInfo": {
                Profile me = profiles.get(p.get("primary_user_id")), o = profiles.get(uid);
                if (me == null || o == null || !matched(me.userId, o.userId)) return fail(r, "No such match");
                r.put("info", Collections.singletonList(card(o, me)));
                return r;
            }
            case "logoutUser":
                if (profiles.remove(uid) == null) return fail(r, "Unknown profile");
                return r;
            default:
                return null;
        }
    }

    private Map<String, Object> fail(Map<String, Object> r, String message) {
        r.put("status", "fail");
        r.put("message", message);
        return r;
    }

    // getCampus.php: the nearest campus within CAMPUS_KM, else the campuses within NEARBY_KM to choose from, else none.
    private Map<String, Object> locate(Map<String, Object> r, String device, double lat, double lng, String nickname) {
        List<Campus> near = new ArrayList<>();
        for (Campus c : campuses) if (km(c, lat, lng) <= NEARBY_KM) near.add(c);
        near.sort(Comparator.comparingDouble(c -> km(c, lat, lng)));
        Map<String, Object> info = new LinkedHashMap<>();
        if (!near.isEmpty() && km(near.get(0), lat, lng) <= CAMPUS_KM) {
            User u = user(device, near.get(0).id, 1);
            if (u.nickname.isEmpty() && nickname != null) u.nickname = nickname;
            r.put("nickname", u.nickname);
            r.put("mypoints", u.points);
            info = campusInfo(u, near.get(0));
        } else if (!near.isEmpty()) {
            info.put("status", "fail");
            info.put("campus_select", select(near));
        } else {
            info.put("status", "fail");
            info.put("message", "No campus found near you");
        }
        r.put("info", Collections.singletonList(info));
        return r;
    }

    // postConfirmCampus.php: the campus the user picked from a list, or "0" for none.
    private Map<String, Object> confirm(Map<String, Object> r, Map<String, String> p) {
        String id = p.getOrDefault("campus_id", "0");
        Campus c = campus(id);
        if (c == null && !"0".equals(id)) return fail(r, "Unknown campus");
        User u = user(p.get("device_id") + "|" + p.get("device_id2"), c == null ? "0" : id, 0);
        r.put("nickname", u.nickname);
        r.put("mypoints", u.points);
        r.put("info", Collections.singletonList(campusInfo(u, c)));
        return r;
    }

    private User user(String device, String campusId, int pValidated) {
        User u = null;
        for (User each : users.values()) if (each.device.equals(device)) u = each;
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextId++);
            u.device = device;
            users.put(u.id, u);
        }
        u.campusId = campusId;
        u.pValidated = pValidated;
        u.validated = new Date();
        return u;
    }

    private Map<String, Object> campusInfo(User u, Campus c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.put("campus_id", c == null ? "0" : c.id);
        m.put("name", c == null ? "" : c.name);
        m.put("address", c == null ? "" : c.address);
        m.put("user_id", u.id);
        m.put("detach_time", String.valueOf(DETACH_DAYS));
        m.put("last_validation_time", date(u.validated));
        m.put("isPValidated", u.pValidated);
        return m;
    }

    private static List<Map<String, String>> select(List<Campus> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Campus c : list) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("name", c.name);
            m.put("address", c.address);
            m.put("campus_id", c.id);
            out.add(m);
        }
        return out;
    }

    // The four feeds. new/my/all page by bakar id (last_seen = the last id sent), hot by the count already sent.
    private Map<String, Object> list(Map<String, Object> r, String call, User user, Map<String, String> p) {
        String campusId = p.getOrDefault("campus_id", "0"), uid = p.getOrDefault("user_id", "0");
        List<Bakar> all = new ArrayList<>();
        for (Bakar b : bakars.values()) {
            if (b.deleted || b.flags.size() >= FLAG_LIMIT) continue;
            boolean inCampus = b.campusId.equals(campusId) || b.targetId.equals(campusId);
            if (call.equals("getMyMessages") ? b.userId.equals(uid) : call.equals("getAllMessages") ? b.isPublic == 1 : inCampus) all.add(b);
        }
        Collections.reverse(all);
        boolean hot = call.equals("getHotMessages");
        int lastSeen = Math.max(0, (int) num(p.get(hot ? "last_seen_hot" : call.equals("getNewMessages") ? "last_seen_new" : call.equals("getMyMessages") ? "last_seen_my" : "last_seen_all")));
        List<Bakar> page = new ArrayList<>();
        if (hot) {
            all.sort((a, b) -> b.score() - a.score());
            page.addAll(all.subList(Math.min(lastSeen, all.size()), Math.min(lastSeen + PAGE, all.size())));
            lastSeen += page.size();
        } else {
            for (Bakar b : all) if (page.size() < PAGE && (lastSeen == 0 || Integer.parseInt(b.id) < lastSeen)) page.add(b);
            if (!page.isEmpty()) lastSeen = Integer.parseInt(page.get(page.size() - 1).id);
        }
        List<Map<String, Object>> info = new ArrayList<>();
        for (Bakar b : page) info.add(message(b, uid));
        r.put("last_seen", lastSeen);
        r.put("info", info);
        if (user != null && call.equals("getNewMessages")) {
            user.points += (int) num(p.get("mypoints"));
            r.put("mypoints", user.points);
            r.put("points_category", category(user.points));
            r.put("last_nick_name", user.nickname);
            boolean banned = banned(user) != null;
            r.put("mystatus", banned ? "I" : "A");
            if (banned) {
                r.put("banduration", user.banHours);
                r.put("banstarttime", date(user.banStart));
            }
        }
        return r;
    }

    private Map<String, Object> message(Bakar b, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        Integer vote = b.votes.get(uid);
        Campus from = campus(b.campusId), to = campus(b.targetId);
        User author = users.get(b.userId);
        m.put("bakar_id", b.id);
        m.put("user_id", b.userId);
        m.put("nickname", b.nickname);
        m.put("bakar", b.text);
        m.put("image_url", b.imageUrl);
        m.put("campus_from", b.isPublic == 1 && from != null ? from.name : "");
        m.put("campus_to", to != null ? to.name : "");
        m.put("add_date", date(b.date));
        m.put("votes", b.score());
        int comments = 0;
        for (Comment c : b.comments) if (c.flags.size() < FLAG_LIMIT) comments++;
        m.put("comments", comments);
        m.put("isPublic", b.isPublic);
        m.put("flag", b.flags.contains(uid) ? 1 : 0);
        m.put("upvote", vote != null && vote == 1 ? 1 : 0);
        m.put("downvote", vote != null && vote == -1 ? 1 : 0);
        m.put("points", author == null ? 0 : author.points);
        return m;
    }

    // Levels as the app shows them: Newbie, Master (500), Legend (3000), RockStar (12000), God (30000).
    static int category(int points) {
        int[] limits = {500, 3000, 12000, 30000};
        int level = 1;
        for (int limit : limits) if (points >= limit) level++;
        return level;
    }

    private String banned(User u) {
        if (u == null) return "Unknown user";
        if (u.banStart == null || u.banStart.getTime() + u.banHours * 3600000L <= System.currentTimeMillis()) return null;
        return "You are banned for " + u.banHours + " hours";
    }

    private Bakar visible(String id) {
        Bakar b = id == null ? null : bakars.get(id);
        return b == null || b.deleted || b.flags.size() >= FLAG_LIMIT ? null : b;
    }

    // postFlag.php: FLAG_LIMIT users flagging a bakar or comment take it down and ban its author.
    private Map<String, Object> flag(Map<String, Object> r, User user, Map<String, String> p) {
        String id = p.get("content_id");
        Set<String> flags = null;
        String author = null;
        if ("offensive_comment".equals(p.get("flag_type"))) {
            for (Bakar b : bakars.values())
                for (Comment c : b.comments) if (c.id.equals(id)) { flags = c.flags; author = c.userId; }
        } else {
            Bakar b = visible(id);
            if (b != null) { flags = b.flags; author = b.userId; }
        }
        if (user == null || flags == null) return fail(r, "Nothing to report");
        if (!flags.add(user.id)) {
            r.put("info", "You have already reported this");
            return r;
        }
        if (flags.size() == FLAG_LIMIT && users.containsKey(author)) ban(author, BAN_HOURS);
        r.put("info", "Thanks for reporting. We will look into it");
        return r;
    }

    private Map<String, Object> datingProfile(Map<String, Object> r, User user, Map<String, String> p) {
        boolean insert = "insert".equals(p.get("action"));
        Profile pr = user == null ? null : insert ? new Profile() : profiles.get(user.id);
        if (pr == null) return fail(r, "Unknown user");
        if (insert) {
            if (!"male".equals(p.get("fb_gender")) && !"female".equals(p.get("fb_gender"))) return fail(r, "Gender missing");
            pr.userId = user.id;
            pr.fbId = p.get("fb_profileid");
            pr.name = p.getOrDefault("fb_name", "");
            pr.gender = p.getOrDefault("fb_gender", "");
            pr.age = p.getOrDefault("fb_age", "0");
            pr.dp = p.getOrDefault("fb_dp", "");
        } else if (p.containsKey("fb_dp")) {
            pr.dp = p.get("fb_dp");
        }
        pr.dpVisible = p.getOrDefault("dp_visible", "0");
        pr.ownCampus = p.getOrDefault("own_campus", "0");
        pr.preference = p.getOrDefault("preference", "");
        pr.description = p.getOrDefault("description", "");
        profiles.put(pr.userId, pr);
        r.put("info", Collections.singletonList(own(pr)));
        return r;
    }

    private Map<String, Object> own(Profile pr) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", pr.userId);
        m.put("name", pr.name);
        m.put("gender", pr.gender);
        m.put("campus_id", users.get(pr.userId).campusId);
        m.put("description", pr.description);
        m.put("dp_visible", pr.dpVisible);
        m.put("own_campus_visible", pr.ownCampus);
        m.put("dp", pr.dp);
        m.put("preference", pr.preference);
        m.put("ever_matched", pr.everMatched);
        m.put("age", pr.age);
        return m;
    }

    // getPotentialMatches.php: unrated profiles of the preferred gender who prefer mine, nearest (then newest) first,
    // BROWSE_LIMIT ratings a day (twice that once after a share); message "No" when nobody is left,
    // else the hours until more when the day's ratings are used up.
    private Map<String, Object> potential(Map<String, Object> r, Profile me, boolean share) {
        if (me == null) return fail(r, "Unknown profile");
        if (share) me.shared = true;
        r.put("has_shared", me.shared ? "yes" : "no");
        Map<String, Integer> rated = ratings.getOrDefault(me.userId, Collections.emptyMap());
        List<Profile> list = new ArrayList<>();
        for (Profile o : profiles.values())
            if (!o.userId.equals(me.userId) && o.gender.equals(me.preference) && o.preference.equals(me.gender)
                    && !rated.containsKey(o.userId) && !blocked(me.userId, o.userId)) list.add(o);
        Campus mine = campus(users.get(me.userId).campusId);
        list.sort(Comparator.<Profile>comparingDouble(o -> distance(mine, campus(users.get(o.userId).campusId)))
                .thenComparing(o -> -Integer.parseInt(o.userId)));
        long now = System.currentTimeMillis();
        List<Long> times = rateTimes.getOrDefault(me.userId, new ArrayList<>());
        times.removeIf(t -> t <= now - DAY);
        int left = BROWSE_LIMIT * (me.shared ? 2 : 1) - times.size();
        if (list.isEmpty()) return fail(r, "No");
        if (left <= 0) return fail(r, String.valueOf((times.get(0) + DAY - now + 3599999) / 3600000));
        List<Map<String, Object>> info = new ArrayList<>();
        for (Profile o : list.subList(0, Math.min(left, list.size()))) info.add(card(o, me));
        r.put("message", "Yes");
        r.put("info", info);
        return r;
    }

    // Another user's card as `viewer` sees it.
    private Map<String, Object> card(Profile o, Profile viewer) {
        Campus campus = campus(users.get(o.userId).campusId);
        double km = distance(campus(users.get(viewer.userId).campusId), campus);
        Integer liked = ratings.getOrDefault(o.userId, Collections.emptyMap()).get(viewer.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", o.userId);
        m.put("name", o.name);
        m.put("age", o.age);
        m.put("gender", o.gender);
        m.put("college", "1".equals(o.ownCampus) && campus != null ? campus.name : "");
        m.put("city", "1".equals(o.ownCampus) && campus != null ? campus.address : "");
        m.put("description", o.description);
        m.put("dp", "1".equals(o.dpVisible) ? o.dp : "");
        m.put("match_action", liked != null && liked >= 4 ? "1" : "0");
        m.put("distance", String.valueOf(Math.round(km)));
        m.put("last_login_time", date(o.login));
        return m;
    }

    private boolean matched(String a, String b) {
        Integer ab = ratings.getOrDefault(a, Collections.emptyMap()).get(b), ba = ratings.getOrDefault(b, Collections.emptyMap()).get(a);
        return ab != null && ba != null && ab >= 4 && ba >= 4 && !blocked(a, b);
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + "|" + b) || blocks.contains(b + "|" + a);
    }

    private Campus campus(String id) {
        for (Campus c : campuses) if (c.id.equals(id)) return c;
        return null;
    }

    private static double distance(Campus a, Campus b) {
        return a == null || b == null ? 0 : a == b ? 0 : km(a, b.lat, b.lng);
    }

    static double km(Campus c, double lat, double lng) {
        double dLat = Math.toRadians(lat - c.lat), dLng = Math.toRadians(lng - c.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(c.lat)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String date(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
