/*
 * Checks the rules the room screen depends on, reusing RoomJobsTest's helpers, its Peer and its
 * static room list, which leaveAll empties after each test. Some tests call the factory or
 * RoomSocketListener directly. Others drive RoomActivity with new intents, reach the live
 * websocket through reflection, or overlap a closing room with a new one to check that the newest
 * room keeps its fragment, detail and video.
 */
package com.galmeto.bang.room;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.app.RoomFragmentFactory;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.getui.SchemeManager;
import com.galmeto.bang.framework.room.RoomActivity;
import com.galmeto.bang.framework.room.RoomFragment;
import com.galmeto.bang.framework.room.RoomSocketListener;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static com.galmeto.bang.room.RoomJobsTest.chat;
import static com.galmeto.bang.room.RoomJobsTest.enter;
import static com.galmeto.bang.room.RoomJobsTest.shown;
import static com.galmeto.bang.room.RoomJobsTest.signIn;
import static com.galmeto.bang.room.RoomJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the room rests on: fragment choice, socket message codes, the end view, reconnecting. */
public class RoomRulesTest extends AppTestBase {

	@After
	public void leaveRooms() {
		RoomJobsTest.leaveAll();
	}

	@Test
	public void fragmentIsChosenByRoomSourceAndScreenType() {
		// The factory's argument is null, so the choice rests on the two numbers alone. Source 10
		// with type 2 gives the vertical fragment and with type 1 the default one; a horizontal
		// fragment exists only for type 1; source 9 gives null.
		RoomFragmentFactory factory = new RoomFragmentFactory(null);
		assertTrue(factory.newVertFragment(10, 2) instanceof RoomFragmentFactory.VertRoomFragment);
		assertTrue(factory.newVertFragment(10, 1) instanceof RoomFragmentFactory.DefaultRoomFragment);
		assertTrue(factory.newHoriFragment(10, 1) instanceof RoomFragmentFactory.HoriRoomFragment);
		assertNull(factory.newHoriFragment(10, 2));
		assertNull(factory.newVertFragment(9, 2));
		assertNull(factory.newHoriFragment(9, 1));
	}

