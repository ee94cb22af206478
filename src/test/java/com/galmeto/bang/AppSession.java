package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.bang.main.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * A session as a person would have it: opens the launcher activity, then taps each point of
 * -Dapp.taps="x,y;x,y" in turn; a step may also be "back" (presses back), "wait" (two seconds),
 * "type:text" (types into the focused field), "drag:x,y,dx,dy" (a finger drag),
 * "im:peer:text" (an IM message arrives), "cid:id" (a push client id) or "push:json" (a push message), following the screens the app opens; saves target/screens/stepN.png.
 */
public class AppSession extends AppTestBase {
	@Test
	public void run() {
		// -Dapp.account="QQ,qq_10004,Tom,http://icon,token" is the account the sign-in stand-in answers with.
		String account = System.getProperty("app.account", "");
		if (!account.isEmpty()) {
			String[] a = account.split(",", -1);
			cn.sharesdk.framework.ShareSDK.setAccount(a[0], a[1], a[2], a[3], a[4]);
		}
		// Robolectric's media player plays any source as a one-minute clip.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 500));
		Activity current = start(new Intent(Intent.ACTION_MAIN).setClassName(
				"com.galmeto.bang", LoadingActivity.class.getName()));
		current = settle(current);
		shot(current, "step0");
		String taps = System.getProperty("app.taps", "");
		int step = 1;
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			if (tap.trim().equals("back")) {
				current.onBackPressed();
			} else if (tap.trim().equals("wait")) {
				waitUntil(() -> false, 2000);
			} else if (tap.startsWith("type:")) {
				android.view.View focus = current.getWindow().getDecorView().findFocus();
				((android.widget.TextView) focus).setText(tap.substring(5));
				idle(300);
			} else if (tap.startsWith("drag:")) {
				String[] d = tap.substring(5).split(",");
				drag(current, Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]));
			} else if (tap.startsWith("im:")) {
				String[] m = tap.split(":", 3);
				com.tencent.TIMManager.getInstance().receiveText(m[1], m[2]);
			} else if (tap.startsWith("cid:")) {
				com.igexin.sdk.PushManager.getInstance().receiveClientId(tap.substring(4));
			} else if (tap.startsWith("push:")) {
				com.igexin.sdk.PushManager.getInstance().receiveMessage("run", "run" + step,
						tap.substring(5).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			} else {
				String[] xy = tap.split(",");
				tap(current, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			}
			current = settle(current);
			shot(current, "step" + step++);
		}
	}

	private static void drag(Activity activity, float x, float y, float dx, float dy) {
		android.view.View root = activity.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
					x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle(500);
	}

	/** The screens below the current one, as the back stack holds them, and each screen's controller. */
	private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
	private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the app work for a while, moves on to any screen it opened (pausing the one below), or
	 * back from a finished one (resuming the one below).
	 */
	private Activity settle(Activity current) {
		for (int i = 0; i < 10; i++) {
			waitUntil(() -> false, 400);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				controllers.get(current).pause();
				below.push(current);
				current = start(next);
			} else if (current.isFinishing() && !below.isEmpty()) {
				current = back();
			} else {
				break;
			}
		}
		while (current.isFinishing() && !below.isEmpty()) {
			current = back();
		}
		System.out.println("screen: " + current.getClass().getName());
		return current;
	}

	private Activity back() {
		Activity previous = below.pop();
		if (!previous.isFinishing()) {
			controllers.get(previous).resume();
		}
		return previous;
	}
}
