// Replacement of the app's own servers (stubs/server): the HTTP API of every FuncTag, run against the in-memory Store.
package com.galmeto.server;

import com.galmeto.server.Store.Bound;
import com.galmeto.server.Store.Identity;
import com.galmeto.server.Store.Room;
import com.galmeto.server.Store.Sms;
import com.galmeto.server.Store.User;
import com.galmeto.server.Store.Video;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The FuncTag calls of GET /server/entrance?parameter=<json>. Replies carry TagCode as a string,
 * "00000000" on success; lists are never null, imagePrefix is "" and every URL is absolute.
 */
final class Api {
    /**
     * Each reply carries one of these strings as its TagCode. OK means success; any other names
     * the check that failed, for example SMS_MINUTE when the same phone was sent a code less than
     * 60 s earlier.
     */
    static final String OK = "00000000", TOKEN_INVALID = "30001005", NOT_REGISTERED = "30010011",
            ALREADY_BOUND = "30010012", BIND_TYPE = "30010013", BAD_CODE = "30010008",
            SMS_MINUTE = "30040003", SMS_DAY = "30040004", NOT_YOUR_PHONE = "30040006",
            NICKNAME_TAKEN = "30020003", NO_USER = "30020001", NO_ROOM = "30030003",
            NOT_ACTOR = "30030001", APPLYING = "30050002", APPROVED = "30050003", ID_USED = "30050004",
            NO_OBJECT = "30060001", UNKNOWN_TAG = "30000001";
    /**
     * SMS_LIFE_MS is 10 × 60000 = 600000 ms. takeCode refuses a code whose sentAt lies further
     * back than that.
     */
    static final long IDENTITY_REVIEW_MS = 5000, SMS_LIFE_MS = 10 * 60000;
    /**
     * OSS_SECRET is the one HMAC key behind both the OSS signatures and the IM sig. OSS_KEY_ID
     * only appears as text inside the signature string.
     */
    private static final String OSS_KEY_ID = "replacement", OSS_SECRET = "replacement-oss-secret";

    /**
     * Holds all users, rooms, videos, SMS codes and counters. Every handler reads and changes it
     * while handle holds its lock.
     */
    private final Store store;
    /** How many requests of each FuncTag were answered. */
    final Map<Integer, Integer> asked = new HashMap<>();

    Api(Store store) {
        this.store = store;
    }

    /**
     * The base object for most answers. Handlers that answer with a user's own JSON (login,
     * userInfo, version) add TagCode to that object instead.
     */
    static JsonObject reply(String tagCode) {
        JsonObject o = new JsonObject();
        o.addProperty("TagCode", tagCode);
        return o;
    }

