/*
 * Robolectric tests for the rules behind broadcasting. Each test signs in a fresh account against
 * the test server from AppTestBase, then drives the activities, the identity state singleton and
 * the push room. Tests change shared process state: the server's review delay, the bang.server
 * property, the active network and the default uncaught exception handler. Each of these is put
 * back in restore or in a finally block. Background replies are awaited with the inherited
 * waitUntil and idle before asserting, and signIn, applyIdentity and text come from PushJobsTest.
 */
package com.galmeto.bang.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang.AppSession;
import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.ui.me.SettingActivity;
import com.galmeto.bang.push.authentication.AuthGuideActivity;
import com.galmeto.bang.push.authentication.AuthInfoSureActivity;
import com.galmeto.bang.push.authentication.AuthPhotoActivity;
import com.galmeto.bang.push.authentication.AuthPhotoSureActivity;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bang.push.room.RoomManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.galmeto.bang.push.PushJobsTest.applyIdentity;
import static com.galmeto.bang.push.PushJobsTest.signIn;
import static com.galmeto.bang.push.PushJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules broadcasting rests on: identity states and their polling, the start checks, the stream address retries, failures. */
public class PushRulesTest extends AppTestBase {
	/**
	 * Holds the room opened by openRoom or by the saved-state test, so restore can take it down;
	 * null when a test opened no room.
	 */
	private ActivityController<PushRoomActivity> controller;

