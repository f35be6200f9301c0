package com.renrovio.evterel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/** In-memory data of the stand-in server, the JSON views of it the app reads, and the seed loader. */
final class Store {
    static final String[] PROFILE = {"country", "city", "job_title", "professional_knowledge", "company", "sector", "public_status"};
    static final String[] REACTIONS = {"love", "funny", "curious", "dislike", "like", "celebrate"};
    static final int U = 0, G = 1, C = 2, R = 3, M = 4;

    static final class User {
        int id; String email = "", password = "", name = "", surnames = "", avatar = "";
        final Map<String, String> f = new HashMap<>();
        List<Integer> interests = new ArrayList<>();
        final Set<Integer> contacts = new HashSet<>(), blocked = new HashSet<>();
        final Set<String> mutes = new HashSet<>(), pushIds = new HashSet<>();
    }
    static final class Group { int id, roomId; String name = "", description = "", avatar = ""; final Map<Integer, String> roles = new LinkedHashMap<>(); }
    static final class Channel { int id, groupId, roomId; String name = "", description = ""; boolean isPublic; final Set<Integer> subs = new LinkedHashSet<>(); }
    /** type "Group", "Channel" or "Chat" (1:1, members kept here); a pending contact room has initiator/contacted set. */
    static final class Room { int id, groupId, channelId, initiator, contacted; String type; boolean pending; final List<Integer> members = new ArrayList<>(); final Map<Integer, Integer> read = new HashMap<>(); }
    static final class Msg { int id, roomId, userId, parentId; long at = System.currentTimeMillis(); String type = "text", html = "", attachment; final int[] reactions = new int[6]; }
    static final class Blob { final String type; final byte[] bytes; Blob(String t, byte[] b) { type = t; bytes = b; } }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Group> groups = new TreeMap<>();
    final Map<Integer, Channel> channels = new TreeMap<>();
    final Map<Integer, Room> rooms = new TreeMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Blob> files = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>(); // "token email" -> user id
    final Map<String, String> devices = new HashMap<>(); // session -> push id it signed in with
    final List<String[]> reports = new ArrayList<>();
    final int[] seq = new int[5];
    String base = "";

    int next(int kind, int id) { int v = id > 0 ? id : seq[kind] + 1; seq[kind] = Math.max(seq[kind], v); return v; }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    String newSession(User u) { String t = UUID.randomUUID().toString(); sessions.put(t + " " + u.email.toLowerCase(), u.id); return t; }

    Room newRoom(String type, int id) { Room r = new Room(); r.id = next(R, id); r.type = type; rooms.put(r.id, r); return r; }

    Group newGroup(int id, int roomId, String name, int owner) {
        Group g = new Group(); g.id = next(G, id); g.name = name; g.roles.put(owner, "owner");
        Room r = newRoom("Group", roomId); r.groupId = g.id; g.roomId = r.id; groups.put(g.id, g);
        return g;
    }

    Channel newChannel(int id, int roomId, int groupId, String name, String description, boolean isPublic) {
        Channel c = new Channel(); c.id = next(C, id); c.groupId = groupId; c.name = name; c.description = description; c.isPublic = isPublic;
        Room r = newRoom("Channel", roomId); r.groupId = groupId; r.channelId = c.id; c.roomId = r.id; channels.put(c.id, c);
        return c;
    }

    void deleteRoom(int id) { rooms.remove(id); msgs.removeIf(m -> m.roomId == id); }
    void deleteChannel(Channel c) { channels.remove(c.id); deleteRoom(c.roomId); }
    void deleteGroup(Group g) {
        for (Channel c : new ArrayList<>(channels.values())) if (c.groupId == g.id) deleteChannel(c);
        groups.remove(g.id); deleteRoom(g.roomId);
    }
    void deleteUser(User u) {
        users.remove(u.id);
        sessions.values().removeIf(v -> v == u.id);
        for (User o : users.values()) o.contacts.remove(u.id);
        for (Group g : new ArrayList<>(groups.values())) if ("owner".equals(g.roles.get(u.id))) deleteGroup(g); else g.roles.remove(u.id);
        for (Channel c : channels.values()) c.subs.remove(u.id);
        for (Room r : new ArrayList<>(rooms.values())) if (r.members.contains(u.id)) deleteRoom(r.id);
    }

    /** Saves a data URI as a served file and returns its URL; any other value is kept as sent. */
    String saveFile(String v) {
        int c = v.indexOf(',');
        if (!v.startsWith("data:") || c < 0) return v;
        String meta = v.substring(5, c);
        byte[] b = meta.endsWith(";base64") ? Base64.getMimeDecoder().decode(v.substring(c + 1)) : v.substring(c + 1).getBytes(UTF_8);
        files.add(new Blob(meta.split(";")[0], b));
        return base + "files/" + (files.size() - 1);
    }