    /**
     * Both a missing key and a value that is not a number give 0. For example, {"start":"abc"}
     * reads as start 0, and a missing FuncTag becomes tag 0, which no case matches.
     */
    private static long longParam(JsonObject req, String key) {
        try {
            return req.has(key) ? req.get(key).getAsLong() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Locking on store makes each request, the asked counter included, one step against the shared
     * state. The first switch answers the tags that need no token. Any other tag falls through to
     * the token check, so a tag moved out of that switch starts needing a valid token.
     */
    JsonObject handle(JsonObject req) {
        synchronized (store) {
            int tag = (int) longParam(req, "FuncTag");
            // The count is taken before dispatch, so rejected, unauthorised and unknown requests
            // are counted as well.
            asked.merge(tag, 1, Integer::sum);
            switch (tag) {
                case 80040001: return device(req);
                case 80040003: return login(req);
                case 80040002: return register(req);
                case 80010004: return banners();
                case 80010001: return hotRooms(req);
                case 80010002: return search(req);
                case 80020001: return userInfo(longParam(req, "userId"));
                case 80020008: return followIds(req);
                case 80020004: return userList(req, false);
                case 80020005: return userList(req, true);
                case 80020009: return videos(req);
                case 80050001: return roomDetail(req);
                case 80070006: return version(req);
                default:
            }
            // The token must belong to a user. If the request also names a userId, it must be that
            // user's own id; a userId that is not a number reads as 0 and fails too.
            User u = store.userByToken(Store.str(req, "token"));
            if (u == null || (req.has("userId") && longParam(req, "userId") != u.userId)) {
                return reply(TOKEN_INVALID);
            }
            switch (tag) {
                case 80010801: return imSig(u);
                case 80010003: return followedRooms(u, req);
                case 80020002: return follow(u, longParam(req, "followedId"));
                case 80020003: return unfollow(u, longParam(req, "canceledId"));
                case 80020006: return updateUser(u, req);
                case 80020010: return deleteVideos(u, Store.str(req, "videoIds"));
                case 80020007: return picture(u, Store.str(req, "url"), (int) longParam(req, "type"));
                case 80050002: return pushAddress(u);
                case 80050004: return theme(u, Store.str(req, "roomTheme"));
                case 80040007: return bind(u, 1, Store.str(req, "uuid"), Store.str(req, "nickname"));
                case 80040009: return bind(u, 2, Store.str(req, "uuid"), Store.str(req, "nickname"));
                case 80040010: return boundAccounts(u);
                case 80040008: return unbind(u, (int) longParam(req, "type"));
                case 80070001: return sendSms(u, Store.str(req, "phoneNum"), (int) longParam(req, "smsType"));
                case 80070003: return verifySms(u, Store.str(req, "phoneNum"), Store.str(req, "verifyCode"), (int) longParam(req, "smsType"));
                case 80040005: return setPhone(u, Store.str(req, "phoneNum"), Store.str(req, "verifyCode"), false);
                case 80040006: return setPhone(u, Store.str(req, "phoneNum"), Store.str(req, "verifyCode"), true);
                case 80080001: return identityStatus(u);
                case 80080002: return submitIdentity(u, req);
                case 80070002: return sign(Store.str(req, "content"));
                // Stores the caller's push client id on the user and returns nothing else.
                case 80070004: u.gtClientId = Store.str(req, "gtClientId"); return reply(OK);
                // Only reached with a valid token; without one, an unknown tag gets TOKEN_INVALID
                // instead.
                default: return reply(UNKNOWN_TAG);
            }
        }
    }

    // ---- account ----

    private JsonObject device(JsonObject req) {
        // The same deviceUId always gets the same deviceId and active code. Only its first request
        // takes the next id and a new store.hex(4) code.
        String uid = Store.str(req, "deviceUId");
        Integer id = store.devices.get(uid);
        if (id == null) {
            id = store.nextDeviceId++;
            store.devices.put(uid, id);
            store.activeCodes.put(uid, store.hex(4));
        }
        JsonObject o = reply(OK);
        o.addProperty("deviceId", id);
        o.addProperty("activeCode", store.activeCodes.get(uid));
        return o;
    }

    private JsonObject login(JsonObject req) {
        // An unknown loginType and uuid pair gives NOT_REGISTERED. On success, the user fields,
        // TagCode and a new token sit at the top level of the reply, unlike register, which nests
        // them under loginResult.
        User u = store.findByLogin((int) longParam(req, "loginType"), Store.str(req, "uuid"));
        if (u == null) return reply(NOT_REGISTERED);
        JsonObject o = store.userJson(u);
        o.addProperty("TagCode", OK);
        o.addProperty("token", store.newToken(u));
        return o;
    }

    private JsonObject register(JsonObject req) {
        int type = (int) longParam(req, "openPlatform");
        User u = store.findByLogin(type, Store.str(req, "uuid"));
        // Registering an account that already exists creates no second user; it only issues that
        // user a new token.
        if (u == null) {
            u = new User();
            u.userId = store.nextUserId++;
            // An empty nickname becomes "user" + userId. freeNickname then makes the name unique.
            u.nickname = freeNickname(Store.str(req, "nickname").isEmpty() ? "user" + u.userId : Store.str(req, "nickname"));
            u.portrait = Store.str(req, "portrait");
            u.gender = (int) longParam(req, "gender");
            u.deviceId = (int) longParam(req, "deviceId");
            Bound b = new Bound();
            b.type = type;
            b.uuid = Store.str(req, "uuid");
            // The registration binding keeps the login key in uuid and leaves rawId empty. bind
            // checks both fields when it looks for duplicates.
            b.rawId = "";
            b.nickname = u.nickname;
            u.bound.add(b);
            store.users.put(u.userId, u);
        }
        JsonObject result = store.userJson(u);
        result.addProperty("token", store.newToken(u));
        JsonObject o = reply(OK);
        o.add("loginResult", result);
        return o;
    }

    /**
     * Appends 2, 3, … until no user holds the name. For example, if "amy" and "amy2" are taken,
     * the result is "amy3".
     */
    private String freeNickname(String wanted) {
        String name = wanted;
        for (int i = 2; nicknameOwner(name) != null; i++) name = wanted + i;
        return name;
    }

    /**
     * A linear, case-sensitive scan that returns the first user with exactly this nickname.
     */
    private User nicknameOwner(String nickname) {
        for (User u : store.users.values()) if (u.nickname.equals(nickname)) return u;
        return null;
    }

    private JsonObject imSig(User u) {
        JsonObject o = reply(OK);
        // The user's current token is part of the signed text, so a new login changes the sig.
        o.addProperty("sig", hmac("im:" + u.userId + ":" + u.token));
        return o;
    }

    private JsonObject version(JsonObject req) {
        // Works on a deep copy, so the fields added below never change the stored version object.
        JsonObject o = store.version.deepCopy();
        // Without a seeded newer version the app's own versionCode comes back: no upgrade.
        if (Store.num(o, "latestVersionCode") == 0) o.addProperty("latestVersionCode", longParam(req, "versionCode"));
        o.addProperty("TagCode", OK);
        return o;
    }

    // ---- lists ----

    private JsonObject banners() {
        JsonObject o = reply(OK);
        o.add("activityList", store.banners.deepCopy());
        return o;
    }

    /**
     * start is clamped to 0…size. count defaults to 20 when absent, and a negative count gives an
     * empty page. For example, 25 items with start 20 and no count give items 20–24. Callers use
     * the returned subList view right away.
     */
    private static <T> List<T> page(List<T> all, JsonObject req) {
        int start = (int) Math.min(Math.max(longParam(req, "start"), 0), all.size());
        int count = req.has("count") ? (int) longParam(req, "count") : 20;
        return all.subList(start, Math.min(all.size(), start + Math.max(count, 0)));
    }

    private JsonObject roomList(List<Room> all, JsonObject req) {
        JsonArray list = new JsonArray();
        for (Room r : page(all, req)) list.add(store.roomJson(r));
        JsonObject o = reply(OK);
        o.addProperty("imagePrefix", "");
        o.addProperty("refreshTime", 60);
        // roomTotal counts all matches before paging, not just the rooms in this page.
        o.addProperty("roomTotal", all.size());
        o.add("roomList", list);
        return o;
    }

    private JsonObject hotRooms(JsonObject req) {
        List<Room> live = new ArrayList<>();
        // Only rooms with liveType above 0 count as hot. They are ordered by member count, largest
        // first.
        for (Room r : store.rooms.values()) if (r.liveType > 0) live.add(r);
        live.sort((a, b) -> b.members.size() - a.members.size());
        return roomList(live, req);
    }

    private JsonObject followedRooms(User u, JsonObject req) {
        List<Room> rooms = new ArrayList<>();
        // Followed users without a room are skipped. Higher liveType sorts first, so rooms that
        // are live come ahead of the rest.
        for (long id : u.follows) if (store.rooms.containsKey(id)) rooms.add(store.rooms.get(id));
        rooms.sort((a, b) -> b.liveType - a.liveType);
        return roomList(rooms, req);
    }

    private JsonObject search(JsonObject req) {
        // The keyword is trimmed and lowercased, and an empty keyword matches nothing. "42"
        // matches user 42 and every nickname containing "42". A matched user without a room is
        // listed with a new Room(userId) that is not saved in the store.
        String key = Store.str(req, "keyword").trim().toLowerCase(Locale.ROOT);
        List<Room> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!key.isEmpty() && (u.nickname.toLowerCase(Locale.ROOT).contains(key) || String.valueOf(u.userId).equals(key))) {
                found.add(store.rooms.containsKey(u.userId) ? store.rooms.get(u.userId) : new Room(u.userId));
            }
        }
        return roomList(found, req);
    }

