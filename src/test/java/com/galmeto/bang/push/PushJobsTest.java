/*
 * Robolectric tests of broadcasting drive the identity check, going live in the push room, chat,
 * sharing and settings while live, ending a live, and restarting the push, against the test server
 * and its websocket. goLive runs the shared path: it fakes back and front cameras, signs in a
 * fresh approved user, uploads a poster, starts the live and completes the share round trip. It
 * keeps the room's controller, which closeRoom destroys after each test. watch simulates a viewer
 * by opening a SocketManager that collects every message into a synchronized list, which got then
 * searches. DeviceEngine shadows PushEngine, so a test sets what startPush returns and reads the
 * order of start, stop and destroy calls.
 */
package com.galmeto.bang.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang.AppSession;
import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.push.authentication.AuthGuideActivity;
import com.galmeto.bang.push.authentication.AuthIdentityScanActivity;
import com.galmeto.bang.push.authentication.AuthIdentitySureActivity;
import com.galmeto.bang.push.authentication.AuthPhotoActivity;
import com.galmeto.bang.push.authentication.AuthPhotoSureActivity;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bang.push.room.RoomManager;

import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmeto.bang.framework.room.base.RoomMessageBuilder;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.push.capture.AudioCapture;
import com.galmeto.bang.push.capture.PushStreamManager;
import com.galmeto.bang.push.capture.PushVideoLive;
import com.galmeto.basic.ws.socket.BaseMessageListener;
import com.galmeto.basic.ws.socket.SocketManager;
import com.galmeto.engine.push.PushEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcasting (J21-J24) through the push room's own pages against the replacement server. */
public class PushJobsTest extends AppTestBase {
	/**
	 * The push room opened by goLive; a test that destroys the room itself sets this to null, so
	 * closeRoom does not destroy it a second time.
	 */
	private ActivityController<PushRoomActivity> controller;

	/** The system destroys the push room in the end, which frees the shared room registry. */
	@After
	public void closeRoom() {
		// Restores the 5000 ms review delay, because tests drop it to 0 so that identity approval
		// is immediate.
		server.setIdentityReviewMs(5000);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Signs a new QQ account in through UserLogin, as a person would; returns its login result. */
	static LoginResultBean signIn(String platformId) {
		// The platform id serves as both the uid and the nickname of the QQ account.
		ShareSDK.setAccount(QQ.NAME, platformId, platformId, "http://127.0.0.1/x.png", "tok");
		UserLogin login = launch(UserLogin.class, new Intent().putExtra("type", 1));
		assertTrue(waitUntil(login::isFinishing, 10000));
		// Drains every intent the login screen started, so later getNextStartedActivity calls do
		// not see them.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// MainActivity is not needed here.
		}
		// Clears the identity state held by AuthStateManager, so an earlier user's state does not
		// carry over to the new account.
		AuthStateManager.getInstance().reset();
		return SettingManager.getInstance().getLoginResult();
	}

	/** Submits an identity for the signed-in user through the app's request. */
	static void applyIdentity(String realName) {
		BaseBean[] reply = new BaseBean[1];
		// The ID number is made unique with nanoTime; realName is the given name and the last two
		// arguments are fixed.
		ApiClient.enqueue(RequestBuilder.submitIdentity("ID" + System.nanoTime(), realName, "a", "b"),
				new ResultCallback<BaseBean>(BaseBean.class) {
					@Override
					protected void onSuccessData(Response<RawResponse> response, BaseBean data) {
						reply[0] = data;
					}

					@Override
					protected void handleError(Throwable t, int code) {
						throw new AssertionError(code);
					}
				});
		// Blocks for up to ten seconds until the success callback stores the reply.
		assertTrue(waitUntil(() -> reply[0] != null, 10000));
	}

