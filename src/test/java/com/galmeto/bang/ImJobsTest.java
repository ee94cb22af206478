/*
 * Checks the instant-messaging flow end to end. A user signs in through the login screen with a
 * platform account, and the test waits until the IM manager's logged-in user matches the app's
 * user. It then opens the conversation list and a chat from the main screen and feeds messages in
 * through TIMManager. The static helpers signIn, imSignedIn and started are also used by
 * OtherJobsTest. List rows are read back as text with row, so assertions compare what is on
 * screen.
 */
package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.main.ui.im.ChatDetailAdapter;
import com.galmeto.bang.main.ui.im.IMChatActivity;
import com.galmeto.bang.main.ui.im.IMConversationActivity;
import com.galmeto.bangim.message.BaseMessage;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J25-J26: IM login when the main screen starts, conversations and a chat. */
public class ImJobsTest extends AppTestBase {

	/** Signs in through UserLogin with the given platform account; returns the main screen it opens. */
	static MainActivity signIn(String platform, String platformUserId, String name) throws Exception {
		// Sets the account ShareSDK returns for this platform, so the login call completes without
		// user input.
		ShareSDK.setAccount(platform, platformUserId, name, "http://127.0.0.1/x.png", "tok_" + platformUserId);
		UserLogin login = launch(UserLogin.class, new Intent());
		if (Wechat.NAME.equals(platform)) {
			// The click handlers are called directly, with a null view.
			login.weChatLogin(null);
		} else {
			login.qqLogin(null);
		}
		// Login ends by starting another activity; the wait covers the server round trip, up to 15
		// s.
		assertTrue(waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
		// follow consumes the recorded intent and builds the activity; the cast expects login to
		// lead straight to MainActivity.
		return (MainActivity) follow(login);
	}

	static boolean imSignedIn() {
		// The IM user is the app user id with the "bang_" prefix; for example, user 10001 is
		// expected as bang_10001.
		return ("bang_" + SettingManager.getInstance().getLoginResult().getUserId()).equals(TIMManager.getInstance().getLoginUser());
	}

	/** The intent the activity (or its application) started last. */
	static Intent started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null ? next : shadowOf(from.getApplication()).getNextStartedActivity();
	}

