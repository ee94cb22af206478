/*
 * Drives the whole app under Robolectric as a person would, following the app.taps script. run
 * sets up the phone, then sends each step's tap, key, text or outside event to the right window,
 * lets settle follow the screens the app starts and finishes, and saves the result with screen.
 * The lifecycle a device runs is replayed by hand, so the back stack, controllers, owed results,
 * stopped screens and surface callbacks kept in the fields must stay in step with every pause,
 * stop, resume and destroy.
 */
package com.galmeto.bang;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.hardware.Camera;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.text.*;
import android.view.*;
import android.widget.TextView;

import com.galmeto.bang.main.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import static org.robolectric.Shadows.shadowOf;

/**
 * A session as a person has it on a phone (external storage, a back and a front camera): opens the
 * launcher activity and takes each step of -Dapp.taps (README "Start the app" lists the steps),
 * following the screens the app opens; saves target/screens/stepN.png with the screen's dialogs and
 * popups, and a toast or notification of the step, drawn as the phone shows them.
 */
@Config(shadows = {AppSession.PhoneCamera.class, AppSession.PhoneMediaStore.class})
public class AppSession extends AppTestBase {
	// Toasts and notifications already drawn, and the step number; screen draws a banner only for
	// ones newer than these counts.
	private int toasts, notifications, step;
	/** The screens below the current one, as the back stack holds them, their controllers, the requests screens were started for, and the surfaces told they exist. */
	private final ArrayDeque<Activity> below = new ArrayDeque<>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<Activity, Intent> requests = new HashMap<>();
	private final Map<SurfaceHolder, Set<SurfaceHolder.Callback>> surfaces = new HashMap<>();
	/** The screens stopped because another covers them. */
	private final Set<Activity> stopped = new HashSet<>();

