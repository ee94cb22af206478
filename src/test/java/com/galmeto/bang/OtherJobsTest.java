/*
 * Exercises the features outside IM: a replay played on the video screen, push messages turned
 * into notifications and opened by their taps, the in-app web page with its JavaScript bridge and
 * native links, and the WeChat entry callback. Tests that need a user sign in with
 * ImJobsTest.signIn and follow started intents with ImJobsTest.started. They check side effects
 * through Robolectric shadows of the media player, notification manager, toast and web view.
 * Several steps save PNGs of screens and notifications under the screens directory.
 */
package com.galmeto.bang;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.framework.room.RoomActivity;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.main.LoadingActivity;
import com.galmeto.bang.main.ui.me.NameCardActivity;
import com.galmeto.bang.wxapi.WXEntryActivity;
import com.igexin.sdk.PushManager;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.ui.me.PlaybackVideoActivity;
import com.galmeto.bang.video.PersonalVideo;
import com.galmeto.bang.video.VideoSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J27-J30: a replay, push messages, the web page and the WeChat callback. */
public class OtherJobsTest extends AppTestBase {

	/**
	 * Returns the popup shown last anywhere in the app, so it must be read right after the click
	 * that opens the wanted popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void playReplay() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// Records every data source the shadow player opens and reports each one as 60000 ms long
		// with a 500 ms preparation delay, which is why the clock shows 01:00 as the total.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 500);
		});
		// A fixed platform id, unlike the other tests, so the later checks can expect the name
		// Nina and the id 10003.
		MainActivity main = ImJobsTest.signIn(Wechat.NAME, "wx_10003", "Nina");
		main.findViewById(R.id.id_tab_right).performClick();
		idle(300);
		main.findViewById(R.id.tvPlayBack).performClick();
		PlaybackVideoActivity replays = Robolectric.buildActivity(PlaybackVideoActivity.class, ImJobsTest.started(main)).setup().get();
		GridView grid = replays.findViewById(R.id.gvVideoList);
		// The server is expected to list two replays; item 1 is the one opened.
		assertTrue(waitUntil(() -> grid.getCount() == 2, 5000));
		PlaybackVideoDetailBean chosen = (PlaybackVideoDetailBean) grid.getItemAtPosition(1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The grid click only records an intent; the controller is kept so that the configuration
		// change and teardown below can go through it.
		ActivityController<PersonalVideo> controller = Robolectric.buildActivity(PersonalVideo.class, ImJobsTest.started(replays)).setup();
		PersonalVideo video = controller.get();
		VideoSurface surface = video.findViewById(R.id.surface);
		assertTrue(waitUntil(surface::isPlaying, 5000));
		// The first source the player opened must be the server's video path built from the chosen
		// item's video id.
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/newbang/seed/video" + chosen.getVideoId() + ".mp4"), played.get(0));
		idle(2000);
		TextView time = video.findViewById(R.id.v_video_dur);
		// After 2 s of looper time the position reads 1 or 2 s, because the 500 ms preparation
		// delay comes out of the elapsed time.
		assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[12]/01:00"));
		shot(video, "j27-playing");
		assertEquals("棒ID:10003", ((TextView) video.findViewById(R.id.idtextview)).getText().toString());
		assertEquals("Nina", ((TextView) video.findViewById(R.id.nick)).getText().toString());
		assertEquals(chosen.getViewCount() + "", ((TextView) video.findViewById(R.id.user_count)).getText().toString());

		// Portrait: pause, play, seek.
		video.findViewById(R.id.v_play_icon).performClick();
		assertEquals(VideoSurface.PlayerState.Paused, surface.getState());
		shot(video, "j27-paused");
		video.findViewById(R.id.v_play_icon).performClick();
		assertTrue(surface.isPlaying());
		SeekBar seek = video.findViewById(R.id.v_video_seek);
		// Calls the listener directly with fromUser true, as a drag to 30000 ms would; one more
		// second later the clock shows 30 or 31 s.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		idle(1000);
		assertTrue(time.getText().toString(), time.getText().toString().matches("00:3[01]/01:00"));
		// Share and danmu input.
		video.findViewById(R.id.kk_v_share_icon).performClick();
		GridView targets = popup().getContentView().findViewById(R.id.pop_share_gridview);
		// Renders and clicks the share target at adapter index 2; the assertions that follow read
		// the QQ share, so that is the entry this index is expected to hold.
		targets.getAdapter().getView(2, null, targets).performClick();
		idle(100);
		assertEquals(chosen.getTitle(), ShareSDK.getLastShare(QQ.NAME).get("text"));
		assertTrue(((String) ShareSDK.getLastShare(QQ.NAME).get("titleUrl")).endsWith("?roomId=10003"));
		video.findViewById(R.id.v_danmu_send).performClick();
		PopupWindow input = popup();
		((EditText) input.getContentView().findViewById(R.id.edit_content)).setText("so pretty");
		input.getContentView().findViewById(R.id.btn_send_top).performClick();
		// Sending closes the input popup.
		assertFalse(input.isShowing());

		// Turned to landscape: the landscape controls take over.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(video.getResources().getConfiguration());
		controller.configurationChange(land);
		// Looked up after the change; isShown below checks that the landscape controls are now
		// visible.
		TextView landTime = video.findViewById(R.id.l_video_dur);
		idle(500);
		assertTrue(landTime.isShown());
		video.findViewById(R.id.l_play_icon).performClick();
		assertEquals(VideoSurface.PlayerState.Paused, surface.getState());
		shot(video, "j27-landscape");
		// A network error leaves play able to load the replay again.
		shadowOf(getPlayer(surface)).invokeErrorListener(1, 0);
		idle(200);
		video.findViewById(R.id.l_play_icon).performClick();
		assertTrue(waitUntil(surface::isPlaying, 5000));
		video.findViewById(R.id.l_turn_icon).performClick();
		// The turn button requests portrait; the qualifiers are reset next so the rest of the
		// sandbox does not stay in landscape.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.pause().stop().destroy();
	}

	@Test
	public void pushMessages() throws Exception {
		// Before sign-in a client id is not reported (and does not crash the receiver).
		SettingManager.getInstance().logout();
		PushManager.getInstance().receiveClientId("cid-early");
		MainActivity main = ImJobsTest.signIn(QQ.NAME, "qq_push_" + System.nanoTime(), "Pia");
		long userId = SettingManager.getInstance().getLoginResult().getUserId();
		PushManager.getInstance().receiveClientId("cid-" + userId);
		// The server keeps the reported client id per user; polled because the report goes over
		// the network.
		assertTrue(waitUntil(() -> ("cid-" + userId).equals(server.gtClientId(userId)), 5000));

		// A transmitted message becomes a notification; its tap opens the room.
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		PushManager.getInstance().receiveMessage("task1", "msg1",
				"{\"type\":\"playing\",\"id\":10001,\"title\":\"Lily is live\",\"msg\":\"Evening songs now\"}".getBytes("UTF-8"));
		// Notifications are looked up by the hash of their message text, which is the id this
		// receiver gives them.
		Notification live = notifications.getNotification("Evening songs now".hashCode());
		assertEquals("Lily is live", live.extras.getString(Notification.EXTRA_TITLE));
		shotNotification(live, "j28-notification");
		// The saved intent of the content PendingIntent is what a tap would send: the room deep
		// link for room 10001.
		Intent tap = shadowOf(live.contentIntent).getSavedIntent();
		assertEquals("galmeto.bang://room?roomid=10001", tap.getDataString());
		Activity room = Robolectric.buildActivity(RoomActivity.class, tap).setup().get();
		// Three seconds of looper time let the room load; the room must not have finished itself.
		idle(3000);
		shot(room, "j28-room");
		assertFalse(room.isFinishing());

		// A "launch" message opens the main screen through LoadingActivity and SchemeManager.
		PushManager.getInstance().receiveMessage("task2", "msg2",
				"{\"type\":\"launch\",\"title\":\"Bang\",\"msg\":\"Come back\"}".getBytes("UTF-8"));
		tap = shadowOf(notifications.getNotification("Come back".hashCode()).contentIntent).getSavedIntent();
		// (It finishes in onCreate, so the system starts it no further.)
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, tap).create().get();
		assertTrue(loading.isFinishing());
		Intent next = ImJobsTest.started(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bang://main", next.getDataString());
	}

	/** Saves the notification as the system would draw it. */
	private static void shotNotification(Notification notification, String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Rebuilds a builder from the notification to inflate its standard content view, then
		// applies it into a throwaway parent.
		View view = Notification.Builder.recoverBuilder(app, notification).createContentView().apply(app, new FrameLayout(app));
		// Exactly 320 px wide with unbounded height, so the layout takes its natural height.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Height clamped to 1 for createBitmap; the white fill gives the saved image a background
		// behind the views.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void webPage() throws Exception {
		ImJobsTest.signIn(QQ.NAME, "qq_web_" + System.nanoTime(), "Wes");
		Intent intent = new Intent().putExtra("title", "Help").putExtra("url", server.baseUrl() + "/activity/1");
		// Only created, so the load recorded by the shadow shows the URL was loaded during
		// onCreate.
		ActivityController<H5ViewActivity> controller = Robolectric.buildActivity(H5ViewActivity.class, intent).create();
		H5ViewActivity page = controller.get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals(server.baseUrl() + "/activity/1", shadowOf(web).getLastLoadedUrl());
		controller.start().resume().visible();
		// Reports 100 percent progress to the page's chrome client as a finished load would.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle(100);
		shot(page, "j29-page");
		// The object the page registered under the JavaScript name "Application"; its methods are
		// called through reflection.
		Object bridge = shadowOf(web).getJavascriptInterface("Application");
		java.lang.reflect.Method getUserInfo = bridge.getClass().getMethod("getUserInfo");
		getUserInfo.setAccessible(true);
		JSONObject user = new JSONObject((String) getUserInfo.invoke(bridge));
		assertEquals(String.valueOf(SettingManager.getInstance().getLoginResult().getUserId()), user.getString("userId"));
		assertEquals("Wes", user.getString("nickName"));

		// Native links open the room or the name card, once each, and are not loaded in the page.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the app handled the link itself instead of loading it in the page.
		assertTrue(client.shouldOverrideUrlLoading(web, "bang://room?userid=10001"));
		Intent room = ImJobsTest.started(page);
		assertEquals("bang://room?userid=10001", room.getDataString());
		assertEquals(RoomActivity.class.getName(), app().getPackageManager().resolveActivity(room, 0).activityInfo.name);
		// started consumes intents, so null here shows that exactly one activity was started for
		// the link.
		assertNull(ImJobsTest.started(page));
		assertTrue(client.shouldOverrideUrlLoading(web, "bang://namecard?userid=10003"));
		Intent card = ImJobsTest.started(page);
		Activity cardPage = Robolectric.buildActivity(NameCardActivity.class, card).setup().get();
		assertNull(ImJobsTest.started(page));
		// Addresses on the app's own server are left to the web view to load.
		assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/activity/2"));
		idle(2000);
		shot(cardPage, "j29-namecard");

		// Without a URL the page stays empty, and back closes it.
		H5ViewActivity empty = launch(H5ViewActivity.class, new Intent());
		empty.onBackPressed();
		assertTrue(empty.isFinishing());
	}

