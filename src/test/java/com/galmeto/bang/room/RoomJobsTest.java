/*
 * Drives the room screen end to end under Robolectric against the replacement server. signIn logs
 * in through the QQ button with an account fed to the ShareSDK stub, and enter goes through
 * RoomNavigator and builds RoomActivity from the intent it started. Peer joins the same room over
 * a real websocket as a second user. Every opened room goes into the static rooms list, which is
 * shared with RoomRulesTest and emptied by leaveAll after each test. Tests act on the views of
 * whatever fragment RoomFragmentManager shows, then check both the screen and what the peer
 * received.
 */
package com.galmeto.bang.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.app.RoomFragmentFactory;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.room.RoomActivity;
import com.galmeto.bang.framework.room.RoomFragment;
import com.galmeto.bang.framework.room.RoomFragmentManager;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.framework.widget.NameCardDialog;
import com.galmeto.bang.main.account.UserLogin;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a room (J17-J20) through the room activity against the replacement server and its room socket. */
public class RoomJobsTest extends AppTestBase {

	/** Signs in through the login screen's QQ button with this QQ account (a new one is registered). */
	static LoginResultBean signIn(String qqUserId, String nickname) {
		// Clears the stored result first, so the token wait below can only be met by this sign-in
		// and not by the previous one.
		SettingManager.getInstance().setLoginResult(new LoginResultBean());
		// The QQ stub's authorize completes with this account, so the app ends up signed in as the
		// last caller, while earlier returned results stay usable for a Peer.
		ShareSDK.setAccount(QQ.NAME, qqUserId, nickname, "http://127.0.0.1/x.png", "tok");
		UserLogin login = launch(UserLogin.class, new Intent());
		login.findViewById(R.id.btn_qq).performClick();
		assertTrue(waitUntil(() -> !android.text.TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken()), 10000));
		return SettingManager.getInstance().getLoginResult();
	}

	/**
	 * Static and shared with RoomRulesTest through leaveAll; enter adds every room here, including
	 * rooms that a test later destroys itself.
	 */
	private static final List<ActivityController<RoomActivity>> rooms = new CopyOnWriteArrayList<>();

	/** Leaves every room a test left open, so that the next one starts with no room. */
	@After
	public void leaveRooms() {
		leaveAll();
	}

	static void leaveAll() {
		for (ActivityController<RoomActivity> room : rooms) {
			// Rooms a test already destroyed are skipped, so no controller runs through pause,
			// stop and destroy twice.
			if (!room.get().isDestroyed()) {
				room.pause().stop().destroy();
			}
		}
		rooms.clear();
	}

	/** Enters a room as the home lists do (RoomNavigator) and lets it load. */
	static ActivityController<RoomActivity> enter(long roomId, int screenType) {
		// A bare host activity stands in for the home lists; Robolectric records the intent it
		// starts instead of launching it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RoomNavigator.enterRoom(host, roomId, screenType);
		Intent next = shadowOf(host).getNextStartedActivity();
		ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, next).setup();
		rooms.add(room);
		// The condition is never true, so this always waits the full 1.5 seconds for the room to
		// load.
		waitUntil(() -> false, 1500);
		return room;
	}

	/**
	 * RoomFragmentManager is a singleton, so this is the fragment of the room that changed last.
	 */
	static RoomFragment shown() {
		return RoomFragmentManager.getInstance().getCurrentFragment();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Joins every chat line with newlines for substring checks; each adapter item must be a
	 * ChatMessageText, or the cast fails.
	 */
	static String chat(View root) {
		ListView list = (ListView) root.findViewById(R.id.chat_list);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.append(((com.galmeto.bang.room.vert.ChatMessageText) list.getAdapter().getItem(i)).getText()).append('\n');
		}
		return all.toString();
	}

	/** A second user in the room, over the room socket with the protocol the app speaks. */
	static class Peer extends WebSocketClient {
		final List<String> got = new CopyOnWriteArrayList<>();
		final String login;

		/**
		 * The login message is built now but sent only once the server answers the version
		 * message; connectBlocking returns after the handshake.
		 */
		Peer(long roomId, LoginResultBean user) throws Exception {
			super(new URI(server.wsAddress()), new Draft_17());
			login = "{\"MsgTag\":10020101,\"roomId\":" + roomId + ",\"platform\":2,\"userId\":" + user.getUserId()
					+ ",\"token\":\"" + user.getToken() + "\",\"appVersion\":10,\"deviceUId\":\"peer\"}";
			assertTrue(connectBlocking());
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			send("{\"MsgTag\":10020100,\"version\":\"0\"}");
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			// Any binary frame is taken as the answer to the version message sent in onOpen, so
			// the peer logs in only after that reply.
			send(login);
		}

		@Override
		public void onMessage(String message) {
			// Text frames are kept in arrival order for heard and count, and tests read JSON from
			// the last one.
			got.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}

		boolean heard(String part) {
			// Polls for up to 5 seconds; messages received before the call count too.
			return waitUntil(() -> got.stream().anyMatch(m -> m.contains(part)), 5000);
		}

		long count(String part) {
			return got.stream().filter(m -> m.contains(part)).count();
		}
	}

	@Test
	public void enterLiveRoomPlaysStreamAndShowsActor() {
		signIn("qq_10004", "Tom");
		RoomActivity room = enter(10001, 2).get();
		View root = shown().getView();
		// Screen type 2 in room 10001 gives the vertical fragment. The loading view must already
		// be gone after enter's fixed wait, while the user count may appear later.
		assertTrue(shown() instanceof RoomFragmentFactory.VertRoomFragment);
		assertTrue(room.isVideoPlaying());
		assertEquals("Lily", text(root, R.id.nick));
		assertEquals(View.GONE, root.findViewById(R.id.loadingview).getVisibility());
		assertTrue(waitUntil(() -> root.findViewById(R.id.user_count).getVisibility() == View.VISIBLE, 5000));
		shot(room, "j17-room");
	}

	@Test
	public void chatLinesEntryAndCountReachBothSides() throws Exception {
		// A new QQ id on each run registers a new user for the peer; Tom signs in second, so the
		// app itself is Tom.
		LoginResultBean ann = signIn("qq_room_ann" + System.nanoTime(), "Ann");
		signIn("qq_10004", "Tom");
		RoomActivity room = enter(10001, 2).get();
		View root = shown().getView();
		Peer peer = new Peer(10001, ann);
		assertTrue(peer.heard("10020203"));
		assertTrue(waitUntil(() -> text(root, R.id.tv_user_action).contains("Ann"), 5000));
		// The shown count must equal the userCount of the peer's last message; getInt throws if
		// that message has no such field.
		String count = String.valueOf(new org.json.JSONObject(peer.got.get(peer.got.size() - 1)).getInt("userCount"));
		assertTrue(waitUntil(() -> text(root, R.id.user_count).equals(count), 5000));

		((TextView) root.findViewById(R.id.chat_edit)).setText("hello from tom");
		root.findViewById(R.id.send_btn).performClick();
		assertTrue(peer.heard("hello from tom"));
		peer.send("{\"MsgTag\":10020102,\"content\":\"hi tom\"}");
		assertTrue(waitUntil(() -> chat(root).contains("hi tom"), 5000));
		assertTrue(chat(root).contains("hello from tom"));
		shot(room, "j18-chat");
		peer.closeBlocking();
	}

	@Test
	public void followCardShareAndScreenshotInTheRoom() throws Exception {
		LoginResultBean bea = signIn("qq_room_bea" + System.nanoTime(), "Bea");
		LoginResultBean me = signIn("qq_room_cal" + System.nanoTime(), "Cal");
		RoomActivity room = enter(10001, 2).get();
		View root = shown().getView();
		Peer peer = new Peer(10001, bea);
		assertTrue(waitUntil(() -> text(root, R.id.tv_user_action).contains("Bea"), 5000));

		// The name in the entry line opens Bea's card; following her there leaves the actor's button (#20).
		TextView action = (TextView) root.findViewById(R.id.tv_user_action);
		((Spanned) action.getText()).getSpans(0, action.length(), ClickableSpan.class)[0].onClick(action);
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof NameCardDialog);
		assertTrue(waitUntil(() -> text(card.getWindow().getDecorView(), R.id.dialog_nickName).contains("Bea"), 5000));
		card.findViewById(R.id.dialog_notice_btn).performClick();
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(bea.getUserId()), 5000));
		View follow = root.findViewById(R.id.attention_btn);
		assertEquals(View.VISIBLE, follow.getVisibility());
		card.dismiss();

		// Following the actor hides the button and tells the room.
		follow.performClick();
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10001), 5000));
		assertEquals(View.GONE, follow.getVisibility());
		assertTrue(peer.heard("\"MsgTag\":10020104"));

		// Share over QQ: the platform gets the room link and the room hears of it.
		root.findViewById(R.id.share_btn).performClick();
		// createView builds a fresh view of the popup now set as the room's content; position 2 of
		// its grid must start the QQ share, or the wait below times out.
		GridView grid = (GridView) shown().roomView.getContent().createView().findViewById(R.id.pop_share_gridview);
		grid.getAdapter().getView(2, null, grid).performClick();
		// The ShareSDK stub sets the last share in a task posted to the main looper, so it is
		// polled.
		assertTrue(waitUntil(() -> ShareSDK.getLastShare(QQ.NAME) != null, 5000));
		assertTrue(peer.heard("\"shareCode\":\"qq\""));

		// Screenshot share: the picture is saved and offered in the room's share panel.
		// Without a storage card it says so, and the button still works once there is one (#17).
		View shotButton = root.findViewById(R.id.shot_screen_btn);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shotButton.performClick();
		// There is no wait here, so the missing card must be reported by the time performClick
		// returns.
		assertEquals(room.getString(R.string.kk_no_sdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(AppEnvironment.pictureDir).mkdirs(); // the sandbox's storage is new for each test
		shotButton.performClick();
		// The switch to SharePopup marks the save as done, after which share.jpeg must exist.
		assertTrue(waitUntil(() -> shown().roomView.getContent() instanceof SharePopup, 5000));
		assertTrue(new File(AppEnvironment.pictureDir + "share.jpeg").exists());
		shot(room, "j19-shot");
		peer.closeBlocking();
	}

	@Test
	public void leaveByExitByBackTwiceAndTheLandscapeRoom() throws Exception {
		LoginResultBean dan = signIn("qq_room_dan" + System.nanoTime(), "Dan");
		signIn("qq_10004", "Tom");
		ActivityController<RoomActivity> first = enter(10001, 2);
		first.get().findViewById(R.id.exit_btn).performClick();
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();

		ActivityController<RoomActivity> second = enter(10001, 2);
		second.get().onBackPressed();
		// One back press must not leave; only the second finishes the room.
		assertFalse(second.get().isFinishing());
		second.get().onBackPressed();
		assertTrue(second.get().isFinishing());
		second.pause().stop().destroy();

		// Marco's wide stream: poster page first, the landscape page once the device is turned.
		Peer peer = new Peer(10002, dan);
		assertTrue(peer.heard("10020203"));
		ActivityController<RoomActivity> wide = enter(10002, 1);
		assertTrue(String.valueOf(peer.got), peer.heard("10020201")); // Tom is in, as the others see
		// With screen type 1 the room opens on DefaultRoomFragment; only the landscape
		// configuration below switches it to HoriRoomFragment.
		assertTrue(shown() instanceof RoomFragmentFactory.DefaultRoomFragment);
		android.content.res.Configuration land = new android.content.res.Configuration(wide.get().getResources().getConfiguration());
		land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		wide.configurationChange(land);
		idle(500);
		assertTrue(shown() instanceof RoomFragmentFactory.HoriRoomFragment);
		View hori = shown().getView();
		assertEquals("ID:10002", text(hori, R.id.idtextview));
		assertEquals("Marco", text(hori, R.id.nick));
		shot(wide.get(), "j20-landscape");
		// The return button alone must bring back DefaultRoomFragment; the configuration is not
		// changed back.
		hori.findViewById(R.id.return_btn).performClick();
		idle(500);
		assertTrue(shown() instanceof RoomFragmentFactory.DefaultRoomFragment);
		// Only messages after this index count, so the message the peer got on joining cannot
		// satisfy the check below.
		int before = peer.got.size();
		shown().getView().findViewById(R.id.exit_btn).performClick();
		assertTrue(wide.get().isFinishing());
		wide.pause().stop().destroy();
		assertTrue(String.valueOf(peer.got), waitUntil(() -> peer.got.subList(before, peer.got.size()).stream().anyMatch(m -> m.contains("10020203")), 5000));
		peer.closeBlocking();
	}

	/** A screenshot whose share picture cannot be written says so. */
	@Test
	public void aScreenshotThatCannotBeSavedSaysSo() {
		signIn("qq_10004", "Tom");
		RoomActivity room = enter(10001, 2).get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File share = new File(AppEnvironment.pictureDir + "share.jpeg");
		// Any leftover file is removed first, because mkdirs creates nothing where a file already
		// is; the directory then makes the save fail.
		share.delete();
		share.mkdirs(); // a folder where the picture goes
		try {
			shown().getView().findViewById(R.id.shot_screen_btn).performClick();
			assertTrue(waitUntil(() -> room.getString(R.string.bang_shot_screen_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			// The empty directory is removed even when the assertion fails, so later screenshots
			// can write the file.
			share.delete();
		}
	}
}