    /** 80020005 lists whom userId follows, 80020004 who follows userId (as the builders name them). */
    private JsonObject userList(JsonObject req, boolean follows) {
        // The list user comes from the userId parameter, not from a token, so these lists need no
        // login.
        User u = store.users.get(longParam(req, "userId"));
        if (u == null) return reply(NO_USER);
        List<User> all = new ArrayList<>();
        if (follows) {
            for (long id : u.follows) all.add(store.users.get(id));
        } else {
            all = store.fans(u.userId);
        }
        JsonArray list = new JsonArray();
        for (User x : page(all, req)) list.add(store.listUserJson(x));
        JsonObject o = reply(OK);
        o.addProperty("imagePrefix", "");
        o.add("userList", list);
        return o;
    }

    // ---- users and follows ----

    private JsonObject userInfo(long userId) {
        User u = store.users.get(userId);
        if (u == null) return reply(NO_USER);
        JsonObject o = store.userJson(u);
        o.addProperty("TagCode", OK);
        return o;
    }

    private JsonObject followIds(JsonObject req) {
        User u = store.users.get(longParam(req, "userId"));
        if (u == null) return reply(NO_USER);
        StringBuilder sb = new StringBuilder();
        // Gives a comma-joined id string, or "" when the user follows nobody.
        for (long id : u.follows) sb.append(sb.length() == 0 ? "" : ",").append(id);
        JsonObject o = reply(OK);
        o.addProperty("list", sb.toString());
        return o;
    }

