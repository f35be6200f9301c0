package com.renrovio.evterel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrovio.evterel.stubserver.StandInServer.Fail;
import com.renrovio.evterel.stubserver.StandInServer.Req;
import com.renrovio.evterel.stubserver.Store.*;

import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import static com.renrovio.evterel.stubserver.Store.*;

/** The calls of shared/API.md; each returns the reply body (status 200) or throws Fail. */
final class Routes {
    private static final String[] INTERESTS = {"History", "Education", "Space", "Maths", "Nature", "COVID-19", "Science",
            "Meditation", "Weights", "Health", "Veganism", "Fitness", "Mindfulness", "Chill vibes", "Meet people", "Late night",
            "Crypto", "AI", "Web development", "Apple", "Marketing", "Data science", "Cybersecurity", "Android"};
    private static final String[] EMOJI = {"\uD83C\uDFFA", "\uD83D\uDD8D", "\uD83D\uDD2D", "\uD83C\uDFB1", "\uD83C\uDF32", "\uD83E\uDDA0",
            "\uD83E\uDDEC", "\uD83E\uDDD8", "\uD83C\uDFCB\uFE0F\u200D", "\uD83C\uDF4E", "\uD83E\uDD66", "\uD83D\uDC5F", "\uD83C\uDF43",
            "\uD83C\uDF77", "\uD83C\uDF7B", "\uD83C\uDF19", "\u2604\uFE0F", "\uD83E\uDDE0", "\uD83D\uDCBB", "\uD83C\uDF4F", "\uD83D\uDCC8",
            "\uD83D\uDCCA", "\uD83D\uDD12", "\uD83D\uDC7E"};
    private final Store s;

    Routes(Store s) { this.s = s; }

    static JsonObject ok(Object data) { return o("data", data, "errors", new JsonArray()); }

    private static Fail fail(int status, String message) { return new Fail(status, message); }

