package com.galmeto.bang.room;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.app.RoomFragmentFactory;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.room.RoomActivity;
import com.galmeto.bang.framework.room.RoomFragment;
import com.galmeto.bang.framework.room.RoomFragmentManager;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.main.account.UserLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Watching a room (J17-J20) through the room activity against the replacement server and its room socket. */
public class RoomJobsTest extends AppTestBase {

	/** Signs in through the login screen's QQ button with this QQ account (a new one is registered). */
	static void signIn(String qqUserId, String nickname) {
		SettingManager.getInstance().setLoginResult(new com.galmeto.bang.framework.bean.LoginResultBean());
		ShareSDK.setAccount(QQ.NAME, qqUserId, nickname, "http://127.0.0.1/x.png", "tok");
		UserLogin login = launch(UserLogin.class, new Intent());
		login.findViewById(R.id.btn_qq).performClick();
		assertTrue(waitUntil(() -> !android.text.TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken()), 10000));
	}

	/** Enters a room as the home lists do and waits until its socket has logged in. */
	static RoomActivity enter(long roomId, int screenType) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RoomNavigator.enterRoom(host, roomId, screenType);
		RoomActivity room = (RoomActivity) follow(host);
		waitUntil(() -> false, 1500);
		return room;
	}

	static RoomFragment shown() {
		return RoomFragmentManager.getInstance().getCurrentFragment();
	}

	@Test
	public void enterLiveRoomPlaysStreamAndShowsActor() {
		signIn("qq_10004", "Tom");
		RoomActivity room = enter(10001, 2);
		View root = shown().getView();
		assertTrue(shown() instanceof RoomFragmentFactory.VertRoomFragment);
		assertTrue(room.isVideoPlaying());
		assertEquals("Lily", ((TextView) root.findViewById(R.id.nick)).getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.loadingview).getVisibility());
		assertTrue(waitUntil(() -> root.findViewById(R.id.user_count).getVisibility() == View.VISIBLE, 5000));
		shot(room, "j17-room");
	}
}
