package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bangim.control.LoginManager;
import com.tencent.TIMManager;

import org.junit.Test;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J25-J26: IM login when the main screen starts, conversations and a chat. */
public class ImJobsTest extends AppTestBase {

	/** Signs in through UserLogin with the given platform account; returns the main screen it opens. */
	static MainActivity signIn(String platform, String platformUserId, String name) throws Exception {
		// A new IM session for this user, as a fresh app start would have.
		java.lang.reflect.Field instance = LoginManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShareSDK.setAccount(platform, platformUserId, name, "http://127.0.0.1/x.png", "tok_" + platformUserId);
		UserLogin login = launch(UserLogin.class, new Intent());
		if (Wechat.NAME.equals(platform)) {
			login.weChatLogin(null);
		} else {
			login.qqLogin(null);
		}
		assertTrue(waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
		return (MainActivity) follow(login);
	}

	@Test
	public void imLoginWhenMainStarts() throws Exception {
		MainActivity main = signIn(QQ.NAME, "qq_im_" + System.nanoTime(), "Ann");
		long userId = SettingManager.getInstance().getLoginResult().getUserId();
		assertTrue(waitUntil(() -> ("bang_" + userId).equals(TIMManager.getInstance().getLoginUser()), 10000));
		shot(main, "j25-main");
	}
}