    // ---- access rules
    int peerId(Room r, User me) { for (int id : r.members) if (id != me.id) return id; return me.id; }
    boolean blocked(User a, User b) { return b != null && (a.blocked.contains(b.id) || b.blocked.contains(a.id)); }
    boolean admin(int groupId, User me) { Group g = groups.get(groupId); String r = g == null ? null : g.roles.get(me.id); return "owner".equals(r) || "admin".equals(r); }
    boolean canSee(Channel c, User me) { return c.isPublic || groups.get(c.groupId).roles.containsKey(me.id); }
    /** Rooms listed in GET chat_rooms: groups the user is in, subscribed channels, unblocked 1:1 rooms. */
    boolean listed(Room r, User me) {
        switch (r.type) {
            case "Group": return groups.get(r.groupId).roles.containsKey(me.id);
            case "Channel": return channels.get(r.channelId).subs.contains(me.id);
            default: return r.members.contains(me.id) && !blocked(me, users.get(peerId(r, me)));
        }
    }
    boolean access(Room r, User me) { return r != null && (listed(r, me) || "Channel".equals(r.type) && canSee(channels.get(r.channelId), me)); }
    Room privateRoom(User me, int other) {
        for (Room r : rooms.values()) if ("Chat".equals(r.type) && other != me.id && r.members.contains(me.id) && r.members.contains(other)) return r;
        return null;
    }
    Map<Integer, String> members(Room r) {
        Map<Integer, String> m = new LinkedHashMap<>();
        if ("Group".equals(r.type)) m.putAll(groups.get(r.groupId).roles);
        else if ("Channel".equals(r.type)) for (int id : channels.get(r.channelId).subs) m.put(id, groups.get(r.groupId).roles.getOrDefault(id, "member"));
        else for (int id : r.members) m.put(id, "member");
        m.keySet().retainAll(users.keySet());
        return m;
    }
    int unread(Room r, User me) {
        int n = 0, read = r.read.getOrDefault(me.id, 0);
        for (Msg m : msgs) if (m.roomId == r.id && m.id > read && m.userId != me.id) n++;
        return n;
    }
    Msg last(Room r) { Msg l = null; for (Msg m : msgs) if (m.roomId == r.id) l = m; return l; }

    // ---- JSON views (keys = the app's model field names)
    JsonObject user(User u, User me) {
        JsonObject j = o("id", u.id, "name", u.name, "surnames", u.surnames, "email", u.email, "avatar_url", u.avatar);
        for (String k : PROFILE) j.addProperty(k, u.f.getOrDefault(k, ""));
        j.add("interests", el(u.interests));
        j.addProperty("muted", me.mutes.contains("AppUser:" + u.id));
        j.addProperty("is_contact", me.contacts.contains(u.id));
        return j;
    }
    JsonArray members(Map<Integer, String> m, User me) {
        JsonArray a = new JsonArray();
        m.forEach((id, role) -> {
            JsonObject j = user(users.get(id), me);
            Room p = privateRoom(me, id);
            j.addProperty("role", role);
            j.addProperty("private_chatroom_id", p == null ? 0 : p.id);
            a.add(j);
        });
        return a;
    }
    JsonObject room(Room r, User me) {
        Map<Integer, String> mem = members(r);
        String title, sub = "", desc = "", avatar = "", mute = "ChatRoom:" + r.id;
        int owner = 0, peer = 0;
        if ("Group".equals(r.type)) {
            Group g = groups.get(r.groupId);
            title = g.name; sub = desc = g.description; avatar = g.avatar; owner = g.id;
        } else if ("Channel".equals(r.type)) {
            Channel c = channels.get(r.channelId);
            title = c.name; sub = groups.get(c.groupId).name; desc = c.description; avatar = groups.get(c.groupId).avatar; owner = c.id;
        } else {
            User p = users.get(peerId(r, me));
            title = p.name + " " + p.surnames; sub = p.f.getOrDefault("job_title", ""); avatar = p.avatar; peer = p.id; mute = "AppUser:" + p.id;
        }
        Msg l = last(r);
        return o("id", r.id, "channelId", r.channelId, "title", title.trim(), "subtitle", sub, "description", desc,
                "owner_entity_type", r.type, "owner_entity_id", owner, "peer_id", peer, "members_count", mem.size(),
                "last_message", l == null ? null : o("id", l.id, "body", l.html, "created_at", date(l.at)),
                "members", members(mem, me), "chat_room_avatar_url", avatar, "muted", me.mutes.contains(mute),
                "unread_msgs", unread(r, me), "contact_pending", r.pending, "initiator_id", r.initiator == 0 ? null : r.initiator,
                "contacted_id", r.pending ? r.contacted : 0);
    }
    JsonObject channel(Channel c, User me) {
        return o("id", c.id, "name", c.name, "description", c.description, "is_public", c.isPublic, "group_name", groups.get(c.groupId).name,
                "group_id", c.groupId, "chat_room_id", c.roomId, "user_subscribed", c.subs.contains(me.id),
                "muted", me.mutes.contains("ChatRoom:" + c.roomId), "unread_msgs", unread(rooms.get(c.roomId), me));
    }
    JsonObject group(Group g, User me) {
        return o("id", g.id, "name", g.name, "description", g.description, "avatar_url", g.avatar, "chat_room_id", g.roomId, "members", members(members(rooms.get(g.roomId)), me));
    }
    JsonObject msg(Msg m) {
        return o("id", m.id, "body", m.html, "reactions_count", Arrays.stream(m.reactions).sum(), "attachment_url", m.attachment,
                "app_user_id", m.userId, "created_at", date(m.at), "chat_room_id", m.roomId);
    }