    Object handle(Req r) {
        if (r.path == null) throw fail(404, "Not found");
        switch (r.key) {
            case "POST sign_in": return signIn(r.json());
            case "POST sign_up": return signUp(r.form());
            case "GET users/email_available": return s.byEmail(r.q("email")) == null;
            case "POST reset_password":
                if (s.byEmail(r.q("email")) == null) throw fail(404, "Unknown email");
                return ok("Password reset instructions sent");
            case "GET interests": return ok(o("interests", interests()));
            case "DELETE sign_out": // the app clears its login first, so the device is known by its push id alone
                for (User u : s.users.values()) u.pushIds.remove(r.q("push_id"));
                s.devices.entrySet().removeIf(d -> d.getValue().equals(r.q("push_id")) && s.sessions.remove(d.getKey()) != null);
                return ok("Signed out");
            case "GET files/*":
                if (r.id(0) >= s.files.size()) throw fail(404, "No such file");
                return s.files.get(r.id(0));
        }
        User me = auth(r);
        switch (r.key) {
            case "GET profile": return userVO(me, r.token);
            case "PATCH profile": return editProfile(me, r.form(), r.token);
            case "PATCH profile/devices": if (!r.q("push_id").isEmpty()) me.pushIds.add(r.q("push_id")); return ok("ok");
            case "DELETE users": s.deleteUser(me); return ok("User deleted");
            case "GET profile/analytics": return analytics(me);
            case "GET profile/trendings": return trendings(me);
            case "GET channels": return channels(me, 0);
            case "GET channels/*": return channels(me, group(r.id(0)).id);
            case "POST channels": return addChannel(me, r);
            case "DELETE channels/*": {
                Channel c = s.channels.get(r.id(0));
                if (c == null) throw fail(404, "No such channel");
                if (!s.admin(c.groupId, me)) throw fail(403, "No permission");
                s.deleteChannel(c);
                return ok("Channel deleted");
            }
            case "POST chat_rooms/*/subscriptions": return subscribe(me, room(r, me), r.json());
            case "GET groups": return ok(o("groups", s.groups.values().stream().filter(g -> g.roles.containsKey(me.id)).map(g -> s.group(g, me)).collect(Collectors.toList())));
            case "GET groups/*": {
                Group g = group(r.id(0));
                if (!g.roles.containsKey(me.id)) throw fail(403, "Not a member");
                return ok(o("group", s.group(g, me)));
            }
            case "POST groups": return saveGroup(me, null, r.form());
            case "PATCH groups/*": return saveGroup(me, adminGroup(me, r.id(0)), r.form());
            case "DELETE groups/*": {
                Group g = group(r.id(0));
                if (!"owner".equals(g.roles.get(me.id))) throw fail(403, "Only the owner may delete the group");
                s.deleteGroup(g);
                return ok("Group deleted");
            }
            case "POST groups/*/members": {
                Group g = adminGroup(me, r.id(0));
                for (JsonElement e : r.json().getAsJsonArray("members")) {
                    User u = s.byEmail(e.getAsString());
                    if (u != null) g.roles.putIfAbsent(u.id, "member");
                }
                return ok(o("group", s.group(g, me)));
            }
            case "DELETE groups/*/members/*": return removeMember(me, group(r.id(0)), r.id(1));
            case "POST groups/*/admins": return setRole(me, r.id(0), r.json().get("id").getAsInt(), "admin");
            case "PATCH groups/*/admin": return setRole(me, r.id(0), Integer.parseInt(r.q("uid")), "admin");
            case "DELETE groups/*/admins/*": return setRole(me, r.id(0), r.id(1), "member");
            case "GET chat_rooms": return ok(o("chat_rooms", s.rooms.values().stream().filter(x -> s.listed(x, me)).map(x -> s.room(x, me)).collect(Collectors.toList())));
            case "GET chat_rooms/*": {
                Room x = room(r, me);
                Msg l = s.last(x);
                if (l != null) x.read.put(me.id, l.id);
                return ok(o("chat_room", s.room(x, me)));
            }
            case "POST chat_rooms": return newChatRoom(me, Integer.parseInt(r.q("app_user_id")));
            case "DELETE chat_rooms/*": return deleteRoom(me, r.id(0));
            case "GET chat_rooms/*/memberships": return ok(o("chat_room_memberships", s.members(s.members(room(r, me)), me)));
            case "POST chat_rooms/*/chat_messages": return send(me, room(r, me), r.json());
            case "POST search_app_users": return searchUsers(me, r.json());
            case "GET users/find": {
                String id = r.q("id");
                List<String> emails = Arrays.asList(r.q("emails").replaceAll("[\\[\\]\"\\s]", "").toLowerCase().split(","));
                return users(me, u -> id.isEmpty() ? emails.contains(u.email.toLowerCase()) : id.equals(String.valueOf(u.id)));
            }
            case "GET users": return users(me, u -> u != me);
            case "GET contacts": return users(me, u -> me.contacts.contains(u.id));
            case "GET text_searches/search": return textSearch(me, r.q("term").trim().toLowerCase());
            case "POST users/*/contact_request": return contactRequest(me, r.id(0));
            case "PATCH users/*/contact_request": return answerContact(me, r.id(0), "true".equals(r.q("accepted")));
            case "POST mutes": {
                JsonObject j = r.json();
                me.mutes.add(muteKey(str(j, "entity_type"), str(j, "entity_id")));
                return ok("Muted");
            }
            case "DELETE mutes": me.mutes.remove(muteKey(r.q("entity_type"), r.q("entity_id"))); return ok("Unmuted");
            case "POST users/*/block": me.blocked.add(target(me, r.id(0)).id); return ok("User blocked");
            case "POST reports/*/user":
                s.reports.add(new String[]{"" + me.id, "" + target(me, r.id(0)).id, str(r.json(), "reason")});
                return ok("User reported");
            default: throw fail(404, "No route " + r.key);
        }
    }

    // ---- users and profile
    private User auth(Req r) {
        String t = r.h.getFirst("X-AppUser-Token"), e = r.h.getFirst("X-AppUser-Email");
        String key = t + " " + (e == null ? "" : e.toLowerCase());
        Integer id = t == null || e == null ? null : s.sessions.get(key);
        User u = id == null ? null : s.users.get(id);
        if (u == null) throw fail(401, "Missing or invalid session");
        r.session = key;
        r.token = t;
        return u;
    }

    private JsonObject userVO(User u, String token) { return ok(o("app_user", s.user(u, u), "session", o("token", token))); }

    private JsonObject signIn(JsonObject j) {
        User u = s.byEmail(str(j, "email"));
        if (u == null || !u.password.equals(str(j, "password"))) throw fail(401, "Invalid email or password");
        String token = s.newSession(u);
        if (!str(j, "push_id").isEmpty()) { u.pushIds.add(str(j, "push_id")); s.devices.put(token + " " + u.email.toLowerCase(), str(j, "push_id")); }
        return userVO(u, token);
    }

    private static String f1(Map<String, List<String>> f, String k) { return f.containsKey(k) ? f.get(k).get(0) : ""; }