	static File png() throws Exception {
		// A blank 64×64 PNG in a temp file, used as the poster picked from the gallery.
		File file = File.createTempFile("poster", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Clicks the view showing this text, or its nearest clickable parent. */
	static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			View v = view;
			// Climbs from the matching text to its nearest clickable ancestor; if none is
			// clickable, it stops at the topmost View.
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			return v.performClick();
		}
		// An adapter view with no children has not been laid out yet, so its rows are built from
		// the adapter and searched as detached views.
		if (view instanceof android.widget.AdapterView && ((ViewGroup) view).getChildCount() == 0) {
			android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (clickText(adapter.getView(i, null, (ViewGroup) view), text)) {
					return true;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// false means no view in this subtree shows the text.
		return false;
	}

	/** All text a view shows, with an adapter view's rows. */
	static String text(View view) {
		// Each TextView adds its text and a newline, and children are appended depth first.
		StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		if (view instanceof android.widget.AdapterView) {
			android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
			// Uses every adapter row, including rows not laid out, so text in a chat list counts
			// even before it scrolls into view.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.append(text(adapter.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** A second user in the room through the app's socket client; collects what it is sent. */
	public static SocketManager watch(long roomId, LoginResultBean viewer, List<JSONObject> in) {
		SocketManager socket = new SocketManager(RuntimeEnvironment.getApplication());
		socket.connect(roomId, 10, server.wsAddress(), new BaseMessageListener() {
			public void onConnectStart() {}
			public void onConnected() {}
			public void onError(int type, int errorId) {}
			public void onError(Exception e) {}
			public void onSocketRelease() {}
			public String createHeartbeatMsg() { return null; }
			public String createLoginRoomMsg(long id, int source) {
				// The join message carries the viewer's id and token, so the server admits it as
				// that user.
				return "{\"MsgTag\":10020101,\"roomId\":" + id + ",\"userId\":" + viewer.getUserId() + ",\"token\":\"" + viewer.getToken() + "\"}";
			}
			// onMessage runs on the socket's thread, so it adds under the list's lock, the same
			// lock got takes.
			public void onMessage(JSONObject jo) { synchronized (in) { in.add(jo); } }
		});
		return socket;
	}

	public static boolean got(List<JSONObject> in, int tag, String key, String value) {
		synchronized (in) {
			for (JSONObject o : in) {
				// With a null key, the tag alone matches; otherwise value must be non-null, and it
				// is compared with the key's string value.
				if (o.optInt("MsgTag") == tag && (key == null || value.equals(o.optString(key)))) {
					return true;
				}
			}
		}
		return false;
	}

	/** As the system does when the preview surface (re)appears: the camera opens and the push engine is made. */
	static void surfaceCreated(PushRoomActivity room) {
		// The preview SurfaceView is the first child of push_surface_layout.
		SurfaceView surface = (SurfaceView) ((ViewGroup) room.findViewById(R.id.push_surface_layout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The callbacks are copied first, since a callback may register or remove others while it
		// runs; only callbacks whose class name starts with PushVideoLive's name are called, with
		// a 320×470 size.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			if (callback.getClass().getName().startsWith(PushVideoLive.class.getName())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, 320, 470);
			}
		}
	}

	/** J22's path: a new approved user opens the push room, uploads a poster, starts, and is live. */
	private ActivityController<PushRoomActivity> goLive(LoginResultBean[] me) throws Exception {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		// Camera index 0 faces back and index 1 faces front, so the room can switch between them.
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me[0] = signIn("qq_push_" + Long.toString(System.nanoTime(), 36));
		// With a zero review delay, the identity applied next is approved at once.
		server.setIdentityReviewMs(0);
		applyIdentity("Ann Streamer");
		controller = Robolectric.buildActivity(PushRoomActivity.class,
				new Intent().putExtra("roomId", me[0].getUserId())).setup();
		PushRoomActivity room = controller.get();
		surfaceCreated(room);
		TextView start = room.findViewById(com.galmeto.bang.R.id.tvStartLive);
		// State 1 is reached once the identity is approved, yet start stays disabled until a
		// poster is uploaded.
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 1, 10000));
		assertFalse(start.isEnabled());

		// Poster from the gallery, uploaded as type 15; then the stream address and the room socket.
		room.findViewById(com.galmeto.bang.R.id.ivPoster).performClick();
		idle(100);
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.kk_selsect_photo_grallery)));
		ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		// Start becomes enabled only once the poster upload succeeds, allowing up to 20 seconds.
		assertTrue(waitUntil(start::isEnabled, 20000));

