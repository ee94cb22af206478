// Replacement of the app's own servers (stubs/server): the in-memory state (users, tokens, follows, rooms, replays, ...), seeded from seed.json.
package com.galmeto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;

/**
 * The replacement server's whole state, in memory, filled from seed.json at start. Every read or
 * change of it runs while holding the Store's monitor (synchronized on the instance).
 */
final class Store {
    static final class Bound {
        int type;          // 1 QQ, 2 Weibo, 20 WeChat
        String uuid;       // the login key as the app sends it (80040002/80040003)
        String rawId;      // the platform's own user id (seed, 80040007/80040009)
        String nickname = "";
    }

    static final class Identity {
        String number, realName, front, onHand, rejectReason = "";
        long submittedAt;
        int status;        // 0 review, 1 approved, -1 refused
    }

    static final class User {
        long userId;
        String nickname = "", portrait = "", introduce = "", poster = "", token, phone, gtClientId;
        int gender, cityId, deviceId;
        boolean phoneVerified;             // old phone verified by 80070003, needed by 80040006
        final List<Bound> bound = new ArrayList<>();
        final Set<Long> follows = new LinkedHashSet<>();
        Identity identity;
    }

    static final class Room {
        final long actorId;
        String roomTheme = "", liveStream = "", pushStream = "", pushCode = "", liveId = "";
        int liveType, screenType = 2, shareCount;
        long liveStart, todayDay, todayMillis;
        final Set<WebSocket> members = new LinkedHashSet<>();   // the room socket's connections
        final Set<Long> viewers = new LinkedHashSet<>();     // users seen during this live

        Room(long actorId) {
            this.actorId = actorId;
        }
    }

    static final class Video {
        long videoId, actorId, endTime;
        String title = "", posterUrl = "", fileUrl = "";
        int viewCount, screenType = 2;
    }

    static final class Sms {
        String code;
        long sentAt;
    }

    static final class StoredObject {
        byte[] data;
        String contentType;
    }

    final String base;
    String wsAddress;
    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Integer> devices = new HashMap<>();
    final Map<String, String> activeCodes = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();                  // phone + ":" + smsType
    final Map<String, List<Long>> smsSends = new HashMap<>();      // phone -> send times
    final Map<String, String> lastSmsCode = new HashMap<>();       // phone -> last code made
    final Map<Long, String[]> pictures = new LinkedHashMap<>();    // id -> {key, type, owner}
    final Map<String, StoredObject> objects = new HashMap<>();     // OSS bucket newbang
    final Set<String> issuedSignatures = new LinkedHashSet<>();
    final Map<Integer, String> cities = new HashMap<>();
    JsonArray banners = new JsonArray();
    JsonObject config = new JsonObject(), version = new JsonObject();
    long nextUserId = 20001, nextVideoId = 5001, nextPictureId = 1;
    long identityReviewMs = Api.IDENTITY_REVIEW_MS;           // a test may shorten the review
    int nextDeviceId = 1001;

    Store(String base) {
        this.base = base;
    }

