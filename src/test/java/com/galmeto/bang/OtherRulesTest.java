/*
 * Checks three app rules under Robolectric, each test standing alone. The first builds incoming
 * messages with TIMManager's receive methods and checks the kind and summary MessageFactory gives
 * each. The second signs in, routes links through SchemeManager and reads the intents it started
 * from the activity's shadow. The third feeds push beans to NotificationUtil and reads the
 * notification manager's shadow. Routing depends on the login state in SettingManager, so the
 * sign-out step comes last in its test.
 */
package com.galmeto.bang;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.PushBean;
import com.galmeto.bang.framework.getui.NotificationUtil;
import com.galmeto.bang.framework.getui.SchemeManager;
import com.galmeto.bang.framework.room.RoomActivity;
import com.galmeto.bang.framework.util.JsonUtils;
import com.galmeto.bang.main.LoadingActivity;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bangim.message.CustomMessage;
import com.galmeto.bangim.message.MessageFactory;
import com.galmeto.bangim.message.TextMessage;
import com.galmeto.bangim.message.TimConversation;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;

import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the jobs J26 and J28 rest on: IM message kinds and unread counts, link routing, push payloads. */
public class OtherRulesTest extends AppTestBase {

	/**
	 * Wraps JSON the way custom message bodies are carried here: URL-encoded, then turned into
	 * UTF-8 bytes. For example, each quote becomes %22 before the bytes are taken.
	 */
	private static byte[] payload(String json) throws Exception {
		return URLEncoder.encode(json, "UTF-8").getBytes("UTF-8");
	}

	@Test
	public void imMessageKindsAndUnreadCounts() throws Exception {
		TIMManager tim = TIMManager.getInstance();
		// A fresh peer id per run keeps these messages apart from conversations that other tests
		// create.
		String peer = "bang_rule" + System.nanoTime();
		assertEquals("hello", ((TextMessage) MessageFactory.create(tim.receiveText(peer, "hello"))).getSummary());
		assertEquals("[Picture]", MessageFactory.create(tim.receiveImage(peer, "http://127.0.0.1/p.png", 100, 200)).getSummary());
		// A body with a goto field, itself a JSON string nested in the outer one, yields kind 1
		// and takes its summary from the message field.
		CustomMessage link = (CustomMessage) MessageFactory.create(tim.receiveCustom(peer,
				payload("{\"goto\":\"{\\\"type\\\":1,\\\"title\\\":\\\"Event\\\",\\\"url\\\":\\\"http://127.0.0.1/e\\\"}\",\"message\":\"See the event\"}")));
		assertEquals(1, link.getKind());
		assertEquals("See the event", link.getSummary());
		// A body with pushMsgType yields kind 2 and the fixed gift summary; the gift name does not
		// reach the summary.
		CustomMessage gift = (CustomMessage) MessageFactory.create(tim.receiveCustom(peer, payload("{\"pushMsgType\":1,\"giftName\":\"rose\"}")));
		assertEquals(2, gift.getKind());
		assertEquals("[Gift]", gift.getSummary());
		// A body that is not JSON still builds a CustomMessage, falling back to kind 0 and a fixed
		// text instead of failing.
		CustomMessage junk = (CustomMessage) MessageFactory.create(tim.receiveCustom(peer, "not json".getBytes("UTF-8")));
		assertEquals(0, junk.getKind());
		assertEquals("Unsupported message", junk.getSummary());
		// Sound messages get no wrapper: MessageFactory returns null for them.
		assertNull(MessageFactory.create(tim.receiveSound(peer)));
		// A conversation built from null reports zero unread instead of throwing.
		assertEquals(0, new TimConversation(null).getUnreadCount());
	}

	@Test
	public void linkRouting() throws Exception {
		// A signed-in state is required here, because routing refuses links when signed out, as
		// the last step shows.
		MainActivity app = ImJobsTest.signIn(QQ.NAME, "qq_links_" + System.nanoTime(), "Lin");
		ShadowActivity shadow = shadowOf(app);
		// Drops the activities started during sign-in, so the reads below see only what the
		// routing calls start.
		shadow.clearNextStartedActivities();
		// The push scheme is rewritten to bang:// and the room opens.
		assertTrue(SchemeManager.handleIntent(app, new Intent().setData(Uri.parse("galmeto.bang://room?roomid=10001"))));
		Intent room = shadow.getNextStartedActivity();
		assertEquals("bang://room?roomid=10001", room.getDataString());
		// Resolving the intent through the package manager checks that the link's data alone leads
		// to RoomActivity.
		assertEquals(RoomActivity.class.getName(), app.getPackageManager().resolveActivity(room, 0).activityInfo.name);
		// Any other link goes to the main screen carrying it.
		assertTrue(SchemeManager.handleIntent(app, new Intent().setData(Uri.parse("bang://main"))));
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("bang://main", main.getDataString());
		// An intent without data is not handled.
		assertFalse(SchemeManager.handleIntent(app, new Intent()));
		// The main screen passes on every link but its own.
		assertFalse(SchemeManager.openExternalIntent(app, main));
		assertTrue(SchemeManager.openExternalIntent(app, new Intent().setData(Uri.parse("bang://room?userid=10002"))));
		assertEquals("bang://room?userid=10002", shadow.getNextStartedActivity().getDataString());
		// Signed out, links are left to the loading screen.
		SettingManager.getInstance().logout();
		assertFalse(SchemeManager.handleIntent(app, new Intent().setData(Uri.parse("galmeto.bang://room?roomid=10001"))));
		// Nothing was started, so the false return left the link untouched for another screen to
		// handle.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void pushPayloadToNotification() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// A push whose type is neither handled value posts nothing at all.
		NotificationUtil.handlePush(app, JsonUtils.fromJson("{\"type\":\"other\",\"title\":\"T\",\"msg\":\"ignored\"}", PushBean.class));
		assertEquals(0, notifications.size());
		// Two launch pushes share the msg text but differ in title.
		NotificationUtil.handlePush(app, JsonUtils.fromJson("{\"type\":\"launch\",\"title\":\"First\",\"msg\":\"Same text\"}", PushBean.class));
		NotificationUtil.handlePush(app, JsonUtils.fromJson("{\"type\":\"launch\",\"title\":\"Second\",\"msg\":\"Same text\"}", PushBean.class));
		// The same text replaces the earlier one; it is cancelled on tap.
		assertEquals(1, notifications.size());
		// The notification id is the msg text's hashCode, which is why equal text replaces: the
		// second post reuses the id and keeps the later title.
		Notification n = notifications.getNotification("Same text".hashCode());
		assertEquals("Second", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// The tap intent is read back from the PendingIntent's shadow; it opens LoadingActivity
		// with the main link as data.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("bang://main", tap.getDataString());
	}
}