    private JsonObject signUp(Map<String, List<String>> f) {
        String email = f1(f, "email").trim(), pw = f1(f, "password");
        if (!email.contains("@") || pw.isEmpty() || f1(f, "name").isBlank()) throw fail(422, "Email, password and name are required");
        if (!pw.equals(f1(f, "password_confirmation"))) throw fail(422, "Password confirmation does not match");
        if (s.byEmail(email) != null) throw fail(422, "Email already taken");
        User u = new User();
        u.id = s.next(U, 0);
        u.email = email;
        u.password = pw;
        s.users.put(u.id, u);
        applyProfile(u, f);
        return userVO(u, s.newSession(u));
    }

    private JsonObject editProfile(User me, Map<String, List<String>> f, String token) {
        String email = f1(f, "email").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(me.email)) {
            if (s.byEmail(email) != null) throw fail(422, "Email already taken");
            me.email = email;
        }
        applyProfile(me, f);
        return userVO(me, token);
    }

    private void applyProfile(User u, Map<String, List<String>> f) {
        if (!f1(f, "name").isBlank()) u.name = f1(f, "name").trim();
        if (f.containsKey("surnames")) u.surnames = f1(f, "surnames").trim();
        for (String k : PROFILE) if (f.containsKey(k)) u.f.put(k, f1(f, k).trim());
        if (!f1(f, "avatar").isEmpty()) u.avatar = s.saveFile(f1(f, "avatar"));
        u.interests = f.getOrDefault("interest_ids[]", List.of()).stream().map(v -> Integer.parseInt(v.trim()))
                .filter(i -> i >= 1 && i <= 24).distinct().collect(Collectors.toList());
    }

    private JsonObject users(User me, Predicate<User> p) {
        return ok(o("users", s.users.values().stream().filter(p).map(u -> s.user(u, me)).collect(Collectors.toList())));
    }

    private JsonObject searchUsers(User me, JsonObject j) {
        JsonObject p = j.has("search_params") ? j.getAsJsonObject("search_params") : new JsonObject();
        List<Integer> wanted = ints(j.get("interest_ids"));
        int page = Math.max(1, str(j, "page").isEmpty() ? 1 : Integer.parseInt(str(j, "page")));
        String name = str(p, "full_name").trim().toLowerCase();
        return ok(o("users", s.users.values().stream()
                .filter(u -> u != me && !s.blocked(me, u) && (u.name + " " + u.surnames).toLowerCase().contains(name))
                .filter(u -> Arrays.stream(PROFILE).limit(6).allMatch(k -> u.f.getOrDefault(k, "").toLowerCase().contains(str(p, k).trim().toLowerCase())))
                .filter(u -> wanted.isEmpty() || u.interests.stream().anyMatch(wanted::contains))
                .skip((page - 1) * 25L).limit(25).map(u -> s.user(u, me)).collect(Collectors.toList())));
    }

    private User target(User me, int id) {
        Room x = s.rooms.get(id); // the app sends the 1:1 room's id; a user id is taken too
        if (x != null && "Chat".equals(x.type) && x.members.contains(me.id)) return s.users.get(s.peerId(x, me));
        if (!s.users.containsKey(id)) throw fail(404, "No such user");
        return s.users.get(id);
    }

    private static String muteKey(String type, String id) {
        if (!type.equals("ChatRoom") && !type.equals("AppUser")) throw fail(422, "entity_type must be ChatRoom or AppUser");
        return type + ":" + Integer.parseInt(id.trim());
    }

    private static List<JsonObject> interests() {
        List<JsonObject> l = new ArrayList<>();
        for (int i = 0; i < 24; i++)
            l.add(o("id", i + 1, "name", INTERESTS[i], "emoji", EMOJI[i], "interest_type", i < 7 ? "Knowledge" : i < 13 ? "Wellness" : i < 16 ? "Hanging out" : "Tech"));
        return l;
    }

    // ---- contacts
    private JsonObject contactRequest(User me, int id) {
        User t = s.users.get(id);
        if (t == null) throw fail(404, "No such user");
        if (t == me || me.contacts.contains(id)) throw fail(422, "Already a contact");
        if (s.blocked(me, t)) throw fail(403, "Blocked");
        Room x = s.privateRoom(me, id);
        if (x != null && x.pending) return ok("Contact request already pending");
        if (x == null) { x = s.newRoom("Chat", 0); x.members.add(me.id); x.members.add(id); }
        x.pending = true;
        x.initiator = me.id;
        x.contacted = id;
        return ok("Contact request sent");
    }

    private JsonObject answerContact(User me, int initiator, boolean accepted) {
        Room x = s.privateRoom(me, initiator);
        if (x == null || !x.pending || x.contacted != me.id) throw fail(404, "No pending contact request");
        if (accepted) {
            x.pending = false;
            x.contacted = 0;
            me.contacts.add(initiator);
            s.users.get(initiator).contacts.add(me.id);
        } else s.deleteRoom(x.id);
        return ok(accepted ? "Contact request accepted" : "Contact request declined");
    }

    // ---- groups and channels
    private Group group(int id) {
        Group g = s.groups.get(id);
        if (g == null) throw fail(404, "No such group");
        return g;
    }

    private Group adminGroup(User me, int id) {
        Group g = group(id);
        if (!s.admin(id, me)) throw fail(403, "No permission");
        return g;
    }

    private JsonObject saveGroup(User me, Group g, Map<String, List<String>> f) {
        String name = f1(f, "name").trim();
        if (g == null) {
            if (name.isEmpty()) throw fail(422, "Name is required");
            g = s.newGroup(0, 0, name, me.id);
        }
        if (!name.isEmpty()) g.name = name;
        if (f.containsKey("description")) g.description = f1(f, "description").trim();
        if (!f1(f, "avatar").isEmpty()) g.avatar = s.saveFile(f1(f, "avatar"));
        return ok(o("group", s.group(g, me)));
    }

    private JsonObject removeMember(User me, Group g, int uid) {
        if (uid != me.id && !s.admin(g.id, me)) throw fail(403, "No permission");
        String role = g.roles.get(uid);
        if (role == null) throw fail(404, "Not a member");
        if (role.equals("owner")) throw fail(403, "The owner cannot be removed");
        g.roles.remove(uid);
        return ok(o("group", s.group(g, me)));
    }

    private JsonObject setRole(User me, int gid, int uid, String role) {
        Group g = adminGroup(me, gid);
        String was = g.roles.get(uid);
        if (was == null) throw fail(404, "Not a member");
        if (was.equals("owner")) throw fail(403, "The owner's role cannot change");
        g.roles.put(uid, role);
        return ok(o("group", s.group(g, me)));
    }

    private JsonObject channels(User me, int groupId) {
        return ok(o("channels", s.channels.values().stream().filter(c -> (groupId == 0 || c.groupId == groupId) && s.canSee(c, me))
                .map(c -> s.channel(c, me)).collect(Collectors.toList())));
    }

    private JsonObject addChannel(User me, Req r) {
        int gid = Integer.parseInt(r.q("group_id"));
        adminGroup(me, gid);
        if (r.q("name").isBlank()) throw fail(422, "Name is required");
        Channel c = s.newChannel(0, 0, gid, r.q("name").trim(), r.q("description").trim(), false);
        c.subs.add(me.id);
        return ok(o("channel", s.channel(c, me)));
    }

    private JsonObject subscribe(User me, Room x, JsonObject j) {
        if (!"Channel".equals(x.type)) throw fail(422, "Not a channel");
        Channel c = s.channels.get(x.channelId);
        if (j.has("subscribed") && j.get("subscribed").getAsBoolean()) c.subs.add(me.id); else c.subs.remove(me.id);
        return ok(o("channel", s.channel(c, me)));
    }

    // ---- rooms and messages
    private Room room(Req r, User me) {
        Room x = s.rooms.get(r.id(0));
        if (x == null) throw fail(404, "No such chat room");
        if (!s.access(x, me)) throw fail(403, "No access to this chat room");
        return x;
    }

    private JsonObject newChatRoom(User me, int uid) {
        User t = s.users.get(uid);
        if (t == null) throw fail(404, "No such user");
        if (t == me) throw fail(422, "Cannot chat with yourself");
        if (s.blocked(me, t)) throw fail(403, "Blocked");
        Room x = s.privateRoom(me, uid);
        if (x == null) { x = s.newRoom("Chat", 0); x.members.add(me.id); x.members.add(uid); }
        return ok(o("chat_room", s.room(x, me)));
    }

    private JsonObject deleteRoom(User me, int id) {
        Room x = s.rooms.get(id);
        if (x == null) throw fail(404, "No such chat room");
        boolean group = x.type.equals("Group"), channel = x.type.equals("Channel");
        if (group ? !"owner".equals(s.groups.get(x.groupId).roles.get(me.id)) : channel ? !s.admin(x.groupId, me) : !x.members.contains(me.id)) throw fail(403, "No permission");
        if (group) s.deleteGroup(s.groups.get(x.groupId));
        else if (channel) s.deleteChannel(s.channels.get(x.channelId));
        else s.deleteRoom(id);
        return ok("Chat room deleted");
    }

    private JsonObject send(User me, Room x, JsonObject j) {
        if (x.pending) throw fail(403, "Contact request not accepted yet");
        if ("Chat".equals(x.type) && s.blocked(me, s.users.get(s.peerId(x, me)))) throw fail(403, "Blocked");
        Msg m = new Msg();
        m.type = str(j, "message_type");
        String body = str(j, "body");
        if (m.type.equals("text")) {
            if (body.isBlank()) throw fail(422, "Empty message");
        } else if (m.type.equals("image") || m.type.equals("audio")) {
            JsonObject a = j.has("attachment") && j.get("attachment").isJsonObject() ? j.getAsJsonObject("attachment") : new JsonObject();
            if (str(a, "file").isEmpty()) throw fail(422, "Attachment required");
            m.attachment = s.saveFile(str(a, "file"));
        } else throw fail(422, "Unknown message_type");
        m.html = body.isEmpty() ? "" : html(body);
        m.parentId = num(j, "parent_id");
        m.roomId = x.id;
        m.userId = me.id;
        m.id = s.next(M, 0);
        s.msgs.add(m);
        x.read.put(me.id, m.id);
        return ok(o("chat_message", s.msg(m)));
    }

    private JsonObject textSearch(User me, String t) {
        JsonArray msgs = new JsonArray(), rooms = new JsonArray();
        if (t.length() >= 3) {
            for (Room x : s.rooms.values()) {
                if (!s.access(x, me)) continue;
                JsonObject j = s.room(x, me);
                if (j.get("title").getAsString().toLowerCase().contains(t)) rooms.add(j);
            }
            for (int i = s.msgs.size() - 1; i >= 0; i--) {
                Msg m = s.msgs.get(i);
                if (s.access(s.rooms.get(m.roomId), me) && plain(m.html).toLowerCase().contains(t)) msgs.add(s.msg(m));
            }
        }
        return ok(o("msgs", msgs, "chat_rooms", rooms));
    }

    // ---- analytics and trendings, from stored messages, replies and reactions
    private JsonObject analytics(User me) {
        Set<Integer> mine = new HashSet<>();
        JsonArray reacted = new JsonArray(), replies = new JsonArray();
        int total = 0;
        for (Msg m : s.msgs) {
            if (m.userId != me.id) continue;
            mine.add(m.id);
            int n = Arrays.stream(m.reactions).sum();
            total += n;
            if (n == 0) continue;
            JsonObject rc = new JsonObject();
            for (int i = 0; i < 6; i++) rc.addProperty(REACTIONS[i], m.reactions[i]);
            reacted.add(o("message", s.msg(m), "reactions", rc));
        }
        for (Msg m : s.msgs) if (mine.contains(m.parentId) && m.userId != me.id) replies.add(s.msg(m));
        return ok(o("analytics", o("messages_count", mine.size(),
                "messages_reactions", o("reactions_count", total, "messages", reacted),
                "replied_messages", o("count", replies.size(), "messages", replies)), "status", "ready"));
    }

    private JsonObject trendings(User me) {
        Map<Integer, Integer> perRoom = new HashMap<>(), replies = new HashMap<>();
        for (Msg m : s.msgs) { perRoom.merge(m.roomId, 1, Integer::sum); replies.merge(m.parentId, 1, Integer::sum); }
        List<JsonObject> channels = s.channels.values().stream().filter(c -> s.canSee(c, me) && perRoom.containsKey(c.roomId))
                .sorted(Comparator.comparingInt((Channel c) -> -perRoom.get(c.roomId))).limit(5)
                .map(c -> s.channel(c, me)).collect(Collectors.toList());
        ToIntFunction<Msg> score = m -> Arrays.stream(m.reactions).sum() + replies.getOrDefault(m.id, 0);
        List<JsonObject> top = s.msgs.stream().filter(m -> m.userId == me.id && s.access(s.rooms.get(m.roomId), me) && score.applyAsInt(m) > 0)
                .sorted(Comparator.comparingInt(score).reversed()).limit(5)
                .map(m -> o("id", m.id, "body", m.html, "plain_body", plain(m.html), "created_at", date(m.at), "chat_room_id", m.roomId))
                .collect(Collectors.toList());
        return ok(o("tendency_channels", channels, "top_comments", top));
    }
}
