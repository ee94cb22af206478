package com.galmeto.bang.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bang.push.room.RoomManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcasting (J21-J24) through the push room's own pages against the replacement server. */
public class PushJobsTest extends AppTestBase {

	/** Signs a new QQ account in through UserLogin, as a person would; returns its login result. */
	static LoginResultBean signIn(String platformId) {
		ShareSDK.setAccount(QQ.NAME, platformId, platformId, "http://127.0.0.1/x.png", "tok");
		UserLogin login = launch(UserLogin.class, new Intent().putExtra("type", 1));
		assertTrue(waitUntil(login::isFinishing, 10000));
		AuthStateManager.getInstance().reset();
		return SettingManager.getInstance().getLoginResult();
	}

	/** Submits an identity for the signed-in user; the server approves it on the next query. */
	static void applyIdentity(String realName) {
		server.setIdentityReviewMs(0);
		BaseBean[] reply = new BaseBean[1];
		ApiClient.enqueue2(RequestBuilder.submitIdentity("ID" + System.nanoTime(), realName, "a", "b"),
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
		assertTrue(waitUntil(() -> reply[0] != null, 10000));
	}

	static File png() throws Exception {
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
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			return v.performClick();
		}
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
		return false;
	}

	@Test
	public void startBroadcast() throws Exception {
		String n = Long.toString(System.nanoTime(), 36);
		LoginResultBean me = signIn("qq_push_" + n);
		applyIdentity("Ann Streamer");
		PushRoomActivity room = launch(PushRoomActivity.class, new Intent().putExtra("roomId", me.getUserId()));
		TextView start = room.findViewById(com.galmeto.bang.R.id.tvStartLive);
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 1, 10000));
		assertTrue(!start.isEnabled());

		// Poster from the gallery, uploaded as type 15, then the stream address and the room socket.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		room.findViewById(com.galmeto.bang.R.id.ivPoster).performClick();
		idle(100);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(clickText(menu.getWindow().getDecorView(), room.getString(R.string.kk_selsect_photo_grallery)));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		System.out.println("DBG pick " + pick.requestCode + " " + pick.intent + " dlg=" + ShadowDialog.getLatestDialog());
		assertTrue(waitUntil(() -> start.isEnabled(), 20000));
		shot(room, "push_preview");

		start.performClick();
		assertTrue(waitUntil(() -> RoomManager.getInstance().getCurrentRoom() instanceof PushVerticalFragment
				&& com.galmeto.bang.push.capture.PushManager2.getInstance().isPushing2(), 20000));
		shot(room, "push_live");
	}
}
