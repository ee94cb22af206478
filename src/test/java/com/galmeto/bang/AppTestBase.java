/*
 * Gives the app tests a shared base. One replacement server is started per Robolectric sandbox,
 * and its base URL is published as a system property before any test runs. The event bus's default
 * instance is cleared before each test. Static helpers drive the main looper, start activities the
 * way the system would, send taps and save screenshots. Tests launch activities with launch or
 * follow, then advance time with idle or waitUntil so that posted work and callbacks run.
 */
package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmeto.server.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server), started once per
 * sandbox; the app finds it through the bang.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// Created only while the static field is null, so later test classes in the same
			// sandbox reuse the running server.
			server = ReplacementServer.start(0, 0);
		}
		// Set on every class start, not only the first, so the property always names the shared
		// server.
		System.setProperty("bang.server", server.baseUrl());
	}

	/**
	 * Each test starts with an empty event bus, as a new process does: activities that earlier
	 * tests left open would otherwise answer its events.
	 */
	@Before
	public void freshBus() throws Exception {
		// Clearing the library's private static field makes the next EventBus.getDefault() build a
		// fresh instance with no subscribers.
		java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Runs the main looper, letting time pass, until the condition holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline is wall-clock time while the looper clock is virtual, so network work on
		// other threads gets real time to finish.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the due tasks and moves the fake clock 100 ms, so delayed posts fire; the
			// condition is checked only after this step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			SystemClock.sleep(0);
			try {
				// The real 20 ms pause lets background threads deliver their results; an interrupt
				// ends the wait as a failure.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets the given time pass on the main looper. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		// getNextStartedActivity consumes the intent; the application is asked next because
		// intents started with the application context are recorded there.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends a tap at a point of the activity's window. */
	public static void tap(Activity activity, float x, float y) {
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart at the same point, so they read as a
		// single tap rather than a drag.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		idle(300);
	}

	/** Saves a PNG of the activity's window under target/screens. */
	public static File shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// Clamped to 1 because createBitmap rejects a zero size, which a view that was never laid
		// out reports.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file;
	}
}