	@Test
	public void run() throws Exception {
		// -Dapp.account="QQ,qq_10004,Tom,http://icon,token" is the account the sign-in stand-in answers with; several are separated by "|".
		for (String account : System.getProperty("app.account", "").split("\\|")) {
			// Limit -1 keeps empty trailing fields, so a complete entry always splits into five;
			// anything else, including the empty default, is skipped.
			String[] a = account.split(",", -1);
			if (a.length == 5) cn.sharesdk.framework.ShareSDK.setAccount(a[0], a[1], a[2], a[3], a[4]);
		}
		// Robolectric's media player plays any source as a one-minute clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Camera 0 keeps CameraInfo's default facing, which is the back camera, and camera 1 faces
		// front.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// The first screen is settled before step 0 is saved, so a splash that moves on at once is
		// followed.
		Activity current = settle(start(new Intent(Intent.ACTION_MAIN).setClassName("com.galmeto.bang", LoadingActivity.class.getName())));
		screen(current, "step0");
		// Steps are separated by semicolons and blank ones are skipped; a type: step sets the text
		// of the top window's focused view, and type:sms:<phone> types the last code the server
		// sent to that phone.
		for (String tap : System.getProperty("app.taps", "").split(";")) {
			if ((tap = tap.trim()).isEmpty()) continue;
			step++;
			List<View> windows = windows(current);
			View top = windows.get(0);
			for (View window : windows) { // keys go to the topmost focusable window
				top = (flags(window) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? window : top;
			}
			// Splits on commas and colons; im: keeps at most three parts so the text may contain
			// either, e.g. im:u1:hi, there gives im, u1 and hi, there. A tap is x,y and a drag is
			// drag:x,y,dx,dy.
			String[] p = tap.split("[,:]", tap.startsWith("im:") ? 3 : 0);
			// With no focusable window above the screen's own, back goes to the activity;
			// otherwise a key down and a key up go to that window, as a dialog or popup would
			// receive them.
			if (tap.equals("back") && top == windows.get(0)) {
				current.onBackPressed();
			} else if (tap.equals("back")) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (tap.equals("wait")) {
				waitUntil(() -> false, 2000);
			} else if (tap.startsWith("type:")) {
				((TextView) top.findFocus()).setText(tap.startsWith("type:sms:") ? server.lastSmsCode(tap.substring(9)) : tap.substring(5));
			} else if (tap.startsWith("drag:")) {
				touch(windows, Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4]), 10);
			} else if (tap.equals("away")) {
				away(current, () -> waitUntil(() -> false, 1000));
			} else if (tap.equals("pick")) {
				// current is reassigned later, so the lambda needs this fixed copy; pick answers
				// while the screen is stopped, as it is while another app is in front.
				Activity asking = current;
				away(current, () -> pick(asking));
			} else if (tap.equals("notify")) {
				List<Notification> all = shadowOf((NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				// Opens the newest notification by when, as tapping it would.
				Collections.max(all, Comparator.comparingLong(n -> n.when)).contentIntent.send();
			} else if (tap.startsWith("im:")) {
				com.tencent.TIMManager.getInstance().receiveText(p[1], p[2]);
			} else if (tap.startsWith("cid:")) {
				com.igexin.sdk.PushManager.getInstance().receiveClientId(tap.substring(4));
			} else if (tap.startsWith("push:")) {
				com.igexin.sdk.PushManager.getInstance().receiveMessage("run", "run" + step, tap.substring(5).getBytes("UTF-8"));
			} else {
				touch(windows, Float.parseFloat(p[0]), Float.parseFloat(p[1]), 0, 0, 0);
			}
			idle(300);
			current = settle(current);
			screen(current, "step" + step);
		}
	}

	private static int flags(View window) {
		return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
	}

	/** A finger down at x,y, moved by dx,dy, and up, to the window the window manager picks: the topmost under it, or a modal one above. */
	private static void touch(List<View> windows, float x, float y, float dx, float dy, int moves) {
		View root = windows.get(0);
		// Looks from the top down and stops at the first touchable window that either contains the
		// point or is touch modal, since that takes touches outside its bounds too; if none
		// qualifies, the screen's own window gets the touch.
		for (int i = windows.size() - 1; i > 0 && root == windows.get(0); i--) {
			int f = flags(windows.get(i));
			if ((f & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (frame(windows.get(i), root).contains((int) x, (int) y)
					|| (f & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0)) {
				root = windows.get(i);
			}
		}
		Rect at = frame(root, windows.get(0));
		long t = SystemClock.uptimeMillis();
		// Coordinates become relative to the chosen window's frame, and x and y keep that shift
		// for the moves and the up.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x -= at.left, y -= at.top, 0));
		for (int i = 1; i <= moves; i++) {
			// Moves are 20 ms apart, e.g. 10 moves with dx 100 advance 10 px each, and the up
			// lands 100 px over at t + 250.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + moves * 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The windows of the screen, bottom first: its own, then its showing dialogs and popups. */
	@SuppressWarnings("unchecked")
	private static List<View> windows(Activity activity) throws Exception {
		// Reads the window manager's private list of root views by reflection and iterates a copy.
		// A view is kept if its context, unwrapped through ContextWrappers, is this activity and
		// the view is visible and attached, which leaves out the windows of other screens.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> out = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
		for (View view : new ArrayList<>((List<View>) views.get(global))) {
			Context c = view.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (c == activity && view != out.get(0) && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) out.add(view);
		}
		return out;
	}

	/** Where the window manager puts a window on the screen (a dialog without gravity is centred). */
	private static Rect frame(View window, View screen) {
		Rect r = new Rect(0, 0, window.getWidth(), window.getHeight());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
		// Example: a 300x200 dialog with no gravity on a 1080x1920 screen gets left 390 and top
		// 860, and lp.x and lp.y shift it further.
		if (window != screen) {
			Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, window.getWidth(), window.getHeight(),
					new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, r);
		}
		return r;
	}

	/** Saves the screen as a phone shows it: its windows (dimming below a dialog), a toast and a newly posted notification. */
	private void screen(Activity activity, String name) throws Exception {
		List<View> windows = windows(activity);
		View base = windows.get(0);
		// At least 1x1, because Bitmap.createBitmap rejects a zero size, which a screen has before
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			// Dims everything drawn so far, e.g. a dimAmount of 0.6 gives alpha 153.
			if (window != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect r = frame(window, base);
			canvas.save();
			canvas.translate(r.left, r.top);
			window.draw(canvas);
			canvas.restore();
		}
		// Only a toast or notification newer than the last saved step gets a banner: toasts near
		// the bottom, and the newest notification at the top.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			banner(canvas, ShadowToast.getTextOfLatestToast(), canvas.getHeight() - 60);
		}
		List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (all.size() > notifications) {
			Bundle n = Collections.max(all, Comparator.comparingLong(a -> a.when)).extras;
			notifications = all.size();
			banner(canvas, n.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.getCharSequence(Notification.EXTRA_TEXT), 8);
		}
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shown: " + name + (windows.size() > 1 ? " with " + windows.subList(1, windows.size()) : ""));
	}

	// A 30 px box set 10 px in from each side edge, with the text ellipsized to fit 20 px margins
	// and also printed.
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
		// Shared by pick and PhoneCamera, so every picture the app receives decodes as a real
		// JPEG.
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

	/** Another app is in front of the screen (stopped, as a phone does) while the given work runs; then the screen restarts and resumes. */
	private void away(Activity activity, Runnable meanwhile) {
		// The order follows a device: pause, surfaces destroyed, stop; restart runs before the
		// work does, and resume and fresh surfaces come after it.
		controllers.get(activity).pause();
		surfaces(activity.getWindow().getDecorView(), false);
		controllers.get(activity).stop().restart();
		meanwhile.run();
		controllers.get(activity).resume();
		surfaces(activity.getWindow().getDecorView(), true); // back in front: the system re-creates them at once
	}

	/** The screen below the new one, covered now: stopped, and destroyed if it finished. */
	private void cover(Activity activity) {
		// stopped.add is false for a screen already stopped, so stop runs only once; a finished
		// screen is destroyed too, also only once.
		if (stopped.add(activity)) controllers.get(activity).stop();
		if (activity.isFinishing() && !activity.isDestroyed()) controllers.get(activity).destroy();
	}

	/** The gallery, camera or cropper app answers the screen's last request: writes the picture to the asked output, or hands one. */
	private void pick(Activity activity) {
		ShadowActivity.IntentForResult asked = null, next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) asked = next;
		// A chooser's wrapped intent holds the real request and any EXTRA_OUTPUT.
		Intent wanted = asked.intent.hasExtra(Intent.EXTRA_INTENT) ? asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
		Uri output = wanted.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With no output asked for, the picture goes to pickedN.jpg in the external cache, where N
		// is the step.
		File file = output != null ? new File(output.getPath()) : new File(activity.getExternalCacheDir(), "picked" + step + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture(480, 480));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The result is matched to the intent the screen started, which is the chooser itself when
		// one was used, and carries the file as data.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A phone's media scanner: a file handed to the camera app gets its entry (Robolectric's answers null). */
	@Implements(android.provider.MediaStore.class)
	public static class PhoneMediaStore extends org.robolectric.shadows.ShadowMediaStore {
		@org.robolectric.annotation.Implementation
		protected static android.net.Uri scanFile(android.content.ContentResolver resolver, java.io.File file) {
			return android.net.Uri.fromFile(file);
		}
	}

	/** A phone camera: 16:9 preview sizes, and a picture taken is a real JPEG. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		@RealObject
		private Camera camera;
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			// Replaces the listed preview sizes on the parameters Robolectric returns.
			p.set("preview-size-values", "640x360,640x480,1280x720");
			return p;
		}
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter fires first, then a 640x360 JPEG is delivered; the raw callback is not
			// called.
			if (shutter != null) shutter.onShutter();
			if (jpeg != null) jpeg.onPictureTaken(picture(640, 360), camera);
		}
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
		// As on a device, a screen that finishes in onCreate is destroyed without starting.
		if (controller.get().isFinishing()) controller.destroy();
		else controller.start().postCreate(null).resume().visible();
		// Registered even when destroyed at once, because settle and back look up a controller for
		// every activity they meet.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Lets the app work, moves on to a screen of the app it opened (another app's is logged; a singleTask / singleTop /
	 * CLEAR_TOP one comes forward), or back from a finished one with its result; creates the shown screen's surfaces.
	 */
	private Activity settle(Activity current) throws Exception {
		// Up to ten rounds of 400 ms, each handling one started, reused or finished screen; a
		// round with none of these ends the loop.
		for (int i = 0; i < 10; i++) {
			waitUntil(() -> false, 400);
			Intent next = shadowOf(current).getNextStartedActivity();
			next = next != null ? next : shadowOf(current.getApplication()).getNextStartedActivity();
			// An implicit intent is resolved; one with no handler, or one that belongs to another
			// package, is only logged.
			ResolveInfo app = next == null || next.getComponent() != null ? null : current.getPackageManager().resolveActivity(next, 0);
			if (next != null && next.getComponent() == null && (app == null || !app.activityInfo.packageName.equals(current.getPackageName()))) {
				System.out.println("another app: " + next + " " + next.getExtras());
			} else if (next != null) {
				// Peeked, not taken, to learn whether this start asked for a result.
				ShadowActivity.IntentForResult asked = shadowOf(current).peekNextStartedActivityForResult();
				if (current.isDestroyed()) { // it finished in onCreate: the new screen goes over the one below
					current = below.pop();
				} else {
					controllers.get(current).pause();
					surfaces(current.getWindow().getDecorView(), false);
				}
				Intent shown = app == null ? next : new Intent(next).setClassName(app.activityInfo.packageName, app.activityInfo.name);
				String name = shown.getComponent().getClassName();
				// A screen already on the stack: the current one, otherwise the nearest unfinished
				// one below with the same class.
				Activity old = current.getClass().getName().equals(name) ? current
						: below.stream().filter(a -> !a.isFinishing() && a.getClass().getName().equals(name)).findFirst().orElse(null);
				int mode = current.getPackageManager().getActivityInfo(shown.getComponent(), 0).launchMode;
				if (old != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
						|| (old == current && mode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
					// Finishes and covers every screen above the reused one, then delivers the
					// intent through onNewIntent and brings that screen back.
					for (; current != old; current = below.pop()) {
						current.finish();
						cover(current);
					}
					controllers.get(current).newIntent(shown);
					if (stopped.remove(current)) controllers.get(current).restart();
					controllers.get(current).resume();
					continue;
				}
				below.push(current);
				current = start(shown);
				// The peeked request is taken and kept only when it is this very start, so back
				// can return its result to the screen below.
				if (asked != null && asked.intent.filterEquals(next)) requests.put(current, shadowOf(below.peek()).getNextStartedActivityForResult().intent);
				cover(below.peek());
			} else if (current.isFinishing() && !below.isEmpty()) {
				current = back(current);
			} else {
				break;
			}
		}
		while (current.isFinishing() && !below.isEmpty()) current = back(current);
		surfaces(current.getWindow().getDecorView(), true);
		System.out.println("screen: " + current.getClass().getName());
		return current;
	}

	private Activity back(Activity gone) {
		// The screen below restarts and receives any owed result before it resumes, and the
		// finished one is stopped and destroyed only after that, the order a device uses.
		Activity previous = below.pop();
		if (!gone.isDestroyed()) controllers.get(gone).pause();
		if (!previous.isFinishing() && stopped.remove(previous)) controllers.get(previous).restart();
		if (requests.containsKey(gone)) {
			shadowOf(previous).receiveResult(requests.remove(gone), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
		}
		if (!previous.isFinishing()) controllers.get(previous).resume();
		if (!gone.isDestroyed()) controllers.get(gone).stop().destroy();
		return previous;
	}

	/** As the system does with a screen's SurfaceViews: creates the shown ones' surfaces, or destroys them all. */
	private void surfaces(View view, boolean create) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			// Callbacks already told of a created surface, so creation is reported once and
			// destruction only to those that were told.
			Set<SurfaceHolder.Callback> told = surfaces.computeIfAbsent(holder, h -> new HashSet<>());
			// Iterates a copy because callbacks may register or remove themselves while being
			// notified.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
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
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i), create);
	}
}