	/** "name|summary|badge" of the visible row of the peer ("-" for a hidden badge), null if none. */
	private static String row(ListView list, String peer) {
		// Only the child views currently on screen are searched, so a row that is scrolled out of
		// view also gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (peer.equals(((TextView) child.findViewById(R.id.tvName)).getText().toString())) {
				TextView unread = child.findViewById(R.id.tvUnread);
				return ((TextView) child.findViewById(R.id.tvContent)).getText() + "|"
						+ (unread.getVisibility() == View.VISIBLE ? unread.getText() : "-");
			}
		}
		return null;
	}

	@Test
	public void conversationsAndChat() throws Exception {
		MainActivity main = signIn(QQ.NAME, "qq_chat_" + System.nanoTime(), "Bea");
		assertTrue(waitUntil(ImJobsTest::imSignedIn, 10000));
		TIMManager tim = TIMManager.getInstance();
		// Twenty-two texts from one peer, two more than the chat's first page of 20, so paging can
		// be checked: lily 3 to lily 22 first, then lily 1 and 2.
		for (int i = 1; i <= 22; i++) {
			tim.receiveText("bang_10001", "lily " + i);
		}
		tim.receiveText("bang_10002", "marco 1");
		idle(200);

		// Each click only records an intent; started picks it up so that the controller can build
		// the conversation screen.
		main.findViewById(R.id.id_tab_right).performClick();
		idle(300);
		main.findViewById(R.id.bang_me_news).performClick();
		ActivityController<IMConversationActivity> conv = Robolectric.buildActivity(IMConversationActivity.class, started(main)).setup();
		ListView list = conv.get().findViewById(R.id.lvList);
		// Polled because the list fills asynchronously; marco's single message should show a badge
		// of 1.
		assertTrue(waitUntil(() -> "marco 1|1".equals(row(list, "bang_10002")), 3000));
		assertEquals("lily 22|22", row(list, "bang_10001"));
		tim.receiveText("bang_10002", "marco 2");
		assertTrue(waitUntil(() -> "marco 2|2".equals(row(list, "bang_10002")), 3000));
		shot(conv.get(), "j26-conversations");

		int pos = 0;
		// Walks the adapter positions until it finds lily's conversation; the position is mapped
		// to a child index below by subtracting the first visible position.
		while (!"bang_10001".equals(((com.galmeto.bangim.message.TimConversation) list.getItemAtPosition(pos)).getPeer())) {
			pos++;
		}
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// Paused as the system would do when the chat covers it; the resume further down is when
		// the cleared badge is expected to show.
		conv.pause();
		ActivityController<IMChatActivity> chat = Robolectric.buildActivity(IMChatActivity.class, started(conv.get())).setup();
		ListView messages = chat.get().findViewById(R.id.lvListView);
		ChatDetailAdapter adapter = (ChatDetailAdapter) messages.getAdapter();
		// The first page holds the 20 newest messages, oldest first: index 0 is lily 3 and index
		// 19 is lily 22.
		assertTrue(waitUntil(() -> adapter.getCount() == 20, 3000));
		assertEquals("lily 3", adapter.getMessage(0).getSummary());
		assertEquals("lily 22", adapter.getMessage(19).getSummary());
		// Opening the chat has marked the conversation read.
		assertEquals(0, tim.getConversation(TIMConversationType.C2C, "bang_10001").getUnreadMessageNum());
		// Scrolled to the top, the older ones come in above.
		messages.smoothScrollToPosition(0);
		// Reaching the top loads the two older messages, 20 + 2 = 22, with lily 1 now at index 0.
		assertTrue(waitUntil(() -> adapter.getCount() == 22, 5000));
		assertEquals("lily 1", adapter.getMessage(0).getSummary());
		// Live: a text, a gift and a voice message (which the chat does not show).
		tim.receiveText("bang_10001", "live");
		tim.receiveCustom("bang_10001", URLEncoder.encode("{\"pushMsgType\":1,\"giftName\":\"rose\"}", "UTF-8").getBytes("UTF-8"));
		tim.receiveSound("bang_10001");
		// 22 + the text + the gift = 24; the voice message adds no item.
		assertTrue(waitUntil(() -> adapter.getCount() == 24, 3000));
		idle(500);
		// Index 22 is the first live message after the 22 from history; the gift is the last child
		// on screen.
		assertEquals("live", adapter.getMessage(22).getSummary());
		assertEquals("[Gift]", ((TextView) messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.content)).getText().toString());
		assertEquals(0, tim.getConversation(TIMConversationType.C2C, "bang_10001").getUnreadMessageNum());
		shot(chat.get(), "j26-chat");

		chat.pause().stop().destroy();
		conv.resume();
		idle(300);
		// Expects an empty summary and a hidden badge ("-") for lily after the chat is closed.
		assertEquals("|-", row(list, "bang_10001"));
		shot(conv.get(), "j26-read");
	}

	@Test
	public void imFollowsTheNextSignIn() throws Exception {
		// Two sign-ins in one process: imSignedIn compares with the current login result, so the
		// second wait passes only once IM has switched to the new user.
		signIn(QQ.NAME, "qq_tom_" + System.nanoTime(), "Tom");
		assertTrue(waitUntil(ImJobsTest::imSignedIn, 10000));
		signIn(QQ.NAME, "qq_marco_" + System.nanoTime(), "Marco");
		assertTrue(waitUntil(ImJobsTest::imSignedIn, 10000));
	}

	@Test
	public void conversationsTakeARawPercentAndLetGoOfAClosedScreen() throws Exception {
		MainActivity main = signIn(QQ.NAME, "qq_pct_" + System.nanoTime(), "Pia");
		assertTrue(waitUntil(ImJobsTest::imSignedIn, 10000));
		main.findViewById(R.id.id_tab_right).performClick();
		idle(300);
		main.findViewById(R.id.bang_me_news).performClick();
		ActivityController<IMConversationActivity> conv = Robolectric.buildActivity(IMConversationActivity.class, started(main)).setup();
		ListView list = conv.get().findViewById(R.id.lvList);
		// A custom payload that was not URL-encoded, with a bare percent sign.
		TIMManager.getInstance().receiveCustom("bang_10001", "{\"pushMsgType\":1,\"giftName\":\"100% rose\"}".getBytes("UTF-8"));
		// The row showing up means the bare percent sign did not stop the list from handling the
		// payload.
		assertTrue(waitUntil(() -> row(list, "bang_10001") != null, 3000));
		// Row count is taken before closing, then compared after a message from another peer
		// arrives.
		int rows = list.getAdapter().getCount();
		// A closed screen takes no more rows.
		conv.pause().stop().destroy();
		TIMManager.getInstance().receiveText("bang_10002", "after close");
		idle(300);
		// Equal counts show the destroyed screen no longer reacts to incoming IM messages.
		assertEquals(rows, list.getAdapter().getCount());
	}
}
