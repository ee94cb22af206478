// Replacement of the app's own servers (stubs/server): the room socket (Pomelo-style handshake, then JSON messages by MsgTag).
package com.galmeto.server;

import com.galmeto.server.Store.Room;
import com.galmeto.server.Store.User;
import com.galmeto.server.Store.Video;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The room socket. The client opens with a TEXT {"MsgTag":10020100,"version":...}, answered with
 * a Pomelo handshake package (BINARY: type 1, 3-byte big-endian length, UTF-8 JSON body). Every
 * later message either way is TEXT JSON with a numeric "MsgTag".
 * errCode of 10020303: 1 login failed (bad token), 2 no such room, 3 not the room's broadcaster,
 * 4 the room was taken over by the broadcaster's other device.
 */
final class RoomSocketServer extends WebSocketServer {
    /** A broadcaster whose socket is gone is still live this long, so that it may reconnect. */
    static final long ACTOR_GRACE_MS = 30000;

    private static final class Conn {
        Room room;
        long userId;
        String nickname = "", portrait = "", deviceUId = "";
        int gender;
        boolean actor;
    }

    private final Store store;
    private final Map<WebSocket, Conn> conns = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "room-socket-timer");
        t.setDaemon(true);
        return t;
    });

    RoomSocketServer(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
    }

    int startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        // Java-WebSocket 1.3.4's selector can drop a write demand made while it ends the previous
        // write, which leaves a message queued till the next one; this hands such messages on.
        timer.scheduleWithFixedDelay(() -> {
            for (WebSocket ws : conns.keySet()) if (ws.hasBufferedData()) onWriteDemand(ws);
        }, 50, 50, TimeUnit.MILLISECONDS);
        return getPort();
    }

    void shutdown() throws Exception {
        timer.shutdownNow();
        stop(1000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        System.out.println("[server] ws open " + ws.getRemoteSocketAddress() + " " + handshake.getResourceDescriptor());
        conns.put(ws, new Conn());
    }

    @Override
    public void onError(WebSocket ws, Exception ex) {
        System.out.println("[server] ws error " + ex);
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        System.out.println("[server] ws in " + text);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        Conn c = conns.get(ws);
        if (c == null) return;
        int tag = msg.has("MsgTag") ? msg.get("MsgTag").getAsInt() : -1;
        synchronized (store) {
            if (tag == 10020100) {
                handshake(ws);
            } else if (tag == 10020101) {
                login(ws, c, msg);
            } else if (c.room == null) {
                error(ws, 1);
            } else if (tag == 10020102 || tag == 10020103 || tag == 10020104) {
                JsonObject out = tagged(tag);
                out.add("sUser", userJson(c));
                if (tag == 10020102) out.addProperty("content", msg.has("content") ? msg.get("content").getAsString() : "");
                if (tag == 10020103) {
                    out.addProperty("shareCode", msg.has("shareCode") ? msg.get("shareCode").getAsString() : "");
                    if (c.room.liveType > 0) c.room.shareCount++;
                }
                sendAll(c.room, out, null);
            } else if ((tag == 10020106 || tag == 10020107) && !c.actor) {
                error(ws, 3);
            } else if (tag == 10020106) {
                startLive(c.room, msg);
            } else if (tag == 10020107) {
                JsonObject stats = stopLive(c.room);
                if (stats != null) send(ws, stats);
            }
        }
    }

    @Override
    public void onMessage(WebSocket ws, ByteBuffer bytes) {
        // The client sends only TEXT frames.
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        System.out.println("[server] ws close " + code + " " + reason);
        Conn c = conns.remove(ws);
        if (c == null || c.room == null) return;
        synchronized (store) {
            final Room room = c.room;
            room.members.remove(ws);
            sendAll(room, count(room), null);
            if (c.actor && room.liveType > 0 && actorSocket(room) == null) {
                final long liveStart = room.liveStart;
                timer.schedule(() -> {
                    synchronized (store) {
                        if (room.liveStart == liveStart && actorSocket(room) == null) stopLive(room);
                    }
                }, ACTOR_GRACE_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void handshake(WebSocket ws) {
        JsonObject sys = new JsonObject();
        // A Pomelo server names a heartbeat interval in seconds here and drops a client whose
        // heartbeats stop; 0 offers none, and this server neither sends heartbeats nor reads any
        // binary package the client sends.
        sys.addProperty("heartbeat", 0);
        sys.addProperty("version", "1");
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("sys", sys);
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer pkg = ByteBuffer.allocate(4 + json.length);
        pkg.put((byte) 1).put((byte) (json.length >> 16)).put((byte) (json.length >> 8)).put((byte) json.length).put(json);
        pkg.flip();
        System.out.println("[server] ws out handshake " + body);
        ws.send(pkg);
    }

    private void login(WebSocket ws, Conn c, JsonObject msg) {
        long roomId = msg.has("roomId") ? msg.get("roomId").getAsLong() : 0;
        long userId = msg.has("userId") ? msg.get("userId").getAsLong() : 0;
        User u = store.userByToken(msg.has("token") ? msg.get("token").getAsString() : null);
        if (!store.users.containsKey(roomId)) {
            error(ws, 2);
            return;
        }
        if (userId != 0 && (u == null || u.userId != userId)) {
            error(ws, 1);
            return;
        }
        if (c.room != null) c.room.members.remove(ws);
        Room room = store.room(roomId);
        c.room = room;
        c.userId = userId;
        c.deviceUId = msg.has("deviceUId") ? msg.get("deviceUId").getAsString() : "";
        if (u != null) {
            c.nickname = u.nickname;
            c.portrait = u.portrait;
            c.gender = u.gender;
        }
        c.actor = u != null && u.userId == roomId;
        if (c.actor) {
            WebSocket other = actorSocket(room);
            if (other != null && !conns.get(other).deviceUId.equals(c.deviceUId)) error(other, 4);
        } else if (userId != 0 && room.liveType > 0) {
            room.viewers.add(userId);
        }
        room.members.add(ws);
        JsonObject mode = tagged(10020101);
        mode.addProperty("screenType", room.screenType);
        mode.addProperty("liveType", room.liveType);
        send(ws, mode);
        if (!c.actor && c.userId != 0) {
            JsonObject enter = tagged(10020201);
            enter.add("user", userJson(c));
            sendAll(room, enter, ws);
        }
        sendAll(room, count(room), null);
    }

    private void startLive(Room room, JsonObject msg) {
        room.liveType = msg.has("liveType") ? msg.get("liveType").getAsInt() : 2;
        room.screenType = msg.has("screenType") ? msg.get("screenType").getAsInt() : 2;
        room.liveId = msg.has("liveId") ? msg.get("liveId").getAsString() : "";
        room.liveStart = System.currentTimeMillis();
        room.shareCount = 0;
        room.viewers.clear();
        for (WebSocket ws : room.members) {
            Conn c = conns.get(ws);
            if (c != null && !c.actor && c.userId != 0) room.viewers.add(c.userId);
        }
        sendAll(room, mode(room), null);
    }

    /** Ends the live: announces it, keeps it as a replay and returns the broadcaster's statistics. */
    private JsonObject stopLive(Room room) {
        if (room.liveType == 0) return null;
        long now = System.currentTimeMillis();
        long duration = now - room.liveStart;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        if (room.todayDay != today) room.todayMillis = 0;
        room.todayDay = today;
        room.todayMillis += now - Math.max(room.liveStart, today);
        room.liveType = 0;
        sendAll(room, mode(room), null);

        Video v = new Video();
        v.videoId = store.nextVideoId++;
        v.actorId = room.actorId;
        v.title = room.roomTheme;
        v.posterUrl = store.users.get(room.actorId).poster;
        v.fileUrl = room.liveStream;
        v.endTime = now;
        v.viewCount = room.viewers.size();
        v.screenType = room.screenType;
        store.videos.put(v.videoId, v);

        JsonObject stats = tagged(10020205);
        stats.addProperty("thisLiveDuration", duration);
        stats.addProperty("todayLiveDuration", room.todayMillis);
        stats.addProperty("userCount", room.viewers.size());
        stats.addProperty("shareCount", room.shareCount);
        return stats;
    }

    private WebSocket actorSocket(Room room) {
        for (WebSocket ws : room.members) {
            Conn c = conns.get(ws);
            if (c != null && c.actor) return ws;
        }
        return null;
    }

    private static JsonObject tagged(int tag) {
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", tag);
        return o;
    }

    private static JsonObject mode(Room room) {
        JsonObject o = tagged(10020204);
        o.addProperty("screenType", room.screenType);
        o.addProperty("liveType", room.liveType);
        return o;
    }

    private static JsonObject count(Room room) {
        JsonObject o = tagged(10020203);
        o.addProperty("userCount", room.members.size());
        return o;
    }

    private static JsonObject userJson(Conn c) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", c.userId);
        o.addProperty("nickname", c.nickname);
        o.addProperty("portrait", c.portrait);
        o.addProperty("gender", c.gender);
        return o;
    }

    private void error(WebSocket ws, int errCode) {
        JsonObject o = tagged(10020303);
        o.addProperty("errCode", errCode);
        send(ws, o);
    }

    private void sendAll(Room room, JsonObject msg, WebSocket except) {
        for (WebSocket ws : new ArrayList<>(room.members)) if (ws != except) send(ws, msg);
    }

    private static void send(WebSocket ws, JsonObject msg) {
        if (ws.isOpen()) {
            System.out.println("[server] ws out " + msg);
            try {
                ws.send(msg.toString());
            } catch (WebsocketNotConnectedException e) {
                // It closed since isOpen; its own onClose follows.
            }
        }
    }
}
