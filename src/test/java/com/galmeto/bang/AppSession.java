package com.galmeto.bang;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang.main.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * A session as a person would have it on a phone (external storage, a back and a front camera):
 * opens the launcher activity, then takes each step of -Dapp.taps="x,y;x,y" in turn: a tap at x,y
 * (to the top window: a showing dialog or popup, else the screen), "back", "wait" (two seconds),
 * "type:text" (into the focused field), "drag:x,y,dx,dy" (a finger drag), "pick" (the gallery,
 * camera or cropper answers the screen's last request with a picture), "notify" (taps the latest
 * notification), "im:peer:text" (an IM message arrives), "cid:id" (a push client id) or
 * "push:json" (a push message), following the screens the app opens; saves target/screens/stepN.png
 * with the dialogs, a toast shown in the step and a notification posted in it drawn over the screen.
 */
@Config(shadows = AppSession.PhoneCamera.class)
public class AppSession extends AppTestBase {
	private int toasts, notifications, step;

	@Test
	public void run() throws Exception {
		// -Dapp.account="QQ,qq_10004,Tom,http://icon,token" is the account the sign-in stand-in answers with.
		// Several platforms' accounts are separated by "|".
		for (String account : System.getProperty("app.account", "").split("\\|")) {
			String[] a = account.split(",", -1);
			if (a.length == 5) {
				cn.sharesdk.framework.ShareSDK.setAccount(a[0], a[1], a[2], a[3], a[4]);
			}
		}
		// Robolectric's media player plays any source as a one-minute clip.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 500));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		Activity current = start(new Intent(Intent.ACTION_MAIN).setClassName(
				"com.galmeto.bang", LoadingActivity.class.getName()));
		current = settle(current);
		screen(current, "step0");
		for (String tap : System.getProperty("app.taps", "").split(";")) {
			tap = tap.trim();
			if (tap.isEmpty()) {
				continue;
			}
			step++;
			List<View> windows = windows(current);
			View top = windows.get(0);
			for (View window : windows) { // keys go to the topmost focusable window
				top = (flags(window) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? window : top;
			}
			if (tap.equals("back") && top == windows.get(0)) {
				current.onBackPressed();
			} else if (tap.equals("back")) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (tap.equals("wait")) {
				waitUntil(() -> false, 2000);
			} else if (tap.startsWith("type:")) {
				View focus = top.findFocus() instanceof TextView ? top.findFocus() : find(top, EditText.class);
				// "type:sms:phone" types the code that phone got by SMS, as its owner reads it.
				((TextView) focus).setText(tap.startsWith("type:sms:") ? server.lastSmsCode(tap.substring(9)) : tap.substring(5));
			} else if (tap.startsWith("drag:")) {
				String[] d = tap.substring(5).split(",");
				touch(windows, Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), 10);
			} else if (tap.equals("pick")) {
				pick(current);
			} else if (tap.equals("notify")) {
				List<Notification> all = shadowOf((NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				all.get(all.size() - 1).contentIntent.send();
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
				touch(windows, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()), 0, 0, 0);
			}
			idle(300);
			current = settle(current);
			screen(current, "step" + step);
		}
	}

	private static int flags(View window) {
		return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
	}

	/**
	 * A finger down at x,y of the screen, moved by dx,dy in the given number of moves, and up; as the
	 * window manager does, the topmost touchable window under the finger gets it, or a modal one above.
	 */
	private static void touch(List<View> windows, float x, float y, float dx, float dy, int moves) {
		View root = windows.get(0);
		for (int i = windows.size() - 1; i > 0; i--) {
			int f = flags(windows.get(i));
			if ((f & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (frame(windows.get(i), root).contains((int) x, (int) y)
					|| (f & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0)) {
				root = windows.get(i);
				break;
			}
		}
		Rect at = frame(root, windows.get(0));
		x -= at.left;
		y -= at.top;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + moves * 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static View find(View view, Class<?> type) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) && view.isShown() ? view : null;
	}

	/** The windows of the screen, bottom first: its own, then its showing dialogs and popups. */
	@SuppressWarnings("unchecked")
	private static List<View> windows(Activity activity) throws Exception {
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> out = new ArrayList<>();
		out.add(activity.getWindow().getDecorView());
		for (View view : new ArrayList<>((List<View>) views.get(global))) {
			Context c = view.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == activity && view != out.get(0) && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
				out.add(view);
			}
		}
		return out;
	}

	/** Where the window manager puts a window on the screen (a dialog without gravity is centred). */
	private static Rect frame(View window, View screen) {
		Rect r = new Rect(0, 0, window.getWidth(), window.getHeight());
		if (window != screen && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, window.getWidth(), window.getHeight(),
					new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, r);
		}
		return r;
	}

	/** Saves the screen as a phone shows it: its windows, a toast and a newly posted notification. */
	private void screen(Activity activity, String name) throws Exception {
		List<View> windows = windows(activity);
		View base = windows.get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			if (window != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect r = frame(window, base);
			canvas.save();
			canvas.translate(r.left, r.top);
			window.draw(canvas);
			canvas.restore();
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			banner(canvas, ShadowToast.getTextOfLatestToast(), canvas.getHeight() - 60);
		}
		List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (all.size() > notifications) {
			notifications = all.size();
			Notification n = all.get(all.size() - 1);
			banner(canvas, n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT), 8);
		}
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shown: " + name + (windows.size() > 1 ? " with " + windows.subList(1, windows.size()) : ""));
	}

	private static void banner(Canvas canvas, CharSequence text, int y) {
		System.out.println("shown: " + text);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(13);
		paint.setColor(0xE0333333);
		canvas.drawRoundRect(10, y, canvas.getWidth() - 10, y + 30, 8, 8, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(TextUtils.ellipsize(String.valueOf(text), paint, canvas.getWidth() - 40, TextUtils.TruncateAt.END).toString(), 20, y + 20, paint);
	}

	/** A photo: an orange square with a blue disc, as JPEG. */
	static byte[] picture(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFFF9800);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF1565C0);
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 3f, paint);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** The gallery, camera or cropper app answers the screen's last request: writes the picture to its output, or hands one. */
	private void pick(Activity activity) throws Exception {
		ShadowActivity.IntentForResult asked = null, next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			asked = next;
		}
		Intent wanted = asked.intent.hasExtra(Intent.EXTRA_INTENT) ? asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
		Uri output = wanted.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = output != null ? new File(output.getPath()) : new File(activity.getExternalCacheDir(), "picked" + step + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture(480, 480));
		}
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A phone camera: 16:9 preview sizes, and a picture taken is a real JPEG. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			p.set("preview-size-values", "640x360,640x480,1280x720");
			return p;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(picture(640, 360), camera);
			}
		}
	}

	/** The screens below the current one, as the back stack holds them, each screen's controller, and the requests screens were started for. */
	private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<Activity, Intent> requests = new HashMap<>();
	private final Map<SurfaceHolder, Set<SurfaceHolder.Callback>> surfaces = new HashMap<>();

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Lets the app work for a while, moves on to any screen of the app it opened (pausing the one
	 * below; another app's screen is only logged), or back from a finished one (resuming the one
	 * below with its result); the shown screen's preview surfaces are created, a covered one's destroyed.
	 */
	private Activity settle(Activity current) throws Exception {
		for (int i = 0; i < 10; i++) {
			waitUntil(() -> false, 400);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current.getApplication()).getNextStartedActivity();
			}
			ResolveInfo app = next == null || next.getComponent() != null ? null : current.getPackageManager().resolveActivity(next, 0);
			if (next != null && next.getComponent() == null && (app == null || !app.activityInfo.packageName.equals(current.getPackageName()))) {
				System.out.println("another app: " + next + " " + next.getExtras());
			} else if (next != null) {
				ShadowActivity.IntentForResult asked = shadowOf(current).peekNextStartedActivityForResult();
				controllers.get(current).pause();
				surfaces(current.getWindow().getDecorView(), false);
				Intent shown = app == null ? next : new Intent(next).setClassName(app.activityInfo.packageName, app.activityInfo.name);
				String name = shown.getComponent().getClassName();
				Activity old = current.getClass().getName().equals(name) ? current
						: below.stream().filter(a -> a.getClass().getName().equals(name)).findFirst().orElse(null);
				int mode = current.getPackageManager().getActivityInfo(shown.getComponent(), 0).launchMode;
				if (old != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
						|| (old == current && mode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
					// The screen is brought forward with the new intent; those above it close.
					for (; current != old; current = below.pop()) {
						current.finish();
					}
					controllers.get(current).newIntent(shown).resume();
					continue;
				}
				below.push(current);
				current = start(shown);
				if (asked != null && asked.intent.filterEquals(next)) {
					requests.put(current, shadowOf(below.peek()).getNextStartedActivityForResult().intent);
				}
			} else if (current.isFinishing() && !below.isEmpty()) {
				current = back(current);
			} else {
				break;
			}
		}
		while (current.isFinishing() && !below.isEmpty()) {
			current = back(current);
		}
		surfaces(current.getWindow().getDecorView(), true);
		System.out.println("screen: " + current.getClass().getName());
		return current;
	}

	private Activity back(Activity gone) {
		Activity previous = below.pop();
		if (requests.containsKey(gone)) {
			shadowOf(previous).receiveResult(requests.remove(gone), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
		}
		if (!previous.isFinishing()) {
			controllers.get(previous).resume();
		}
		return previous;
	}

	/** As the system does with a screen's SurfaceViews: creates the shown ones' surfaces, or destroys them all. */
	private void surfaces(View view, boolean create) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			Set<SurfaceHolder.Callback> told = surfaces.computeIfAbsent(holder, h -> new HashSet<>());
			for (SurfaceHolder.Callback callback : new ArrayList<>(((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
				if (callback instanceof android.opengl.GLSurfaceView) {
					continue; // its GL thread needs EGL, which Robolectric has not
				} else if (create && view.isShown() && told.add(callback)) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				} else if (!create && told.remove(callback)) {
					callback.surfaceDestroyed(holder);
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			surfaces(((ViewGroup) view).getChildAt(i), create);
		}
	}
}