	@Test
	public void wechatCallback() {
		// With command 3 the entry screen hands over to LoadingActivity.
		Intent get = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, 3);
		WXEntryActivity entry = launch(WXEntryActivity.class, get);
		assertEquals(LoadingActivity.class.getName(), ImJobsTest.started(entry).getComponent().getClassName());
		Intent show = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, 4)
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "room=10001");
		entry = launch(WXEntryActivity.class, show);
		// With command 4 the extra info is shown as a toast and no screen is started.
		assertEquals("room=10001", ShadowToast.getTextOfLatestToast());
		assertNull(ImJobsTest.started(entry));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static android.media.MediaPlayer getPlayer(VideoSurface surface) throws Exception {
		// Reads VideoSurface's private mediaPlayer field, so the test can reach the shadow of the
		// player in use.
		java.lang.reflect.Field f = VideoSurface.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(surface);
	}

	/** The page's bridge: user data and app screens for the app's own pages only, hardware on the UI thread, a link no app opens. */
	@Test
	public void webPageBridgeServesOwnPagesOnTheUiThread() throws Exception {
		ImJobsTest.signIn(QQ.NAME, "qq_web_" + System.nanoTime(), "Bridget");
		ActivityController<H5ViewActivity> controller = Robolectric.buildActivity(H5ViewActivity.class,
				new Intent().putExtra("url", server.baseUrl() + "/activity/1")).setup();
		H5ViewActivity page = controller.get();
		WebView web = page.findViewById(R.id.webview);
		Object bridge = shadowOf(web).getJavascriptInterface("Application");
		java.lang.reflect.Method hardware = bridge.getClass().getMethod("openHardware");
		java.lang.reflect.Method open = bridge.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
		java.lang.reflect.Method user = bridge.getClass().getMethod("getUserInfo");
		hardware.setAccessible(true);
		open.setAccessible(true);
		user.setAccessible(true);
		// From the app's own page, the bridge starts the named class with the two arrays passed as
		// parallel names and values.
		open.invoke(bridge, NameCardActivity.class.getName(), new String[] {"userid"}, new String[] {"10003"});
		assertEquals(NameCardActivity.class.getName(), ImJobsTest.started(page).getComponent().getClassName());

		// A link takes the page to another site: it gets no user data and opens no screen.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
		assertFalse(((String) user.invoke(bridge)).contains("token"));
		open.invoke(bridge, NameCardActivity.class.getName(), new String[] {"userid"}, new String[] {"10003"});
		assertNull(ImJobsTest.started(page));

		// Bridge calls come on a thread of their own: the view changes on the UI thread only.
		Throwable[] thrown = new Throwable[1];
		// The bridge call runs on a separate thread, as WebView bridge calls do; any exception is
		// kept so it can be asserted after join.
		Thread call = new Thread(() -> {
			try {
				hardware.invoke(bridge);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		call.start();
		call.join();
		assertNull(thrown[0]);
		// Right after the call the layer type is still unchanged: the change was posted to the
		// main looper and only takes effect once idle runs it.
		assertEquals(View.LAYER_TYPE_NONE, web.getLayerType());
		idle(100);
		assertEquals(View.LAYER_TYPE_HARDWARE, web.getLayerType());

		// A QQ chat link on a phone without QQ.
		shadowOf(page.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=1"));
		assertFalse(page.isFinishing());
	}
}
