/*
 * Drives the account journeys through real screens under Robolectric, against the base class's
 * server and the sign-in SDK's scripted accounts. Each test clicks, reads the intents, dialogs and
 * toasts that follow, and checks the login state in SettingManager. open keeps one resumed
 * activity at a time, as a device would, and records every controller so that closeAll can destroy
 * them after each test. Names from unique keep new accounts apart across runs, while fixed ids
 * pick accounts the server already holds.
 */
package com.galmeto.bang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.main.LoadingActivity;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.main.ui.me.BindActivity;
import com.galmeto.bang.main.ui.me.PhoneActivity;
import com.galmeto.bang.main.ui.me.SettingActivity;
import com.galmeto.bang.main.ui.me.VerifyCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J6: start, sign-in, token expiry, logout, bound accounts, phone. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Counter added by unique so that two names made in the same millisecond still differ; it is
	 * static, so it keeps counting across tests.
	 */
	private static int seq;
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	/**
	 * The most recently opened controller; only it is still resumed, so only it needs pausing
	 * before another screen opens or at teardown.
	 */
	private ActivityController<? extends Activity> top;

	/**
	 * Keeps the clock's last eight digits, e.g. prefix qq_ at a time ending in 00012345 with seq 0
	 * gives qq_12345_0.
	 */
	private static String unique(String prefix) {
		return prefix + System.currentTimeMillis() % 100000000 + "_" + (seq++);
	}

	/** Opens an activity on top of the last one opened here, which is paused as the system would. */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// A finishing activity is left alone because it is already leaving; setup then runs
		// create, start, resume and makes the new screen visible.
		if (top != null && !top.get().isFinishing()) {
			top.pause().stop();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		top = c;
		return c.get();
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		// Starts the class that an app-built intent names, passing that intent so its extras and
		// data reach the new screen.
		try {
			return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void closeAll() {
		// Every controller is destroyed, not only the one showing; a failure on one is swallowed
		// so that the others still get torn down.
		for (ActivityController<? extends Activity> c : opened) {
			try {
				if (c == top) {
					c.pause().stop();
				}
				c.destroy();
			} catch (RuntimeException ignored) {
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent (null if none). */
	private static Intent nextStarted(Activity from, long ms) {
		// One-element array so the lambda can hand the intent out; getNextStartedActivity removes
		// what it returns, so each started intent is seen once and a later call looks for a newer
		// one.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return next[0];
	}

	private static void assertStarts(Class<?> cls, Intent intent) {
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/** Signs in on the login screen with the given platform account; returns the intent for MainActivity. */
	private Intent signIn(String platform, int button, String uid, String nickname) {
		// The SDK answers the next authorisation on this platform with this account; the avatar
		// and token values are built from the uid.
		ShareSDK.setAccount(platform, uid, nickname, "http://127.0.0.1/" + uid + ".png", "tok_" + uid);
		Activity login = open(UserLogin.class, new Intent());
		login.findViewById(button).performClick();
		Intent main = nextStarted(login, 10000);
		assertStarts(MainActivity.class, main);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rememberedPlatform() {
		// Reads the value the app stored under lastLogin/platform; the tests expect 0 when no
		// platform is remembered, as after the logout in j4.
		return RuntimeEnvironment.getApplication().getSharedPreferences("lastLogin", Context.MODE_PRIVATE).getInt("platform", 0);
	}

	private static String token() {
		return SettingManager.getInstance().getLoginResult().getToken();
	}

	/** The same platform account signs in on another phone: the server gives out a new token. */
	private static void signInElsewhere(String platform) throws Exception {
		// Sends the same third-party login request the app builds straight to the server's
		// entrance URL, and reads the whole answer so the request completes; j3 relies on this
		// making the app's current token stale.
		String request = RequestBuilder.buildThirdLoginRequest(ShareSDK.getPlatform(platform));
		try (InputStream in = new URL(server.baseUrl() + "/server/entrance?parameter=" + URLEncoder.encode(request, "UTF-8")).openStream()) {
			in.readAllBytes();
		}
	}

	private static Dialog shownDialog() {
		// Waits up to 5 s for the newest dialog to be showing, then returns the newest dialog
		// either way.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j1_startSignsInSilentlyWithTheRememberedPlatformElseShowsLogin() throws Exception {
		// Starts with no login: the splash must pass a deep link on to the login screen together
		// with its data.
		SettingManager.getInstance().logout();
		Uri link = Uri.parse("bang://namecard?userid=10001");
		Activity loading = open(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		Intent toLogin = nextStarted(loading, 6000);
		assertStarts(UserLogin.class, toLogin);
		assertEquals(link, toLogin.getData());
		Activity login = open(toLogin);
		for (int id : new int[] {R.id.btn_qq, R.id.btn_weibo, R.id.btn_weixin}) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}

		signIn(QQ.NAME, R.id.btn_qq, "qq_10001", "Lily");
		assertEquals(1, rememberedPlatform());
		String firstToken = token();

		// A new process: nothing in memory, the platform remembered.
		java.lang.reflect.Field loggedIn = SettingManager.class.getDeclaredField("loggedIn");
		loggedIn.setAccessible(true);
		loggedIn.set(SettingManager.getInstance(), false);
		loading = open(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		Intent toMain = nextStarted(loading, 6000);
		assertStarts(MainActivity.class, toMain);
		assertEquals(link, toMain.getData());
		assertEquals(10001L, SettingManager.getInstance().getLoginResult().getUserId());
		assertNotEquals(firstToken, token());
		open(toMain);
	}

	@Test
	public void j2_signInRegistersUnknownAccountsAndEndsQuietlyOnCancelOrError() throws Exception {
		Activity login = open(UserLogin.class, new Intent());
		// Three ways a sign-in can end without a result: cancelled, failed, and a client that is
		// not installed. Only the last shows a toast, and none of them may start a screen or leave
		// a dialog showing.
		ShareSDK.cancelNextAction(SinaWeibo.NAME);
		login.findViewById(R.id.btn_weibo).performClick();
		idle(500);
		ShareSDK.failNextAction(QQ.NAME, new RuntimeException("network"));
		login.findViewById(R.id.btn_qq).performClick();
		idle(500);
		ShareSDK.setClientValid(Wechat.NAME, false);
		try {
			login.findViewById(R.id.btn_weixin).performClick();
			idle(500);
		} finally {
			ShareSDK.setClientValid(Wechat.NAME, true);
		}
		assertEquals(login.getString(R.string.bang_login_wechat_not_installed), toast());
		assertNull(nextStarted(login, 1000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SettingManager.getInstance().getDeviceId() > 0);

		String weibo = unique("wb_");
		signIn(SinaWeibo.NAME, R.id.btn_weibo, weibo, "Wei " + weibo);
		long weiboUser = SettingManager.getInstance().getLoginResult().getUserId();
		// The server gives unknown accounts new user ids of at least 20001, and the nickname comes
		// back without its space, e.g. Wei wb_12345_0 becomes Weiwb_12345_0.
		assertTrue(weiboUser >= 20001);
		assertEquals("Wei" + weibo, SettingManager.getInstance().getLoginResult().getNickname());
		assertEquals(2, rememberedPlatform());

		String wechat = unique("wx_");
		signIn(Wechat.NAME, R.id.btn_weixin, wechat, "Chat");
		long wechatUser = SettingManager.getInstance().getLoginResult().getUserId();
		assertNotEquals(weiboUser, wechatUser);
		assertEquals(20, rememberedPlatform());
		// Signing in again with the same account must map to the same user, not register a second
		// one.
		signIn(Wechat.NAME, R.id.btn_weixin, wechat, "Chat");
		assertEquals(wechatUser, SettingManager.getInstance().getLoginResult().getUserId());
	}

	@Test
	public void j3_expiredTokenOffersReloginOrLogout() throws Exception {
		Activity main = open(signIn(QQ.NAME, R.id.btn_qq, unique("qq_"), "Tok"));
		// Makes the app's token stale; the next request, made by the bind screen, must bring up
		// the invalid-token dialog.
		signInElsewhere(QQ.NAME);
		String stale = token();
		Activity bind = open(BindActivity.class, new Intent());
		Dialog dialog = shownDialog();
		assertEquals(main.getString(R.string.bang_error_http_invalid_token), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		// The positive button re-logs in quietly: the token changes, the dialog closes and the
		// bind screen opens nothing.
		dialog.findViewById(R.id.positive_button).performClick();
		assertTrue(waitUntil(() -> !stale.equals(token()) && !dialog.isShowing(), 5000));
		assertNull(shadowOf(bind).getNextStartedActivity());

		signInElsewhere(QQ.NAME);
		bind = open(BindActivity.class, new Intent());
		Dialog again = shownDialog();
		// The negative button logs out instead: the login screen is started and the main screen
		// finishes.
		again.findViewById(R.id.negative_button).performClick();
		assertStarts(UserLogin.class, shadowOf(bind).getNextStartedActivity());
		idle(100);
		assertTrue(main.isFinishing());
		assertFalse(SettingManager.getInstance().isLoggedIn());
	}

	@Test
	public void j4_logoutFromSettingsShowsLoginAndClosesMain() {
		Activity main = open(signIn(QQ.NAME, R.id.btn_qq, unique("qq_"), "Leaver"));
		Activity setting = open(SettingActivity.class, new Intent());
		// Logging out must also forget the remembered platform, so that the next start shows the
		// login screen.
		setting.findViewById(R.id.bang_setting_logout).performClick();
		assertStarts(UserLogin.class, nextStarted(setting, 1000));
		idle(100);
		assertTrue(main.isFinishing());
		assertFalse(SettingManager.getInstance().isLoggedIn());
		assertEquals(0, rememberedPlatform());
	}

	@Test
	public void j5_boundAccountsAreListedBoundAndUnbound() {
		String qq = unique("qq_"), weibo = unique("wb_"), qq2 = unique("qq_");
		open(signIn(QQ.NAME, R.id.btn_qq, qq, "Binder"));
		Activity bind = open(BindActivity.class, new Intent());
		// The bound names appear some time after the screen opens, so they are polled; an unbound
		// platform shows the go-to-bind text.
		assertTrue(waitUntil(() -> text(bind, R.id.qq_name).equals("Binder"), 5000));
		assertEquals(bind.getString(R.string.bang_goto_bind), text(bind, R.id.weibo_name));

		// The only platform can't be unbound.
		bind.findViewById(R.id.qq_bind_view).performClick();
		assertEquals(bind.getString(R.string.bang_bind_error), toast());

		ShareSDK.setAccount(SinaWeibo.NAME, weibo, "WeiboMe", "http://127.0.0.1/w.png", "t");
		// Binds a second platform, unbinds the first after confirming the dialog, binds the first
		// again with another account, then unbinds the second; each step must leave the other row
		// untouched.
		bind.findViewById(R.id.weibo_bind_view).performClick();
		assertTrue(waitUntil(() -> text(bind, R.id.weibo_name).equals("WeiboMe"), 5000));

		bind.findViewById(R.id.qq_bind_view).performClick();
		shownDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitUntil(() -> text(bind, R.id.qq_name).equals(bind.getString(R.string.bang_goto_bind)), 5000));
		assertEquals("WeiboMe", text(bind, R.id.weibo_name));

		ShareSDK.setAccount(QQ.NAME, qq2, "QQAgain", "http://127.0.0.1/q.png", "t");
		bind.findViewById(R.id.qq_bind_view).performClick();
		assertTrue(waitUntil(() -> text(bind, R.id.qq_name).equals("QQAgain"), 5000));

		bind.findViewById(R.id.weibo_bind_view).performClick();
		shownDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitUntil(() -> text(bind, R.id.weibo_name).equals(bind.getString(R.string.bang_goto_bind)), 5000));
		assertEquals("QQAgain", text(bind, R.id.qq_name));
	}

	/** Types the code the server sent to the phone; a wrong one first, which shows the server's message. */
	private static Activity enterCode(Activity verify, String phone, boolean wrongFirst) {
		EditText code = verify.findViewById(R.id.edt_input);
		assertFalse(verify.findViewById(R.id.nextButton).isEnabled());
		String sent = server.lastSmsCode(phone);
		if (wrongFirst) {
			// Any six digits other than the sent code; the server's error must then show as a
			// toast.
			code.setText(sent.equals("000000") ? "111111" : "000000");
			verify.findViewById(R.id.nextButton).performClick();
			assertTrue(waitUntil(() -> verify.getString(R.string.error_bind_ver).equals(toast()), 5000));
		}
		code.setText(sent);
		assertTrue(verify.findViewById(R.id.nextButton).isEnabled());
		verify.findViewById(R.id.nextButton).performClick();
		return verify;
	}

	private Activity enterPhone(Activity phoneScreen, String phone) {
		EditText input = phoneScreen.findViewById(R.id.edt_input);
		// Ten of the eleven digits must leave Next disabled.
		input.setText(phone.substring(0, 10));
		assertFalse(phoneScreen.findViewById(R.id.nextButton).isEnabled());
		input.setText(phone);
		phoneScreen.findViewById(R.id.nextButton).performClick();
		Intent next = nextStarted(phoneScreen, 5000);
		assertStarts(VerifyCodeActivity.class, next);
		return open(next);
	}

	@Test
	public void j6_bindAPhoneWithAnSmsCodeThenChangeIt() {
		// An eleven-digit number, 139 followed by the clock's last eight digits, e.g. 13912345678,
		// so that each run binds a different number.
		String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000);
		open(signIn(QQ.NAME, R.id.btn_qq, unique("qq_"), "Phoner"));
		Activity bind = open(BindActivity.class, new Intent());
		assertTrue(waitUntil(() -> text(bind, R.id.phone_name).equals(bind.getString(R.string.bang_goto_bind)), 5000));
		bind.findViewById(R.id.phone_bind_view).performClick();
		Activity verify = enterCode(enterPhone(open(shadowOf(bind).getNextStartedActivity()), phone), phone, true);
		Intent back = nextStarted(verify, 5000);
		assertStarts(BindActivity.class, back);
		Activity bound = open(back);
		// The bind screen shows the first three and last four digits, so 13912345678 becomes
		// 139****5678.
		String masked = phone.substring(0, 3) + "****" + phone.substring(7);
		assertTrue(waitUntil(() -> text(bound, R.id.phone_name).equals(masked), 5000));

		// Tom's phone 13800000000 was bound long ago: verify it, then move to a new number.
		String newPhone = "137" + phone.substring(3);
		// A fixed account whose phone the server already holds; changing that phone needs the old
		// number verified first, then the new one entered and verified.
		open(signIn(QQ.NAME, R.id.btn_qq, "qq_10004", "Tom"));
		Activity tomBind = open(BindActivity.class, new Intent());
		assertTrue(waitUntil(() -> text(tomBind, R.id.phone_name).equals("138****0000"), 5000));
		tomBind.findViewById(R.id.phone_bind_view).performClick();
		Activity verifyOld = open(shadowOf(tomBind).getNextStartedActivity());
		verifyOld.findViewById(R.id.get_code_button).performClick();
		assertTrue(waitUntil(() -> !verifyOld.findViewById(R.id.get_code_button).isEnabled(), 5000));
		enterCode(verifyOld, "13800000000", false);
		Intent toPhone = nextStarted(verifyOld, 5000);
		assertStarts(PhoneActivity.class, toPhone);
		Activity verifyNew = enterCode(enterPhone(open(toPhone), newPhone), newPhone, false);
		Activity tomBound = open(nextStarted(verifyNew, 5000));
		String newMasked = newPhone.substring(0, 3) + "****" + newPhone.substring(7);
		assertTrue(waitUntil(() -> text(tomBound, R.id.phone_name).equals(newMasked), 5000));
	}

	/** Re-login tapped, then the screen closed before the server answers: the new sign-in still holds. */
	@Test
	public void j3_reloginAnsweredAfterTheScreenClosedStillSignsIn() throws Exception {
		open(signIn(QQ.NAME, R.id.btn_qq, unique("qq_"), "Late"));
		signInElsewhere(QQ.NAME);
		String stale = token();
		open(BindActivity.class, new Intent());
		shownDialog().findViewById(R.id.positive_button).performClick();
		// top is the bind screen, so the dialog's owner is destroyed while the re-login is still
		// pending.
		top.pause().stop().destroy();
		assertTrue(waitUntil(() -> !stale.equals(token()), 5000));
	}

	@Test
	public void j1_leavingTheSplashOpensNoScreen() {
		SettingManager.getInstance().logout();
		Activity loading = open(LoadingActivity.class, new Intent());
		// Leaving the splash must stop whatever it would have started: nothing may appear within 4
		// s.
		loading.onBackPressed();
		assertNull(nextStarted(loading, 4000));
	}

	@Test
	public void j1_homeAsksForFollowIdsAgainOnlyAfterAPause() {
		Intent main = signIn(QQ.NAME, R.id.btn_qq, unique("qq_"), "Gone");
		// An account the server no longer knows: it answers the follow ids with an error.
		SettingManager.getInstance().getLoginResult().setUserId(99999999L);
		// Counted before the screen opens, so only the requests it causes are compared.
		int asked = server.asked(80020008);
		long start = SystemClock.uptimeMillis();
		open(main);
		waitUntil(() -> false, 1000);
		// One request, then one more every 5 s of the app's time.
		assertTrue(server.asked(80020008) - asked <= 1 + (SystemClock.uptimeMillis() - start) / 5000);
		assertTrue(waitUntil(() -> server.asked(80020008) > asked + 1, 10000));
	}
}
