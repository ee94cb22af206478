package com.galmeto.bang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.main.LoadingActivity;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.account.UserLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J6: start, sign-in, token expiry, logout, bound accounts, phone. */
public class AccountJobsTest extends AppTestBase {

	private static int seq;

	private static String unique(String prefix) {
		return prefix + System.currentTimeMillis() % 100000000 + "_" + (seq++);
	}

	/** Waits for the activity to start another one and returns that intent (null if none). */
	private static Intent nextStarted(Activity from, long ms) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return next[0];
	}

	private static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in on the login screen with the given platform account; returns the intent for MainActivity. */
	private static Intent signIn(String platform, int button, String uid, String nickname) {
		ShareSDK.setAccount(platform, uid, nickname, "http://127.0.0.1/" + uid + ".png", "tok_" + uid);
		Activity login = launch(UserLogin.class, new Intent());
		login.findViewById(button).performClick();
		Intent main = nextStarted(login, 10000);
		assertNotNull("no MainActivity after signing in as " + uid, main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rememberedPlatform() {
		return RuntimeEnvironment().getSharedPreferences("lastLogin", Context.MODE_PRIVATE).getInt("platform", 0);
	}

	private static Context RuntimeEnvironment() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	@Test
	public void j1_startSignsInSilentlyWithTheRememberedPlatformElseShowsLogin() throws Exception {
		SettingManager.getInstance().logout();
		Uri link = Uri.parse("bang://namecard?userid=10001");
		Activity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		Intent toLogin = nextStarted(loading, 6000);
		assertEquals(UserLogin.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(link, toLogin.getData());
		Activity login = start(toLogin);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_qq).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_weibo).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_weixin).getVisibility());

		signIn(QQ.NAME, R.id.btn_qq, "qq_10001", "Lily");
		assertEquals(1, rememberedPlatform());
		String firstToken = SettingManager.getInstance().getLoginResult().getToken();

		// A new process: nothing in memory, the platform remembered.
		java.lang.reflect.Field loggedIn = SettingManager.class.getDeclaredField("loggedIn");
		loggedIn.setAccessible(true);
		loggedIn.set(SettingManager.getInstance(), false);
		loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		Intent toMain = nextStarted(loading, 6000);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals(link, toMain.getData());
		assertEquals(10001L, SettingManager.getInstance().getLoginResult().getUserId());
		assertNotEquals(firstToken, SettingManager.getInstance().getLoginResult().getToken());
		start(toMain);
	}
}