    private JsonObject follow(User u, long targetId) {
        if (!store.users.containsKey(targetId)) return reply(NO_USER);
        // Following yourself still returns OK but records nothing. The counts in the reply are
        // taken after the change.
        if (targetId != u.userId) u.follows.add(targetId);
        JsonObject o = reply(OK);
        o.addProperty("followCount", u.follows.size());
        o.addProperty("targetFollowCount", store.fansCount(targetId));
        return o;
    }

    private JsonObject unfollow(User u, long targetId) {
        // Needs no check that the target exists. Its reply keys (userFollowCount, targetFansCount)
        // are not the ones follow uses.
        u.follows.remove(targetId);
        JsonObject o = reply(OK);
        o.addProperty("userFollowCount", u.follows.size());
        o.addProperty("targetFansCount", store.fansCount(targetId));
        return o;
    }

    private JsonObject updateUser(User u, JsonObject req) {
        // The nickname check comes before any change, so a taken nickname leaves every field as it
        // was. Keeping your own nickname passes, because the owner is then u.
        if (req.has("nickname")) {
            User owner = nicknameOwner(Store.str(req, "nickname"));
            if (owner != null && owner != u) return reply(NICKNAME_TAKEN);
            u.nickname = Store.str(req, "nickname");
        }
        if (req.has("photo")) {
            String photo = Store.str(req, "photo");
            // A photo value that does not start with "http" is taken as an object key and turned
            // into its URL.
            u.portrait = photo.startsWith("http") ? photo : store.objectUrl(photo);
        }
        if (req.has("cityId")) u.cityId = (int) longParam(req, "cityId");
        if (req.has("introduce")) u.introduce = Store.str(req, "introduce");
        return reply(OK);
    }

    // ---- replays ----

    private JsonObject videos(JsonObject req) {
        long actorId = longParam(req, "actorId");
        JsonArray list = new JsonArray();
        // Lists every video of actorId with no paging, so videoCount is always the full count.
        for (Video v : store.videos.values()) if (v.actorId == actorId) list.add(store.videoJson(v));
        JsonObject o = reply(OK);
        o.addProperty("videoCount", list.size());
        o.add("videoInfoList", list);
        return o;
    }

    private JsonObject deleteVideos(User u, String ids) {
        // Takes a comma list of ids, for example "3, x,7", which tries 3 and 7. Entries that are
        // not numbers are skipped, other actors' videos are left alone, and the reply is OK even
        // when nothing was removed.
        for (String id : ids.split(",")) {
            try {
                Video v = store.videos.get(Long.parseLong(id.trim()));
                if (v != null && v.actorId == u.userId) store.videos.remove(v.videoId);
            } catch (NumberFormatException ignored) {
                // not an id: nothing to delete
            }
        }
        return reply(OK);
    }

    // ---- rooms ----

    private JsonObject roomDetail(JsonObject req) {
        long roomId = longParam(req, "roomId");
        // The room id is the actor's user id. store.room is only reached once that user exists.
        if (!store.users.containsKey(roomId)) return reply(NO_ROOM);
        Room r = store.room(roomId);
        JsonObject o = reply(OK);
        o.addProperty("liveStream", r.liveStream);
        o.addProperty("hls", "");
        o.addProperty("wsAddress", store.wsAddress);
        o.add("actorInfo", store.actorJson(r));
        return o;
    }