	/**
	 * Runs after every test, resetting the review delay to 5000 ms and pointing bang.server back
	 * at the test server, since some tests aim it at an unreachable port; an open room is paused,
	 * stopped and destroyed in lifecycle order.
	 */
	@After
	public void restore() {
		server.setIdentityReviewMs(5000);
		System.setProperty("bang.server", server.baseUrl());
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Opens the room with roomId set to the signed-in user's id, so a test must sign in first;
	 * setup runs create, start and resume, and the controller is kept for restore.
	 */
	private PushRoomActivity openRoom() {
		controller = Robolectric.buildActivity(PushRoomActivity.class,
				new Intent().putExtra("roomId", SettingManager.getInstance().getLoginResult().getUserId())).setup();
		return controller.get();
	}

	/**
	 * Dismissed dialogs stay in Robolectric's shown list, so only one still showing whose view
	 * tree text contains s counts.
	 */
	static boolean dialogShows(String s) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && text(d.getWindow().getDecorView()).contains(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives each test a new account name, nanoTime in base 36 (1000000 becomes lfls), so identity
	 * state from earlier tests on the same server does not carry over.
	 */
	static String id() {
		return Long.toString(System.nanoTime(), 36);
	}

	@Test
	public void identityStatesArePolledAndShown() {
		signIn("qq_rule_" + id());
		assertEquals(AuthStateManager.NO_SUBMIT, AuthStateManager.getInstance().getState());
		// A long review delay keeps the answer at in review (0) long enough to be seen.
		server.setIdentityReviewMs(60000);
		applyIdentity("Ann Wait");
		AuthStateManager.getInstance().init();
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 0, 10000));
		// In review it asks again every 10 s, until the server has decided.
		server.setIdentityReviewMs(0);
		// Moves the clock past the 10 s poll interval, so the next poll runs with the delay now
		// zero.
		idle(10000);
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 1, 10000));

		// A second fresh account, for which the test expects the state to end at -1.
		signIn("qq_rule_" + id());
		applyIdentity("Please Reject");
		AuthStateManager.getInstance().init();
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == -1, 10000));
		SettingManager.getInstance().getLoginResult().setPoster("http://127.0.0.1/p.jpg");
		PushRoomActivity room = openRoom();
		// A rejected account sees the reject reason in a dialog, and start stays disabled.
		assertTrue(dialogShows(AuthStateManager.getInstance().getRejectReason()));
		assertFalse(room.findViewById(com.galmeto.bang.R.id.tvStartLive).isEnabled());
	}

	@Test
	public void startChecksNetworkThenWordsThenApproval() {
		signIn("qq_rule_" + id());
		SettingManager.getInstance().getLoginResult().setPoster("http://127.0.0.1/p.jpg");
		PushRoomActivity room = openRoom();
		TextView start = room.findViewById(com.galmeto.bang.R.id.tvStartLive);
		assertTrue(start.isEnabled());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back; with none, the click must only
		// toast and start nothing.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		start.performClick();
		assertEquals(room.getString(com.galmeto.bang.R.string.kk_error_no_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(room).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);

		// With a network but no identity submitted, start leads to the identity guide.
		start.performClick();
		assertEquals(AuthGuideActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

		server.setIdentityReviewMs(0);
		applyIdentity("Ann Checks");
		// Refreshes the state at once instead of waiting for a poll; once approved, start is
		// disabled until requestPushUrl fetches an address.
		AuthStateManager.getInstance().refreshStateAsync(room, null, false);
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 1, 10000));
		assertFalse(start.isEnabled());
		room.requestPushUrl();
		assertTrue(waitUntil(start::isEnabled, 10000));
		room.findViewById(com.galmeto.bang.R.id.ivWXCircle).performClick();
		((TextView) room.findViewById(com.galmeto.bang.R.id.etTheme)).setText("scam show");
		// A title holding a listed word gives a toast, and the preview page stays current.
		start.performClick();
		assertEquals(room.getString(com.galmeto.bang.R.string.bang_error_contain_bad_word), ShadowToast.getTextOfLatestToast());
		assertTrue(RoomManager.getInstance().getCurrentRoom() instanceof PushPreviewFragment2);

		// A blank title takes the random one shown as the hint; with no share chosen the live page follows.
		((TextView) room.findViewById(com.galmeto.bang.R.id.etTheme)).setText("  ");
		String hint = ((TextView) room.findViewById(com.galmeto.bang.R.id.etTheme)).getHint().toString();
		assertTrue(hint.matches(".+") && java.util.Arrays.asList(room.getString(com.galmeto.bang.R.string.push_preview_theme_0),
				room.getString(com.galmeto.bang.R.string.push_preview_theme_1), room.getString(com.galmeto.bang.R.string.push_preview_theme_2),
				room.getString(com.galmeto.bang.R.string.push_preview_theme_3), room.getString(com.galmeto.bang.R.string.push_preview_theme_4)).contains(hint));
		start.performClick();
		// Lets the switch to the live page run before checking it.
		idle(1500);
		assertTrue(RoomManager.getInstance().getCurrentRoom() instanceof PushVerticalFragment);
	}

	@Test
	public void streamAddressIsRetriedThreeTimesExceptForRefusals() {
		String failed = RuntimeEnvironment.getApplication().getString(R.string.kk_push_force_exit_pushurl_error);
		signIn("qq_rule_" + id());
		SettingManager.getInstance().getLoginResult().setPoster("http://127.0.0.1/p.jpg");
		// The app believes the user approved, the server does not: 30030001 is not asked again.
		AuthStateManager.getInstance().updateState(1);
		// Counts the requests the server saw for this code before the room opens, so one new
		// request can be told apart from retries.
		int asked = server.asked(80050002);
		PushRoomActivity room = openRoom();
		assertTrue(waitUntil(() -> server.asked(80050002) == asked + 1, 5000));
		// Waits two seconds on purpose, expecting false, so any retry would have arrived before
		// the count is checked again.
		waitUntil(() -> false, 2000);
		assertEquals(asked + 1, server.asked(80050002));
		assertFalse(dialogShows(failed));

		// No answer at all: three more tries, then the dialog.
		System.setProperty("bang.server", "http://127.0.0.1:1");
		room.requestPushUrl();
		assertTrue(waitUntil(() -> dialogShows(failed), 20000));
	}

	@Test
	public void failedUploadAndSubmitLeaveThePageUsable() {
		signIn("qq_rule_" + id());
		// Every request now fails, so both the photo upload and the identity submit fail.
		System.setProperty("bang.server", "http://127.0.0.1:1");
		AuthStateManager.getInstance().setFrontImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		AuthPhotoSureActivity sure = launch(AuthPhotoSureActivity.class, new Intent());
		View use = sure.findViewById(com.galmeto.bang.R.id.btn_use);
		use.performClick();
		// The wait ends when the use button is visible again after the failed upload; up to 60 s
		// allows for retries.
		assertTrue(waitUntil(() -> use.getVisibility() == View.VISIBLE, 60000));
		assertEquals(sure.getString(com.galmeto.bang.R.string.main_apply_new_photo_upload_failed),
				((TextView) sure.findViewById(com.galmeto.bang.R.id.upload_note)).getText().toString());

		// Photo keys are set directly, so the info page can submit without an upload.
		AuthStateManager.getInstance().setHandPhotoKey("image/a.jpg");
		AuthStateManager.getInstance().setCardPhotoKey("image/b.jpg");
		AuthInfoSureActivity info = launch(AuthInfoSureActivity.class, new Intent());
		((TextView) info.findViewById(com.galmeto.bang.R.id.input_name)).setText("Ann Lee");
		((TextView) info.findViewById(com.galmeto.bang.R.id.input_no)).setText("110101199001011234");
		info.findViewById(com.galmeto.bang.R.id.go_next).performClick();
		// The progress dialog must close on failure, leaving the page open with a toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertFalse(info.isFinishing());
		assertEquals(info.getString(com.galmeto.bang.R.string.bang_send_request_failed), ShadowToast.getTextOfLatestToast());
	}

	/** A sign-out while the review poll is asking: its late reply is dropped, so no state of the old account comes back. */
	@Test
	public void signOutDropsTheReplyOnItsWay() {
		signIn("qq_rule_" + id());
		server.setIdentityReviewMs(60000);
		applyIdentity("Ann Leaving");
		launch(MainActivity.class, new Intent());
		// Waits until MainActivity's polling has reported in review.
		assertTrue(waitUntil(() -> AuthStateManager.getInstance().getState() == 0, 10000));
		SettingActivity settings = launch(SettingActivity.class, new Intent());
		// Counts poll requests, then moves the clock 10 s so a poll is under way when logout is
		// clicked; the wait confirms it was sent.
		int asked = server.asked(80080001);
		idle(10000);
		settings.findViewById(com.galmeto.bang.R.id.bang_setting_logout).performClick();
		assertTrue(waitUntil(() -> server.asked(80080001) > asked, 5000));
		// Gives the late reply a second to arrive; the state must stay at nothing submitted.
		waitUntil(() -> false, 1000);
		assertEquals(AuthStateManager.NO_SUBMIT, AuthStateManager.getInstance().getState());
	}

	/** Back while the photo still waits for the upload's worker: the worker leaves the recycled photo alone. */
	@Test
	public void backBeforeThePhotoIsSaved() throws Exception {
		signIn("qq_rule_" + id());
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects any exception that escapes a thread, so a crash in the upload worker fails the
		// test instead of vanishing.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Occupies a background worker with a task that waits on the latch; the test relies on
			// this holding the upload back until after back is pressed.
			CountDownLatch busy = new CountDownLatch(1);
			BackgroundExecutor.getInstance().execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
			AuthStateManager.getInstance().setFrontImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
			AuthPhotoSureActivity sure = launch(AuthPhotoSureActivity.class, new Intent());
			sure.findViewById(com.galmeto.bang.R.id.btn_use).performClick();
			sure.onBackPressed();
			busy.countDown();
			// Gives a crash up to two seconds to appear before asserting none came.
			waitUntil(() -> !crashes.isEmpty(), 2000);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** A camera another app holds: the photo page says the photo can't be taken. */
	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraIsReported() {
		// Leaves one front-facing camera with id 0, so the page opens that one and BusyCamera
		// throws.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		AuthPhotoActivity photo = launch(AuthPhotoActivity.class, new Intent());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) photo.findViewById(com.galmeto.bang.R.id.surface_view)).getFakeSurfaceHolder();
		// Iterates over a copy in case a callback changes the list; creating the surface is what
		// makes the page open the camera.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		idle(100);
		assertEquals(photo.getString(com.galmeto.bang.R.string.main_apply_new_photo_take_failed), ShadowToast.getTextOfLatestToast());
	}

	/** A camera in use by another app. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Makes Camera.open throw for every id, as when another app holds the camera.
		 */
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** The system saves the state of a push room opened without extras; made again from it, the room has its four pages once. */
	@Test
	public void pushRoomWithoutExtrasSavesItsState() {
		signIn("qq_rule_" + id());
		// No roomId extra here, unlike openRoom.
		controller = Robolectric.buildActivity(PushRoomActivity.class, new Intent()).setup();
		Bundle saved = new Bundle();
		// The state is saved after pause and stop, as the system does, then a new room is set up
		// from the bundle; four fragments means the restored pages were not added twice.
		controller.pause().stop().saveInstanceState(saved);
		controller.destroy();
		controller = Robolectric.buildActivity(PushRoomActivity.class, new Intent()).setup(saved);
		assertEquals(4, controller.get().getSupportFragmentManager().getFragments().size());
	}

	/** A camera that opens but refuses its settings, as a busy or faulty one does. */
	@Implements(Camera.class)
	public static class RefusingCamera extends AppSession.PhoneCamera {
		/**
		 * The last instance whose setParameters ran, read by the test to check it was released;
		 * static, so it outlives a single test.
		 */
		static RefusingCamera last;

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			last = this;
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = RefusingCamera.class)
	public void cameraThatRefusesItsSettingsIsReleasedAndEndsTheRoom() {
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		signIn("qq_rule_" + id());
		SettingManager.getInstance().getLoginResult().setPoster("http://127.0.0.1/p.jpg");
		PushRoomActivity room = openRoom();
		// Creating the surface makes the room open the camera; the settings error must toast,
		// release the camera and finish the room.
		PushJobsTest.surfaceCreated(room);
		idle(500);
		assertEquals(room.getString(R.string.kk_push_open_camera_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(RefusingCamera.last.isReleased());
		assertTrue(room.isFinishing());
	}
}