		((TextView) room.findViewById(com.galmeto.bang.R.id.etTheme)).setText("Night songs");
		start.performClick();
		// Moments is chosen by default: the start waits until the user is back from the share.
		assertTrue(waitUntil(() -> ShareSDK.getLastShare(WechatMoments.NAME) != null, 5000));
		// Pausing and resuming stands for coming back from the share; the system then recreates
		// the preview surface, hence the second surfaceCreated call.
		controller.pause().resume();
		surfaceCreated(room);
		assertTrue(waitUntil(() -> PushStreamManager.getInstance().isPushing(), 20000));
		return controller;
	}

	@Test
	@Config(shadows = AppSession.PhoneCamera.class)
	public void startAndWhileLive() throws Exception {
		LoginResultBean viewer = signIn("qq_view_" + Long.toString(System.nanoTime(), 36));
		LoginResultBean[] me = new LoginResultBean[1];
		PushRoomActivity room = goLive(me).get();
		assertTrue(RoomManager.getInstance().getCurrentRoom() instanceof PushVerticalFragment);
		assertEquals("Night songs", ShareSDK.getLastShare(WechatMoments.NAME).get("text"));
		shot(room, "push_live");
		List<JSONObject> in = new ArrayList<>();
		SocketManager socket = watch(me[0].getUserId(), viewer, in);
		assertTrue(waitUntil(() -> got(in, 10020101, "liveType", "2"), 10000));
		TextView count = room.findViewById(R.id.user_count);
		// The room's viewer count must reach "2" once the watcher has joined.
		assertTrue(waitUntil(() -> "2".contentEquals(count.getText()), 10000));

		// A viewer's line, then the streamer's own.
		socket.sendMessage(RoomMessageBuilder.createChatMsg("hello from " + viewer.getNickname()));
		View chat = room.findViewById(R.id.chat_list);
		assertTrue(waitUntil(() -> text(chat).contains("hello from " + viewer.getNickname()), 10000));
		((TextView) room.findViewById(R.id.chat_edit)).setText("welcome all");
		room.findViewById(R.id.send_btn).performClick();
		assertTrue(waitUntil(() -> got(in, 10020102, "content", "welcome all"), 10000));

		// Share to QQ: the room hears of it.
		room.findViewById(R.id.share_btn).performClick();
		assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				room.getString(R.string.kk_room_share_qq)));
		assertTrue(waitUntil(() -> got(in, 10020103, "shareCode", "qq"), 10000));

		// Settings: switch to the front camera, turn its mirror off, mute the mic.
		room.findViewById(R.id.setting_btn).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.tvSwitchCamera).performClick();
		idle(100);
		// The switch toggles the camera; if the first click landed on the other tip, a second
		// click brings it to the state whose tip is checked below.
		if (room.getString(R.string.push_flip_tip_2).equals(ShadowToast.getTextOfLatestToast())) {
			settings.findViewById(R.id.tvSwitchCamera).performClick();
			idle(100);
		}
		assertEquals(room.getString(R.string.push_flip_tip_1), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.tvMirror).performClick();
		settings.findViewById(R.id.tvMic).performClick();
		idle(100);
		// Both turned-off items must show the text colour 0xffc5c5c5.
		assertEquals(0xffc5c5c5, ((TextView) settings.findViewById(R.id.tvMirror)).getCurrentTextColor());
		assertEquals(0xffc5c5c5, ((TextView) settings.findViewById(R.id.tvMic)).getCurrentTextColor());
		settings.dismiss();

		// A screenshot to share, and a tap to focus.
		room.findViewById(R.id.shot_screen_btn).performClick();
		assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.qq_share) != null, 10000));
		ViewGroup surfaces = room.findViewById(R.id.push_surface_layout);
		long t = android.os.SystemClock.uptimeMillis();
		// A touch down at (100, 200) on the preview must make the layout's second child visible.
		surfaces.getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0));
		assertEquals(View.VISIBLE, surfaces.getChildAt(1).getVisibility());
		shot(room, "push_live_chat");
		socket.destroy();
	}

	@Test
	@Config(shadows = AppSession.PhoneCamera.class)
	public void endBroadcast() throws Exception {
		LoginResultBean viewer = signIn("qq_view_" + Long.toString(System.nanoTime(), 36));
		LoginResultBean[] me = new LoginResultBean[1];
		PushRoomActivity room = goLive(me).get();
		// A viewer joins the live and shares it.
		List<JSONObject> in = new ArrayList<>();
		SocketManager socket = watch(me[0].getUserId(), viewer, in);
		assertTrue(waitUntil(() -> got(in, 10020101, "liveType", "2"), 10000));
		socket.sendMessage(RoomMessageBuilder.createShareMsg("qq"));
		assertTrue(waitUntil(() -> got(in, 10020103, "shareCode", "qq"), 10000));
		room.onBackPressed();
		Dialog end = ShadowDialog.getLatestDialog();
		// Confirming in the end dialog stops the live.
		assertTrue(clickText(end.getWindow().getDecorView(), room.getString(R.string.push_end_live_confirm)));
		// The details show only with the server's 10020205 stats, its reply to the stop (10020107).
		assertTrue(waitUntil(() -> RoomManager.getInstance().getCurrentRoom() instanceof PushFinishedFragment
				&& room.findViewById(R.id.llDetailLayer).getVisibility() == View.VISIBLE, 10000));
		assertFalse(PushStreamManager.getInstance().isPushing());
		// One viewer joined and one share was made during the live, so both counts must be "1".
		assertEquals("1", ((TextView) room.findViewById(R.id.tvAudienceNum)).getText().toString());
		assertEquals("1", ((TextView) room.findViewById(R.id.tvShareNum)).getText().toString());
		assertEquals(room.getString(R.string.push_finish_second), ((TextView) room.findViewById(R.id.tvThisMinuteUnit)).getText().toString());
		// The page's load timeout, armed when the room closes after the stats came, does not fire.
		idle(20000);
		assertFalse(ShadowToast.showedToast(room.getString(R.string.push_finish_load_failed)));
		socket.destroy();
		shot(room, "push_finished");
		room.findViewById(R.id.tvBackHome).performClick();
		idle(500);
		// Back home finishes the room.
		assertTrue(room.isFinishing());
	}

	/** The page's shutter takes a photo, which goes on to the preview page. */
	static Activity capture(AuthPhotoActivity page) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) page.findViewById(com.galmeto.bang.R.id.surface_view)).getFakeSurfaceHolder();
		// Every surface callback is called, so the page opens its camera before the shutter is
		// clicked.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		page.findViewById(com.galmeto.bang.R.id.take_photo).performClick();
		assertTrue(waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 10000));
		// follow launches the started page and returns it.
		return follow(page);
	}

	/** Uploads the shown photo and moves on to the next page. */
	static Activity use(Activity sure) {
		sure.findViewById(com.galmeto.bang.R.id.btn_use).performClick();
		// Uploading the photo can take up to 20 seconds before the next page starts.
		assertTrue(waitUntil(() -> shadowOf(sure).peekNextStartedActivity() != null, 20000));
		return follow(sure);
	}

	@Test
	@Config(shadows = AppSession.PhoneCamera.class)
	public void identityCheck() throws Exception {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		signIn("qq_auth_" + Long.toString(System.nanoTime(), 36));
		server.setIdentityReviewMs(0);
		AuthGuideActivity guide = launch(AuthGuideActivity.class, new Intent());
		guide.findViewById(com.galmeto.bang.R.id.go_auth).performClick();
		Activity photo = follow(guide);
		Activity photoSure = capture((AuthPhotoActivity) photo);
		assertTrue(photoSure instanceof AuthPhotoSureActivity);
		Activity scan = use(photoSure);
		// The hand photo's upload key is recorded in AuthStateManager and must begin with
		// "image/".
		assertTrue(AuthStateManager.getInstance().getHandPhotoKey().startsWith("image/"));
		Activity identitySure = capture((AuthIdentityScanActivity) scan);
		assertTrue(identitySure instanceof AuthIdentitySureActivity);
		Activity info = use(identitySure);
		assertTrue(AuthStateManager.getInstance().getCardPhotoKey().startsWith("image/"));

		TextView next = info.findViewById(com.galmeto.bang.R.id.go_next);
		((TextView) info.findViewById(com.galmeto.bang.R.id.input_name)).setText("Ann Lee");
		// Go-next stays disabled until the ID number is also filled in.
		assertFalse(next.isEnabled());
		((TextView) info.findViewById(com.galmeto.bang.R.id.input_no)).setText("110101199001011234");
		next.performClick();
		assertTrue(waitUntil(info::isFinishing, 10000));
		// Submitting finishes the info page and returns the user to the guide.
		assertEquals(AuthGuideActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// Review is immediate here, so the state reaches 1.
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 1, 10000));
	}

	/** The room closes while a viewer's line is on its way to its views and a QQ share is still open. */
	@Test
	@Config(shadows = AppSession.PhoneCamera.class)
	public void roomClosesWithRepliesOnTheirWay() throws Exception {
		LoginResultBean viewer = signIn("qq_view_" + Long.toString(System.nanoTime(), 36));
		LoginResultBean[] me = new LoginResultBean[1];
		PushRoomActivity room = goLive(me).get();
		List<JSONObject> in = new ArrayList<>();
		SocketManager socket = watch(me[0].getUserId(), viewer, in);
		assertTrue(waitUntil(() -> got(in, 10020101, "liveType", "2"), 10000));
		room.findViewById(R.id.share_btn).performClick();
		assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				room.getString(R.string.kk_room_share_qq)));
		socket.sendMessage(RoomMessageBuilder.createChatMsg("good night"));
		// The line reaches the room's socket thread while the main thread is busy closing the room.
		long end = System.currentTimeMillis() + 10000;
		// Polls in real time, up to ten seconds, until the watcher itself receives the chat line.
		while (!got(in, 10020102, "content", "good night") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The extra half second gives the room's socket time to receive the same line before the
		// room is destroyed.
		Thread.sleep(500);
		controller.pause().stop().destroy();
		// Cleared, so closeRoom does not destroy the room again.
		controller = null;
		// Runs what was posted to the main thread after destruction; the test passes as long as
		// nothing throws.
		idle(1000);
		socket.destroy();
	}

	/** The push engine as a device has it: startPush answers startResult; its calls are kept in order. */
	@Implements(PushEngine.class)
	public static class DeviceEngine {
		/**
		 * These fields are static and outlive a test, so each test that uses them resets them
		 * first.
		 */
		static int startResult;
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected int startPush(String url) {
			calls.add("start");
			return startResult;
		}

		@Implementation
		protected void stopPush() {
			calls.add("stop");
		}

		@Implementation
		protected void destoryEngine() {
			calls.add("destroy");
		}
	}

	/** The audio capture thread that runs, once the push's queued work is done. */
	static Thread capture() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// Submits a marker task and waits up to five seconds for it to run, so work queued before
		// it on the executor has been taken up.
		BackgroundExecutor.getInstance().execute(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		// Returns any live AudioCapture thread, or null when none is recording.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AudioCapture && t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	@Test
	@Config(shadows = {AppSession.PhoneCamera.class, DeviceEngine.class})
	public void pushStopsAndStartsAgain() throws Exception {
		DeviceEngine.startResult = 0;
		DeviceEngine.calls.clear();
		// Each microphone read waits for sound, which the test gives, first to the capture that asked first.
		Semaphore sound = new Semaphore(0, true);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				sound.acquireUninterruptibly();
				// Each permit fills the whole requested buffer.
				return size;
			}
		});
		try {
			PushRoomActivity room = goLive(new LoginResultBean[1]).get();
			// Stopped, then started again while the old capture still waits on its read: a new one records.
			Thread old = capture();
			// The old capture stays blocked on its read while the push is stopped and started
			// again.
			room.stopPush(false);
			assertTrue(waitUntil(() -> !PushStreamManager.getInstance().isPushing(), 5000));
			room.startPush();
			assertTrue(waitUntil(() -> PushStreamManager.getInstance().isPushing(), 5000));
			// Releasing permits lets the old capture finish; after join, capture() must find a new
			// recording thread.
			sound.release(100);
			old.join(5000);
			old = capture();
			assertNotNull(old);

			// A start the engine refuses records nothing.
			room.stopPush(false);
			assertTrue(waitUntil(() -> !PushStreamManager.getInstance().isPushing(), 5000));
			sound.release(100);
			old.join(5000);
			// With startResult set to 1, the engine refuses the next start.
			DeviceEngine.startResult = 1;
			room.startPush();
			assertNull(capture());

			// Closed while live, the push's worker busy: the engine stops before it is destroyed.
			DeviceEngine.startResult = 0;
			room.startPush();
			assertTrue(waitUntil(() -> PushStreamManager.getInstance().isPushing(), 5000));
			Semaphore busy = new Semaphore(0);
			// Blocks the executor's worker, so the room is destroyed while the push's work is
			// still queued.
			BackgroundExecutor.getInstance().execute(busy::acquireUninterruptibly);
			controller.pause().stop().destroy();
			controller = null;
			busy.release();
			// Waits until the queued push work has run, then the last two engine calls must be
			// stop followed by destroy.
			capture();
			assertEquals(java.util.Arrays.asList("stop", "destroy"), DeviceEngine.calls.subList(DeviceEngine.calls.size() - 2, DeviceEngine.calls.size()));
		} finally {
			// Enough permits for any capture still blocked on a read to return, so no thread is
			// left hanging after the test.
			sound.release(1000);
			ShadowAudioRecord.clearSource();
		}
	}

	/** A screenshot whose share picture cannot be written says so. */
	@Test
	@Config(shadows = AppSession.PhoneCamera.class)
	public void aScreenshotThatCannotBeSavedSaysSo() throws Exception {
		PushRoomActivity room = goLive(new LoginResultBean[1]).get();
		File share = new File(com.galmeto.bang.framework.api.AppEnvironment.pictureDir + "share_push.jpg");
		// Any earlier file is removed, and a directory is created at the picture's path, so
		// writing the screenshot there fails.
		share.delete();
		share.mkdirs(); // a folder where the picture goes
		try {
			room.findViewById(R.id.shot_screen_btn).performClick();
			assertTrue(waitUntil(() -> room.getString(R.string.bang_shot_screen_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			// Removes that directory, which is empty, so delete succeeds.
			share.delete();
		}
	}
}