    /** Reads seed.json, with "{base}" standing for the HTTP base URL, and the app's city table. */
    void load(File seedFile, File cityFile) throws Exception {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            cities.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        if (cityFile != null && cityFile.isFile()) {
            // The app's asset: a JSON array of {id, parent_id, name} in GBK.
            String js = new String(Files.readAllBytes(cityFile.toPath()), Charset.forName("GBK"));
            for (JsonElement e : JsonParser.parseString(js).getAsJsonArray()) {
                cities.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = o.get("userId").getAsLong();
            u.nickname = str(o, "nickname");
            u.portrait = str(o, "portrait");
            u.poster = str(o, "poster");
            u.introduce = str(o, "introduce");
            u.gender = num(o, "gender");
            u.cityId = num(o, "cityId");
            u.phone = o.has("phone") ? o.get("phone").getAsString() : null;
            Bound b = new Bound();
            b.type = num(o, "loginType");
            b.rawId = str(o, "platformId");
            b.uuid = o.has("uuid") ? o.get("uuid").getAsString() : null;
            b.nickname = u.nickname;
            u.bound.add(b);
            if (o.has("actor") && o.get("actor").getAsBoolean()) {
                u.identity = new Identity();
                u.identity.status = 1;
            }
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, u.userId + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            users.get(e.getAsJsonArray().get(0).getAsLong()).follows.add(e.getAsJsonArray().get(1).getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room r = room(o.get("actorId").getAsLong());
            r.roomTheme = str(o, "roomTheme");
            r.liveType = num(o, "liveType");
            r.screenType = num(o, "screenType");
            r.liveStream = str(o, "liveStream");
            if (r.liveType > 0) r.liveStart = System.currentTimeMillis();
        }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.videoId = o.get("videoId").getAsLong();
            v.actorId = o.get("actorId").getAsLong();
            v.title = str(o, "title");
            v.posterUrl = str(o, "posterUrl");
            v.fileUrl = str(o, "fileUrl");
            v.viewCount = num(o, "viewCount");
            v.endTime = System.currentTimeMillis() - o.get("endedMinutesAgo").getAsLong() * 60000L;
            videos.put(v.videoId, v);
            nextVideoId = Math.max(nextVideoId, v.videoId + 1);
        }
        banners = seed.getAsJsonArray("banners");
        config = seed.getAsJsonObject("config");
        version = seed.getAsJsonObject("version");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    Room room(long actorId) {
        Room r = rooms.get(actorId);
        if (r == null) {
            r = new Room(actorId);
            rooms.put(actorId, r);
        }
        return r;
    }

    User userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String newToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = hex(16);
        tokens.put(u.token, u.userId);
        return u.token;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The user whose account of this login type answers to the uuid the app sent. */
    User findByLogin(int loginType, String uuid) {
        for (User u : users.values()) {
            for (Bound b : u.bound) {
                if (b.type == loginType && (uuid.equals(b.uuid) || (!b.rawId.isEmpty() && uuid.equals(loginKey(b.rawId))))) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * The uuid the app's login request carries for a platform user id:
     * EncodeString.EncodeUserNameAndPassword("uuid=" + URLEncode(id)). The encoder is the app's
     * (its stand-in, when on the classpath); without it the plain input is used.
     */
    static String loginKey(String rawId) {
        try {
            String input = "uuid=" + URLEncoder.encode(rawId, "UTF-8");
            try {
                Class<?> c = Class.forName("com.galmeto.engine.utils.EncodeString");
                return (String) c.getMethod("EncodeUserNameAndPassword", String.class).invoke(null, input);
            } catch (ClassNotFoundException e) {
                return input;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String cityName(int cityId) {
        String name = cities.get(cityId);
        return name == null ? "" : name;
    }

    int fansCount(long userId) {
        int n = 0;
        for (User u : users.values()) if (u.follows.contains(userId)) n++;
        return n;
    }

    List<User> fans(long userId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.follows.contains(userId)) list.add(u);
        return list;
    }

    boolean isActor(User u) {
        return u.identity != null && u.identity.status == 1;
    }

    /** The public URL of an object of the upload bucket, the form the app loads images from. */
    String objectUrl(String key) {
        return base + "/newbang/" + key;
    }

    // ---- JSON shapes the app's beans read ----

    /** LoginResultBean / UserInfoBean. */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("nickname", u.nickname);
        o.addProperty("portrait", u.portrait);
        o.addProperty("gender", u.gender);
        o.addProperty("cityId", u.cityId);
        o.addProperty("cityName", cityName(u.cityId));
        o.addProperty("introduce", u.introduce);
        o.addProperty("poster", u.poster);
        o.addProperty("followCount", u.follows.size());
        o.addProperty("fansCount", fansCount(u.userId));
        o.addProperty("actorTag", isActor(u) ? 1 : 0);
        return o;
    }

    /** Rows of the fans and follows lists. */
    JsonObject listUserJson(User u) {
        Room r = rooms.get(u.userId);
        JsonObject o = userJson(u);
        o.addProperty("liveType", r == null ? 0 : r.liveType);
        o.addProperty("screenType", r == null ? 2 : r.screenType);
        return o;
    }

    /** RoomBean of the hot, followed and search lists (a search hit may have no room yet). */
    JsonObject roomJson(Room r) {
        JsonObject o = listUserJson(users.get(r.actorId));
        o.addProperty("roomId", r.actorId);
        o.addProperty("roomTheme", r.roomTheme);
        o.addProperty("onlineCount", r.members.size());
        return o;
    }

    /** ActorInfoBean of 80050001 / 80050002. */
    JsonObject actorJson(Room r) {
        JsonObject o = userJson(users.get(r.actorId));
        o.addProperty("actorId", r.actorId);
        o.addProperty("roomTheme", r.roomTheme);
        return o;
    }

    /** PlaybackVideoDetailBean. */
    JsonObject videoJson(Video v) {
        User u = users.get(v.actorId);
        JsonObject o = new JsonObject();
        o.addProperty("videoId", v.videoId);
        o.addProperty("actorId", v.actorId);
        o.addProperty("nickName", u.nickname);
        o.addProperty("portrait", u.portrait);
        o.addProperty("posterUrl", v.posterUrl.isEmpty() ? u.portrait : v.posterUrl);
        o.addProperty("coverUrl", v.posterUrl.isEmpty() ? u.portrait : v.posterUrl);
        // The app plays fileUrl + fileName, so fileUrl is the folder (with its slash).
        o.addProperty("fileUrl", v.fileUrl.substring(0, v.fileUrl.lastIndexOf('/') + 1));
        o.addProperty("fileName", v.fileUrl.substring(v.fileUrl.lastIndexOf('/') + 1));
        o.addProperty("title", v.title);
        o.addProperty("videoTheme", v.title);
        o.addProperty("endTime", v.endTime);
        o.addProperty("viewCount", v.viewCount);
        o.addProperty("screenType", v.screenType);
        o.addProperty("barrageCount", 0);
        return o;
    }
}