    private JsonObject pushAddress(User u) {
        if (!store.isActor(u)) return reply(NOT_ACTOR);
        Room r = store.room(u.userId);
        if (r.liveType == 0) {
            // A new push code per live; the stream viewers get is the pushed one.
            r.pushStream = "rtmp://127.0.0.1:1935/live";
            r.pushCode = u.userId + "_" + store.hex(4);
            r.liveStream = r.pushStream + "/" + r.pushCode;
        }
        JsonObject o = reply(OK);
        o.addProperty("pushStream", r.pushStream);
        o.addProperty("pushCode", r.pushCode);
        o.addProperty("wsAddress", store.wsAddress);
        o.addProperty("cdnType", 0);
        o.addProperty("redirect", 0);
        o.add("actorInfo", store.actorJson(r));
        return o;
    }

    private JsonObject theme(User u, String theme) {
        // Sets the theme on the caller's own room; a theme for anyone else's room cannot be set.
        store.room(u.userId).roomTheme = theme;
        return reply(OK);
    }

    // ---- bound accounts and phone ----

    private JsonObject boundAccounts(User u) {
        JsonArray list = new JsonArray();
        for (Bound b : u.bound) {
            JsonObject o = new JsonObject();
            o.addProperty("type", b.type);
            o.addProperty("nickname", b.nickname);
            list.add(o);
        }
        // The phone is listed after the platform accounts as a type -4 entry, and only once a
        // phone is set.
        if (u.phone != null) {
            JsonObject o = new JsonObject();
            o.addProperty("type", -4);
            o.addProperty("nickname", "");
            o.addProperty("phoneNum", u.phone);
            list.add(o);
        }
        JsonObject o = reply(OK);
        o.add("boundAccounts", list);
        return o;
    }

    private JsonObject bind(User u, int type, String rawId, String nickname) {
        // A user may hold one binding per type. The same account also may not be bound to any
        // user, which includes registration bindings, matched through loginKey(rawId) against
        // their uuid.
        for (Bound b : u.bound) if (b.type == type) return reply(ALREADY_BOUND);
        for (User other : store.users.values()) {
            for (Bound b : other.bound) {
                if (b.type == type && (rawId.equals(b.rawId) || Store.loginKey(rawId).equals(b.uuid))) {
                    return reply(ALREADY_BOUND);
                }
            }
        }
        Bound b = new Bound();
        b.type = type;
        b.rawId = rawId;
        b.nickname = nickname;
        u.bound.add(b);
        return reply(OK);
    }

    /** The last platform account that can sign in is kept. */
    private JsonObject unbind(User u, int type) {
        // The phone is not in u.bound, so it never counts toward the two bindings required. An
        // unknown type also gives BIND_TYPE.
        if (u.bound.size() < 2) return reply(BIND_TYPE);
        for (Iterator<Bound> it = u.bound.iterator(); it.hasNext(); ) {
            if (it.next().type == type) {
                it.remove();
                return reply(OK);
            }
        }
        return reply(BIND_TYPE);
    }

    /** A new 6-digit code per send, at most one per phone a minute and ten a day. */
    private JsonObject sendSms(User u, String phone, int smsType) {
        // smsType 2 only goes to the caller's own phone. smsType 1 is refused when another user
        // already holds the number.
        if (smsType == 2 && !phone.equals(u.phone)) return reply(NOT_YOUR_PHONE);
        if (smsType == 1) {
            for (User other : store.users.values()) if (other != u && phone.equals(other.phone)) return reply(ALREADY_BOUND);
        }
        long now = System.currentTimeMillis();
        List<Long> sends = store.smsSends.computeIfAbsent(phone, k -> new ArrayList<>());
        // Sends older than 24 h (86400000 ms) are dropped, so both limits apply to a sliding
        // window.
        sends.removeIf(t -> now - t > 24 * 3600 * 1000L);
        // Sends are appended in time order, so the last entry is the newest.
        if (!sends.isEmpty() && now - sends.get(sends.size() - 1) < 60000) return reply(SMS_MINUTE);
        if (sends.size() >= 10) return reply(SMS_DAY);
        sends.add(now);
        Sms sms = new Sms();
        // Zero-padded to six digits: nextInt 4821 gives "004821".
        sms.code = String.format("%06d", store.random.nextInt(1000000));
        sms.sentAt = now;
        // The key is phone plus type, so a new send replaces the earlier code of that type only.
        store.sms.put(phone + ":" + smsType, sms);
        store.lastSmsCode.put(phone, sms.code);
        // Only the console shows the code; nothing is sent to the phone.
        System.out.println("[server] sms code for " + phone + ": " + sms.code);
        return reply(OK);
    }

