/*
 * Drives the home screens end to end under Robolectric. Each test signs in through the login
 * screen with a QQ account set through ShareSDK.setAccount, builds the screen that sign-in asked
 * for, and waits for the app's own requests before reading views. The shared static helpers find
 * views by their text: texts flattens a view tree, list and row locate a RecyclerView and one of
 * its rows, card waits for the latest dialog, and started reads the next launched intent.
 * HomeRulesTest reuses these helpers. Follow state lives in SettingManager and on the server, so
 * most tests sign in with a fresh id built from System.nanoTime, while the fixed qq_ ids reuse
 * known users.
 */
package com.galmeto.bang.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.ui.view.banner.BGABanner;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.main.ui.adapter.FollowedRoomAdapter;
import com.galmeto.bang.main.ui.main.SearchActivity;
import com.galmeto.bang.main.ui.me.FansActivity;
import com.galmeto.bang.main.ui.me.FollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7-J11: hot rooms, followed rooms, search, the user card, my fans and my follows. */
public class HomeJobsTest extends AppTestBase {

	/** Signs in through UserLogin with a QQ account (registered on first use); returns the finished login screen. */
	static UserLogin login(String platformUserId, String name) {
		// Sets the account the login screen will read; the token is derived from the id, so each
		// user's token differs.
		ShareSDK.setAccount(QQ.NAME, platformUserId, name, "http://127.0.0.1/x.png", "tok_" + platformUserId);
		UserLogin login = launch(UserLogin.class, new Intent());
		// Empties the shadow's queue, so the getNextStartedActivity in signIn returns the screen
		// that this sign-in asks for.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// drops screens asked for before this sign-in
		}
		// Passes null as the clicked view. The sign-in runs until the login screen finishes, which
		// is the cue polled for below.
		login.qqLogin(null);
		assertTrue(waitUntil(login::isFinishing, 15000));
		return login;
	}

	/** Signs in and starts the main screen the login screen asked for. */
	static ActivityController<MainActivity> signIn(String platformUserId, String name) {
		UserLogin login = login(platformUserId, name);
		// setup runs create, start, postCreate, resume and visible, so the main screen's first
		// loads begin here.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	/** All TextView texts under a view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The list under v whose adapter is of the given class. */
	static RecyclerView list(View v, Class<?> adapter) {
		// Returns the first match depth-first; a RecyclerView whose adapter does not match is
		// still searched inside, since it is a ViewGroup.
		if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
			return (RecyclerView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RecyclerView found = list(((ViewGroup) v).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of the list that shows the text. */
	static View row(RecyclerView list, String text) {
		// Only attached child views are searched, so a row scrolled off screen or not yet bound is
		// not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** The user card on screen once it shows the text. */
	static Dialog card(String text) {
		// The dialog may show before its data arrives, so this waits for the text and not just for
		// a dialog.
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Starts made through the application context are recorded on the application's shadow, not
	 * the activity's, so both places are checked in that order.
	 */
	static Intent started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next != null ? next : shadowOf(a.getApplication()).getNextStartedActivity();
	}

	@Test
	public void hotRoomsBannersAndRoomTap() {
		MainActivity main = signIn("qq_hot_" + System.nanoTime(), "Hotty").get();
		RecyclerView hot = main.findViewById(R.id.recycler_view);
		// Seeing the known host's name means the first page has been bound.
		assertTrue(waitUntil(() -> texts(hot).contains("Lily"), 15000));
		assertTrue(texts(row(hot, "Lily")).containsAll(java.util.Arrays.asList("Beijing", "Evening songs")));
		assertEquals(View.VISIBLE, row(hot, "Lily").findViewById(R.id.img_living).getVisibility());
		shot(main, "j7-hot");

		// Row 0 of the hot list holds the banner; the banner's first child's first child is the
		// image clicked.
		BGABanner banner = (BGABanner) hot.getChildAt(0).findViewById(R.id.banner);
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		Intent h5 = started(main);
		assertEquals(H5ViewActivity.class.getName(), h5.getComponent().getClassName());
		// The H5 url is built on the server's base url, which changes from run to run.
		assertEquals(server.baseUrl() + "/activity/1", h5.getStringExtra("url"));

		row(hot, "Lily").performClick();
		Intent room = started(main);
		assertEquals(10001L, room.getLongExtra("roomId", 0));
		assertEquals(2, room.getIntExtra("screenType", 0));

		// Tapping the head image opens the user card instead of the room.
		row(hot, "Lily").findViewById(R.id.cimg_head).performClick();
		card("Singing every evening");
	}

	@Test
	public void followedRoomsOfTom() {
		// A fixed id reuses the same known user in every run, so the followed list has known
		// content.
		MainActivity main = signIn("qq_10004", "Tom").get();
		RecyclerView followed = list(main.getWindow().getDecorView(), FollowedRoomAdapter.class);
		assertTrue(waitUntil(() -> texts(followed).contains("Lily"), 15000));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_follow).getVisibility());
		shot(main, "j8-followed");
	}

	@Test
	public void pullOnEmptyFollowingMessageLoadsAgain() {
		MainActivity main = signIn("qq_pull_" + System.nanoTime(), "Puller").get();
		RecyclerView hot = main.findViewById(R.id.recycler_view);
		RecyclerView followed = list(main.getWindow().getDecorView(), FollowedRoomAdapter.class);
		// The empty message sits two parents above the followed list.
		View message = ((View) followed.getParent().getParent()).findViewById(R.id.layout_seize);
		// A fresh user follows nobody, so the empty message must show before anything else
		// happens.
		assertTrue(waitUntil(() -> message.getVisibility() == View.VISIBLE && texts(hot).contains("Lily"), 15000));
		row(hot, "Lily").findViewById(R.id.cimg_head).performClick();
		card("Singing every evening").findViewById(R.id.dialog_notice_btn).performClick();
		// SettingManager holds the follow state, so polling it waits for the follow reply.
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10001), 10000));
		ShadowDialog.getLatestDialog().dismiss();
		((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
		idle(1000);
		shot(main, "j8-following-empty"); // drawing a frame ends the pager's scroll to the tab

		// A finger pulls the empty message down.
		pull(main, message);
		assertTrue(waitUntil(() -> texts(followed).contains("Lily"), 15000));
		// Once rooms arrive, the empty message is hidden again.
		assertEquals(View.GONE, message.getVisibility());
	}

	@Test
	public void userCardFollowAndUnfollow() {
		MainActivity main = signIn("qq_card_" + System.nanoTime(), "Carder").get();
		RecyclerView hot = main.findViewById(R.id.recycler_view);
		// Waits until several rows are bound before scanning for the wanted row.
		assertTrue(waitUntil(() -> hot.getAdapter().getItemCount() > 3, 15000));
		for (int i = 1; !waitUntil(() -> texts(hot).contains("Marco"), 1000); i++) {
			// other tests' rooms may be live too: scroll down until Marco's row shows
			assertTrue(i < hot.getAdapter().getItemCount());
			hot.scrollToPosition(i);
		}
		row(hot, "Marco").findViewById(R.id.cimg_head).performClick();
		Dialog card = card("Street food tours");
		TextView fans = card.findViewById(R.id.dialog_fans_num);
		// The count is read before following, so the checks hold whatever other tests did to this
		// user.
		int before = Integer.parseInt(fans.getText().toString());
		card.findViewById(R.id.dialog_notice_btn).performClick();
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10002), 10000));
		// The open card updates the count: one up on follow, and back on unfollow, with no need to
		// reopen it.
		assertEquals(String.valueOf(before + 1), fans.getText().toString());
		assertEquals(main.getString(R.string.bang_name_card_noticed), ((TextView) card.findViewById(R.id.dialog_notice_txt)).getText().toString());

		card.findViewById(R.id.dialog_notice_btn).performClick();
		assertTrue(waitUntil(() -> !SettingManager.getInstance().isFollowing(10002), 10000));
		assertEquals(String.valueOf(before), fans.getText().toString());
	}

	@Test
	public void searchWithHistoryAndFollow() {
		signIn("qq_search_" + System.nanoTime(), "Seeker");
		SearchActivity search = launch(SearchActivity.class, new Intent());
		EditText edit = search.findViewById(R.id.search_edit);
		RecyclerView results = search.findViewById(R.id.search_recycler_view);
		RecyclerView history = search.findViewById(R.id.history_recycler_view);
		// History persists in shared preferences across tests, so counts are taken relative to the
		// start.
		int known = history.getAdapter().getItemCount();

		// A search with empty text adds nothing to the history.
		search.findViewById(R.id.search).performClick();
		assertEquals(known, history.getAdapter().getItemCount());

		edit.setText("nobody-like-this");
		search.findViewById(R.id.search).performClick();
		assertTrue(waitUntil(() -> search.findViewById(R.id.no_result_view).getVisibility() == View.VISIBLE, 10000));
		shot(search, "j9-empty");

		edit.setText("Nina");
		search.findViewById(R.id.search).performClick();
		assertTrue(waitUntil(() -> results.getVisibility() == View.VISIBLE && texts(results).contains("Nina"), 10000));
		View follow = row(results, "Nina").findViewById(R.id.img_attention);
		follow.performClick();
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10003), 10000));
		// The follow icon switches to already_attention in the same row.
		assertEquals(R.drawable.already_attention, shadowOf(((android.widget.ImageView) follow).getDrawable()).getCreatedFromResId());
		shot(search, "j9-result");
		row(results, "Nina").performClick();
		// Tapping this row opens the user card, while the next search's row starts a room.
		card("Painting and chat").dismiss();

		edit.setText("Lily");
		search.findViewById(R.id.search).performClick();
		assertTrue(waitUntil(() -> texts(results).contains("Lily"), 10000));
		row(results, "Lily").performClick();
		assertEquals(10001L, started(search).getLongExtra("roomId", 0));

		// Clearing the text brings back the history list, with the latest search first.
		edit.setText("");
		idle(500);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("Lily", texts(history.getChildAt(0)).get(0));
		// Tapping a history entry runs that search again and moves it to the top.
		row(history, "Nina").performClick();
		assertTrue(waitUntil(() -> texts(results).contains("Nina") && !texts(results).contains("Lily"), 10000));
		edit.setText("");
		idle(500);
		assertEquals("Nina", texts(history.getChildAt(0)).get(0));
		row(history, "Lily").findViewById(R.id.img_del).performClick();
		idle(500);
		assertFalse(texts(history).contains("Lily"));
		shot(search, "j9-history");
		// The last child clears the list; afterwards both the adapter and the stored count under
		// HistortyListCount hold 0.
		history.getChildAt(history.getChildCount() - 1).performClick();
		idle(500);
		assertEquals(0, history.getAdapter().getItemCount());
		assertEquals(0, search.getSharedPreferences("HistortyList", 0).getInt("HistortyListCount", -1));
	}

	@Test
	public void myFansAndMyFollows() {
		// Only the signed-in state is needed here; the main screen that sign-in starts is not
		// used.
		signIn("qq_10001", "Lily");
		FollowActivity follows = launch(FollowActivity.class, new Intent());
		RecyclerView list = follows.findViewById(R.id.recycler_view);
		assertTrue(waitUntil(() -> texts(list).contains("Marco"), 10000));
		assertFalse(texts(list).contains("Tom"));
		shot(follows, "j11-follows");
		row(list, "Marco").performClick();
		assertEquals(10002L, started(follows).getLongExtra("roomId", 0));

		FansActivity fans = launch(FansActivity.class, new Intent());
		RecyclerView fanList = fans.findViewById(R.id.recycler_view);
		assertTrue(waitUntil(() -> texts(fanList).contains("Tom") && texts(fanList).contains("Marco"), 10000));
		shot(fans, "j11-fans");
		row(fanList, "Tom").performClick();
		card("Tom");
	}

	/** A finger pulls the view down by 300 px. */
	static void pull(Activity activity, View on) {
		// The touch starts 100 px right of and 20 px below the view's top-left in window
		// coordinates, then moves 30 px down every 20 ms for ten steps and lifts at 250 ms, 300 px
		// below the start. It is dispatched at the decor view, so parents can intercept it as they
		// would a real finger.
		int[] at = new int[2];
		on.getLocationInWindow(at);
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 20, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 20 + i * 30, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 320, 0));
	}
}