    // ---- helpers
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    static { DATE.setTimeZone(TimeZone.getTimeZone("UTC")); }
    static String date(long t) { return DATE.format(new Date(t)); }

    static String html(String text) {
        return "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>") + "</p>";
    }
    static String plain(String html) {
        return html.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(el(x)); return a; }
        return new JsonPrimitive(v.toString());
    }
    static JsonObject o(Object... kv) { JsonObject j = new JsonObject(); for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1])); return j; }
    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : ""; }
    static int num(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsInt() : 0; }
    static List<Integer> ints(JsonElement e) {
        List<Integer> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsInt());
        return l;
    }
    private static List<JsonObject> list(JsonObject j, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (j.has(k)) for (JsonElement x : j.getAsJsonArray(k)) l.add(x.getAsJsonObject());
        return l;
    }

    /*
     * Seed file: one JSON object, every list optional, ids optional unless referenced (rooms share one id space).
     *  "users":    [{"id","email","password","name","surnames","avatar_url", the PROFILE keys, "interests":[1..24]}]
     *  "contacts": [[userId, userId]]
     *  "groups":   [{"id","room","name","description","avatar_url","owner":userId,"admins":[userId],"members":[userId]}]
     *  "channels": [{"id","room","group","name","description","is_public","subscribers":[userId]}]
     *  "rooms":    [{"id","members":[userId,userId],"initiator","contacted"}]  1:1 rooms; "contacted" set = pending contact request
     *  "messages": [{"id","room","user","body" (HTML),"type","attachment_url","created_at","reply_to":msgId,
     *                "reactions":{"love","funny","curious","dislike","like","celebrate"}}]
     */
    void load(String path) throws IOException {
        JsonObject j = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), UTF_8)).getAsJsonObject();
        for (JsonObject u : list(j, "users")) {
            User x = new User();
            x.id = next(U, num(u, "id")); x.email = str(u, "email"); x.password = str(u, "password");
            x.name = str(u, "name"); x.surnames = str(u, "surnames"); x.avatar = str(u, "avatar_url");
            for (String k : PROFILE) x.f.put(k, str(u, k));
            x.interests = ints(u.get("interests"));
            users.put(x.id, x);
        }
        if (j.has("contacts")) for (JsonElement e : j.getAsJsonArray("contacts")) {
            int a = e.getAsJsonArray().get(0).getAsInt(), b = e.getAsJsonArray().get(1).getAsInt();
            users.get(a).contacts.add(b); users.get(b).contacts.add(a);
        }
        for (JsonObject g : list(j, "groups")) {
            Group x = newGroup(num(g, "id"), num(g, "room"), str(g, "name"), num(g, "owner"));
            x.description = str(g, "description"); x.avatar = str(g, "avatar_url");
            for (int a : ints(g.get("admins"))) x.roles.putIfAbsent(a, "admin");
            for (int a : ints(g.get("members"))) x.roles.putIfAbsent(a, "member");
        }
        for (JsonObject c : list(j, "channels"))
            newChannel(num(c, "id"), num(c, "room"), num(c, "group"), str(c, "name"), str(c, "description"), c.has("is_public") && c.get("is_public").getAsBoolean())
                    .subs.addAll(ints(c.get("subscribers")));
        for (JsonObject r : list(j, "rooms")) {
            Room x = newRoom("Chat", num(r, "id"));
            x.members.addAll(ints(r.get("members")));
            x.initiator = num(r, "initiator"); x.contacted = num(r, "contacted"); x.pending = x.contacted != 0;
        }
        for (JsonObject m : list(j, "messages")) {
            Msg x = new Msg();
            x.id = next(M, num(m, "id")); x.roomId = num(m, "room"); x.userId = num(m, "user"); x.parentId = num(m, "reply_to");
            x.html = str(m, "body"); x.type = m.has("type") ? str(m, "type") : "text";
            x.attachment = str(m, "attachment_url").isEmpty() ? null : str(m, "attachment_url");
            try { if (m.has("created_at")) x.at = DATE.parse(str(m, "created_at")).getTime(); } catch (ParseException e) { throw new IOException(e); }
            JsonObject rc = m.has("reactions") ? m.getAsJsonObject("reactions") : new JsonObject();
            for (int i = 0; i < 6; i++) x.reactions[i] = num(rc, REACTIONS[i]);
            msgs.add(x);
        }
        msgs.sort(Comparator.comparingInt(m -> m.id));
    }
}