    /** True and the code used up when it is the one last sent to this phone for this type. */
    private boolean takeCode(String phone, int smsType, String code) {
        Sms sms = store.sms.get(phone + ":" + smsType);
        // A wrong or expired code leaves the stored code in place, so it can still be used. Only a
        // successful match removes it.
        if (sms == null || !sms.code.equals(code) || System.currentTimeMillis() - sms.sentAt > SMS_LIFE_MS) return false;
        store.sms.remove(phone + ":" + smsType);
        return true;
    }

    private JsonObject verifySms(User u, String phone, String code, int smsType) {
        // Only the caller's current phone can be verified. Success sets phoneVerified, which a
        // change of phone requires.
        if (!phone.equals(u.phone) || !takeCode(phone, smsType, code)) return reply(BAD_CODE);
        u.phoneVerified = true;
        return reply(OK);
    }

    /** 80040005 binds a first phone; 80040006 replaces it once the old one was verified. */
    private JsonObject setPhone(User u, String phone, String code, boolean change) {
        // The code is always taken under smsType 1. After any change phoneVerified is false again,
        // so the next change needs a new verification.
        if (change && !u.phoneVerified) return reply(BAD_CODE);
        if (!takeCode(phone, 1, code)) return reply(BAD_CODE);
        u.phone = phone;
        u.phoneVerified = false;
        return reply(OK);
    }

    // ---- streamer identity (rule: see ReplacementServer) ----

    private JsonObject identityStatus(User u) {
        Identity id = u.identity;
        // The review is only decided when the status is queried, once store.identityReviewMs has
        // passed since submission. A realName containing "reject" in any case is refused; any
        // other name is approved.
        if (id != null && id.status == 0 && System.currentTimeMillis() - id.submittedAt >= store.identityReviewMs) {
            if (id.realName.toLowerCase(Locale.ROOT).contains("reject")) {
                id.status = -1;
                id.rejectReason = "The name does not match the identity card.";
            } else {
                id.status = 1;
            }
        }
        JsonObject o = reply(OK);
        // -100 means nothing has been submitted.
        o.addProperty("status", id == null ? -100 : id.status);
        o.addProperty("rejectReason", id == null ? "" : id.rejectReason);
        return o;
    }

    private JsonObject submitIdentity(User u, JsonObject req) {
        // Approved and pending applications block a new one, but a rejected (-1) one may be sent
        // again.
        if (u.identity != null && u.identity.status == 1) return reply(APPROVED);
        if (u.identity != null && u.identity.status == 0) return reply(APPLYING);
        for (User other : store.users.values()) {
            // An identity number is taken while another user's application is pending or approved
            // (status ≥ 0). Rejected numbers are free again.
            if (other != u && other.identity != null && other.identity.status >= 0
                    && Store.str(req, "identityNumber").equals(other.identity.number)) {
                return reply(ID_USED);
            }
        }
        Identity id = new Identity();
        id.number = Store.str(req, "identityNumber");
        id.realName = Store.str(req, "realName");
        id.front = Store.str(req, "identityPictureFront");
        id.onHand = Store.str(req, "identityPictureOnHand");
        id.submittedAt = System.currentTimeMillis();
        u.identity = id;
        return reply(OK);
    }

    // ---- uploads ----

    /** The OSS signer: "OSS <keyId>:<base64 HMAC-SHA1 of the string to sign>". */
    private JsonObject sign(String content) {
        String signature = "OSS " + OSS_KEY_ID + ":" + hmac(content);
        // Every signature issued is recorded in the store as well as returned.
        store.issuedSignatures.add(signature);
        JsonObject o = reply(OK);
        o.addProperty("signature", signature);
        return o;
    }

    private JsonObject picture(User u, String key, int type) {
        // The key must name an object already uploaded to the store.
        if (!store.objects.containsKey(key)) return reply(NO_OBJECT);
        long id = store.nextPictureId++;
        // Stores the picture as {key, type, userId} strings.
        store.pictures.put(id, new String[] {key, String.valueOf(type), String.valueOf(u.userId)});
        // Type 15 also becomes the user's poster URL and makes sure the user has a room.
        if (type == 15) {
            u.poster = store.objectUrl(key);
            store.room(u.userId);
        }
        JsonObject o = reply(OK);
        o.addProperty("pictureId", id);
        return o;
    }

    private static String hmac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // HMAC-SHA1 over the UTF-8 bytes with the UTF-8 bytes of OSS_SECRET as key, encoded as
            // standard Base64. Any failure is rethrown unchecked.
            mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