	/** A room link or notification reaches the running room (the manifest brings it back), which takes the new room. */
	@Test
	public void runningRoomTakesTheRoomOfANewIntent() throws Exception {
		LoginResultBean eve = signIn("qq_room_eve" + System.nanoTime(), "Eve");
		signIn("qq_10004", "Tom");
		// The peer waits in 10002 first, so it receives Tom's arrival when the link moves the
		// running room there.
		RoomJobsTest.Peer peer = new RoomJobsTest.Peer(10002, eve);
		ActivityController<RoomActivity> room = enter(10001, 2);
		assertEquals("Lily", text(shown().getView(), R.id.nick));
		// The intent goes to this same activity, which must switch its room id and then reload its
		// detail.
		room.newIntent(SchemeManager.createRoomIntent(room.get(), Uri.parse("galmeto.bang://room?roomid=10002")));
		assertEquals(10002, room.get().getRoomId());
		assertTrue(waitUntil(() -> text(shown().getView(), R.id.nick).equals("Marco"), 5000));
		assertTrue(String.valueOf(peer.got), peer.heard("10020201"));
		// Under singleTask a link reaches the running instance through onNewIntent instead of
		// creating a new activity.
		for (Class<?> c : new Class<?>[] {RoomActivity.class, com.galmeto.bang.main.MainActivity.class, com.galmeto.bang.main.ui.me.BindActivity.class}) {
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, room.get().getPackageManager().getActivityInfo(new ComponentName(room.get(), c), 0).launchMode);
		}
		peer.closeBlocking();
	}

	@Test
	public void offAirActorShowsTheEndViewAndMessageCodesReachTheirHandlers() throws Exception {
		signIn("qq_10004", "Tom");
		// Room 10003 is off air, so the end-video message must appear and be visible.
		RoomActivity room = enter(10003, 2).get();
		View root = shown().getView();
		assertTrue(waitUntil(() -> root.findViewById(R.id.kk_room_end_video_msg) != null
				&& root.findViewById(R.id.kk_room_end_video_msg).isShown(), 5000));
		assertEquals(room.getString(R.string.kk_bang_room_end_video), text(root, R.id.kk_room_end_video_msg));
		RoomJobsTest.leaveAll();

		room = enter(10001, 2).get();
		View live = shown().getView();
		// A new listener, not the one the room holds, still updates this screen, so its handlers
		// act on the current room rather than on their own instance.
		RoomSocketListener socket = new RoomSocketListener();
		socket.onMessage(new JSONObject("{\"MsgTag\":10020301,\"content\":\"Be kind in the room\"}"));
		// errCode 3 adds the reconnect line, and errCode 1 adds the login-failed line formatted
		// with that code.
		socket.onMessage(new JSONObject("{\"MsgTag\":10020303,\"errCode\":3}"));
		socket.onMessage(new JSONObject("{\"MsgTag\":10020303,\"errCode\":1}"));
		socket.onMessage(new JSONObject("{\"MsgTag\":10020203,\"userCount\":42}"));
		socket.onMessage(new JSONObject("{\"MsgTag\":10020103,\"sUser\":{\"userId\":7,\"nickname\":\"Eve\"}}"));
		// liveType 0 shows the end view over the live room; liveType 2 below hides it again.
		socket.onMessage(new JSONObject("{\"MsgTag\":10020204,\"screenType\":2,\"liveType\":0}"));
		idle(500);
		String lines = chat(live);
		assertTrue(lines, lines.contains("Be kind in the room"));
		assertTrue(lines, lines.contains(room.getString(R.string.room_socket_reconnect)));
		assertTrue(lines, lines.contains(String.format(room.getString(R.string.room_socket_login_failed), 1)));
		assertEquals("42", text(live, R.id.user_count));
		// The action line is the nickname, then one or more spaces, then the trimmed share text.
		assertTrue(text(live, R.id.tv_user_action).matches("Eve +" + room.getString(R.string.bang_room_user_share).trim()));
		assertTrue(live.findViewById(R.id.kk_room_end_video_msg).isShown());
		socket.onMessage(new JSONObject("{\"MsgTag\":10020204,\"screenType\":2,\"liveType\":2}"));
		idle(500);
		assertTrue(!live.findViewById(R.id.kk_room_end_video_msg).isShown());
	}

	@Test
	public void aDroppedSocketShowsTheReconnectLineAndReconnectsOnce() throws Exception {
		LoginResultBean eve = signIn("qq_room_eve" + System.nanoTime(), "Eve");
		signIn("qq_10004", "Tom");
		RoomActivity room = enter(10001, 2).get();
		View root = shown().getView();
		RoomJobsTest.Peer peer = new RoomJobsTest.Peer(10001, eve);
		assertTrue(peer.heard("10020203"));

		// The websocket sits in private fields three levels down: BaseRoom's socketManager, its
		// mMsgInOut and that object's mSocket.
		Object manager = field(com.galmeto.bang.framework.room.BaseRoom.class, "socketManager").get(room);
		Object inOut = field(manager.getClass(), "mMsgInOut").get(manager);
		WebSocketClient socket = (WebSocketClient) field(inOut.getClass(), "mSocket").get(inOut);
		// 1006 is the WebSocket abnormal-closure code, so the close looks like a dropped
		// connection rather than a normal leave.
		socket.getConnection().closeConnection(1006, "dropped");
		assertTrue(waitUntil(() -> chat(root).contains(room.getString(R.string.room_socket_reconnect)), 5000));
		// Always waits the full 7 seconds, so any extra reconnects have time to happen before the
		// count.
		waitUntil(() -> false, 7000);
		// Tom entered before the peer joined, so a message naming Tom reaches the peer only
		// through a new login; exactly one means the room reconnected once.
		assertEquals(1, peer.count("\"nickname\":\"Tom\""));
		peer.send("{\"MsgTag\":10020102,\"content\":\"still here\"}");
		assertTrue(waitUntil(() -> chat(root).contains("still here"), 5000));
		peer.closeBlocking();
	}

	/**
	 * getDeclaredField sees only fields declared by cls itself, not inherited ones; setAccessible
	 * lets get read private fields.
	 */
	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Two room links in a row, the second to a room off air: it shows its own actor and no stream, whichever detail answers last. */
	@Test
	public void theRoomOpenedLastKeepsItsOwnDetail() {
		signIn("qq_10004", "Tom");
		ActivityController<RoomActivity> room = enter(10001, 2);
		room.newIntent(SchemeManager.createRoomIntent(room.get(), Uri.parse("galmeto.bang://room?roomid=10002")));
		room.newIntent(SchemeManager.createRoomIntent(room.get(), Uri.parse("galmeto.bang://room?roomid=10003")));
		// A fixed 2-second wait lets both details answer in whatever order; the screen must still
		// show 10003's actor and no video.
		waitUntil(() -> false, 2000);
		assertEquals("Nina", text(shown().getView(), R.id.nick));
		assertFalse(room.get().isVideoPlaying());
	}

	/** A room left by its exit button while another opens at once: the left room's video stops, the new one plays. */
	@Test
	public void aRoomLeftForAnotherStopsItsVideo() {
		signIn("qq_10004", "Tom");
		ActivityController<RoomActivity> first = enter(10001, 2);
		first.get().findViewById(R.id.exit_btn).performClick();
		// The first room is paused but not destroyed, so its video view still exists to be
		// checked; leaveAll ends it after the test.
		first.pause();
		RoomActivity second = enter(10002, 2).get();
		View old = first.get().findViewById(first.get().getVideoViewId());
		assertFalse(((com.galmeto.bang.framework.room.ijkplayer.widget.media.IjkVideoView) old).isPlaying());
		assertTrue(second.isVideoPlaying());
	}

	/** A room opened while the last one is still closing keeps its room once that one is gone. */
	@Test
	public void aRoomOpenedWhileTheLastClosesKeepsItsRoom() {
		signIn("qq_10004", "Tom");
		ActivityController<RoomActivity> first = enter(10001, 2);
		first.get().findViewById(R.id.exit_btn).performClick();
		ActivityController<RoomActivity> second = enter(10001, 2);
		RoomFragment fragment = shown();
		// Destroying the older room must not change which room the already shown fragment belongs
		// to.
		first.pause().stop().destroy();
		assertSame(second.get(), fragment.getRoom());
	}
}
