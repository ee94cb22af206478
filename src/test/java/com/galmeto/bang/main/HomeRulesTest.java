/*
 * Checks the rules behind the home lists, using the HomeJobsTest helpers and the push tests'
 * socket helpers. It covers follow icons in search rows, follow-list paging and its end row, the
 * live badge on a rebound row, the empty hot list after hosts stop, footers that turn into end
 * rows in place, scrolling while a reload is pending, and failed requests. Several tests create
 * users or change live state on the shared server, and put it back where later tests depend on it.
 * stepUntil runs the main looper one task at a time, so a test can act between a list being
 * cleared and its reply arriving.
 */
package com.galmeto.bang.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;
import com.galmeto.bang.framework.bean.HotRoomListBean;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.ui.follow.FollowCallback;
import com.galmeto.bang.framework.ui.follow.FollowHelper;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.main.ui.adapter.FollowedRoomAdapter;
import com.galmeto.bang.main.ui.adapter.HotRoomAdapter;
import com.galmeto.bang.main.ui.main.SearchActivity;
import com.galmeto.bang.main.ui.me.FansActivity;
import com.galmeto.bang.main.ui.me.FollowActivity;
import com.galmeto.basic.ws.socket.SocketManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import static com.galmeto.bang.main.HomeJobsTest.row;
import static com.galmeto.bang.push.PushJobsTest.got;
import static com.galmeto.bang.push.PushJobsTest.watch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home jobs rest on: follow state in search rows, paging, the live badge, a hot list reloaded empty. */
public class HomeRulesTest extends AppTestBase {

	/**
	 * Returns the resource id the follow icon was created from, read through the drawable's
	 * shadow.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_attention)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchRowsShowFollowStateFromSignIn() {
		// The wait below confirms this user already follows 10003, so that row should show
		// followed and the other row should not.
		HomeJobsTest.signIn("qq_10004", "Tom");
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10003), 10000));
		SearchActivity search = launch(SearchActivity.class, new Intent());
		EditText edit = search.findViewById(R.id.search_edit);
		RecyclerView results = search.findViewById(R.id.search_recycler_view);
		// Each case pairs a search text with the expected icon resource, kept as text so that one
		// array holds both.
		String[][] cases = {{"Nina", "" + R.drawable.already_attention}, {"Marco", "" + R.drawable.add_attention}};
		for (String[] c : cases) {
			edit.setText(c[0]);
			search.findViewById(R.id.search).performClick();
			assertTrue(waitUntil(() -> HomeJobsTest.texts(results).contains(c[0]), 10000));
			assertEquals(Integer.parseInt(c[1]), icon(row(results, c[0])));
		}
		// Searching by the signed-in user's own id finds that user, whose row hides the follow
		// button.
		edit.setText("10004");
		search.findViewById(R.id.search).performClick();
		assertTrue(waitUntil(() -> HomeJobsTest.texts(results).contains("Tom"), 10000));
		assertEquals(View.GONE, row(results, "Tom").findViewById(R.id.img_attention).getVisibility());
	}

	/**
	 * Registers a user by signing in, and returns the id the server assigned.
	 */
	static long newUser(String platformUserId) {
		HomeJobsTest.login(platformUserId, "Pg");
		return SettingManager.getInstance().getLoginResult().getUserId();
	}

	/** Scrolls the list to its end until it holds the given number of rows (footer included). */
	static boolean scrollTill(RecyclerView list, int rows) {
		return waitUntil(() -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return list.getAdapter().getItemCount() == rows;
		}, 15000);
	}

	@Test
	public void followPagesStopAtEmptyPageAndLoadAgainAfterReload() {
		String me = "qq_pager_" + System.nanoTime();
		// The followed users are created first; signing in as me last leaves SettingManager on the
		// follower, for whom FollowHelper acts.
		long[] ids = new long[11];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = newUser(me + "_" + i);
		}
		newUser(me);
		final int[] done = {0};
		FollowHelper helper = new FollowHelper(new FollowCallback() {
			public void onFollowSuccess(long userId, AddFollowBean bean, Object tag) { done[0]++; }
			public void onFollowFailed() { }
			public void onUnfollowSuccess(long userId, CancelFollowBean bean, Object tag) { }
			public void onUnfollowFailed() { }
		});
		for (long id : ids) {
			helper.follow(id, null);
		}
		// All eleven follows are sent at once, and this waits until each one has succeeded.
		assertTrue(waitUntil(() -> done[0] == ids.length, 15000));

		FollowActivity follows = launch(FollowActivity.class, new Intent());
		RecyclerView list = follows.findViewById(R.id.recycler_view);
		// 11 users over two pages, then the empty third page turns the footer into the end row.
		assertTrue(scrollTill(list, 12));
		// Position 11 comes right after the eleven users; type 2 is the end row that the footer
		// turns into.
		assertTrue(waitUntil(() -> list.getAdapter().getItemViewType(11) == 2, 10000));
		// An extra second lets any further page request run; the count must still be 12.
		idle(1000);
		assertEquals(12, list.getAdapter().getItemCount());

		// A follow event reloads from the first page; the second page must load again.
		CommonUtil.postMessageEvent(80020002);
		// The same 12 rows must come back, which shows paging was reset and not left at its end.
		assertTrue(scrollTill(list, 12));
	}

	@Test
	public void liveBadgeHiddenOnRecycledRow() {
		HotRoomListBean rooms = new com.google.gson.Gson().fromJson("{\"roomList\":["
				+ "{\"roomId\":1,\"nickname\":\"On\",\"liveType\":2},{\"roomId\":2,\"nickname\":\"Off\",\"liveType\":0}]}", HotRoomListBean.class);
		HotRoomAdapter adapter = new HotRoomAdapter(RuntimeEnvironment.getApplication(), new BannerBean(), rooms);
		// Binds two rooms into the same holder, one live and one not, as a recycled row would be;
		// the badge must follow the room bound last.
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
		adapter.onBindViewHolder(holder, 1);
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.img_living).getVisibility());
		adapter.onBindViewHolder(holder, 2);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.img_living).getVisibility());
	}

	@Test
	public void hotListReloadedEmptyShowsMessage() {
		HomeJobsTest.login("qq_10001", "Lily");
		// Keeps the first user's login before the next sign-in replaces it in SettingManager.
		LoginResultBean lily = SettingManager.getInstance().getLoginResult();
		ShareSDK.setAccount(SinaWeibo.NAME, "wb_10002", "Marco", "http://127.0.0.1/x.png", "tok");
		UserLogin weibo = launch(UserLogin.class, new Intent());
		weibo.weiboLogin(null);
		assertTrue(waitUntil(weibo::isFinishing, 15000));
		LoginResultBean[] actors = {lily, SettingManager.getInstance().getLoginResult()};
		MainActivity main = HomeJobsTest.signIn("qq_empty_" + System.nanoTime(), "Empty").get();
		RecyclerView hot = main.findViewById(R.id.recycler_view);
		assertTrue(waitUntil(() -> HomeJobsTest.texts(hot).contains("Lily"), 15000));

		// Lily and Marco end their lives from their own room sockets; the next reload finds no room.
		List<SocketManager> sockets = new ArrayList<>();
		for (LoginResultBean actor : actors) {
			List<JSONObject> in = new ArrayList<>();
			// watch takes the user's own id as the room and the list that incoming messages go to.
			sockets.add(watch(actor.getUserId(), actor, in));
			// Waits for the first expected tag before sending, then for the reply tag, so each
			// host's steps run in order.
			assertTrue(waitUntil(() -> got(in, 10020101, null, null), 10000));
			sockets.get(sockets.size() - 1).sendMessage("{\"MsgTag\":10020107}");
			assertTrue(waitUntil(() -> got(in, 10020205, null, null), 10000));
		}
		View message = ((View) hot.getParent()).findViewById(R.id.layout_seize);
		for (int i = 0; message.getVisibility() != View.VISIBLE; i++) {
			// A reload a minute; rooms that other tests left end within the server's 30 s grace.
			assertTrue(i < 20);
			// Moves the clock a minute, so the timed reload fires.
			idle(60000);
			// The result is ignored; the loop condition checks the message again.
			waitUntil(() -> message.getVisibility() == View.VISIBLE, 2000);
		}
		assertTrue(HomeJobsTest.texts(message).contains(main.getString(R.string.empty_seize)));

		// Back on air for the other tests; the sockets stay open, or the server ends the lives again.
		sockets.get(0).sendMessage("{\"MsgTag\":10020106,\"liveType\":2,\"screenType\":2}");
		sockets.get(1).sendMessage("{\"MsgTag\":10020106,\"liveType\":2,\"screenType\":1}");
		// Gives the two messages time to go out before the test ends.
		idle(500);
	}

	/** Scrolls the list till its last row is of the given type. */
	static void scrollTillType(RecyclerView list, int type) {
		// last > 0 needs a row beyond the first, so a list holding a single row never counts.
		assertTrue(waitUntil(() -> {
			int last = list.getAdapter().getItemCount() - 1;
			list.scrollToPosition(Math.max(last, 0));
			return last > 0 && list.getAdapter().getItemViewType(last) == type;
		}, 15000));
	}

	/** Counts the rows the list's adapter reports removed. */
	static RecyclerView countRemovals(RecyclerView list, int[] removed) {
		// Only removals are counted: the observer's other methods keep their empty defaults, so
		// inserts and changes are ignored.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			public void onItemRangeRemoved(int start, int count) { removed[0] += count; }
		});
		return list;
	}

	/** Starts the screen with its list counted before the first reply. */
	static RecyclerView startCounting(Class<? extends Activity> screen, int[] removed) {
		// The observer is added after create but before start, resume and visible, so it sees
		// every change that follows the first reply.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent()).create();
		countRemovals(controller.get().findViewById(R.id.recycler_view), removed);
		return controller.start().postCreate(null).resume().visible().get().findViewById(R.id.recycler_view);
	}

	@Test
	public void listEndsTurnTheFooterInPlace() {
		int[] removed = {0};
		MainActivity main = HomeJobsTest.signIn("qq_10001", "Lily").get();
		RecyclerView[] lists = {countRemovals(main.findViewById(R.id.recycler_view), removed),
				countRemovals(HomeJobsTest.list(main.getWindow().getDecorView(), FollowedRoomAdapter.class), removed),
				startCounting(FollowActivity.class, removed), startCounting(FansActivity.class, removed)};
		// Each list's empty last page turns its footer into the end row (hot 3, the others 2); the row stays.
		int[] endTypes = {3, 2, 2, 2};
		for (int i = 0; i < lists.length; i++) {
			scrollTillType(lists[i], endTypes[i]);
		}
		// Zero removals means each end row took its footer's place by a change, not by a removal.
		assertEquals(0, removed[0]);
	}


	/**
	 * Runs the main looper a task at a time until the condition holds; while none is queued, the
	 * clock moves on a millisecond and other threads get a moment to post theirs.
	 */
	static boolean stepUntil(BooleanSupplier condition, int steps) throws InterruptedException {
		// The condition is checked before every step and once more at the end, so it can turn true
		// on the last step. With 20000 steps and an empty queue throughout, that is about 20 s of
		// fake and real time.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
			if (main.getNextScheduledTaskTime().isZero()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
				Thread.sleep(1);
			} else {
				main.runOneTask();
			}
		}
		return condition.getAsBoolean();
	}

	/** Signs a new user in, who follows Lily and Marco, and starts the main screen. */
	static MainActivity signInFollowingTwo(String platformUserId) {
		// The login screen is kept because the intent it started is the main screen, built only
		// after the follows.
		UserLogin login = HomeJobsTest.login(platformUserId, "Two");
		final int[] done = {0};
		FollowHelper helper = new FollowHelper(new FollowCallback() {
			public void onFollowSuccess(long userId, AddFollowBean bean, Object tag) { done[0]++; }
			public void onFollowFailed() { }
			public void onUnfollowSuccess(long userId, CancelFollowBean bean, Object tag) { }
			public void onUnfollowFailed() { }
		});
		helper.follow(10001, null);
		helper.follow(10002, null);
		assertTrue(waitUntil(() -> done[0] == 2, 15000));
		// Started after both follows succeed, so the first followed list already holds both rooms.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listsScrollWhileAReloadWaitsForItsReply() throws InterruptedException {
		MainActivity main = signInFollowingTwo("qq_reload_" + System.nanoTime());
		RecyclerView hot = main.findViewById(R.id.recycler_view);
		RecyclerView followed = HomeJobsTest.list(main.getWindow().getDecorView(), FollowedRoomAdapter.class);
		// Rooms shown: the hot list holds the banner, rooms and footer; the followed list Lily, Marco and the footer.
		BooleanSupplier hotShown = () -> hot.getAdapter().getItemCount() > 2;
		BooleanSupplier followedShown = () -> followed.getAdapter().getItemCount() == 3;
		assertTrue(waitUntil(() -> hotShown.getAsBoolean() && followedShown.getAsBoolean(), 15000));

		// A pull empties the list 2 s later, and a finger scrolls it before the replies come; then
		// the reload a minute later, likewise.
		HomeJobsTest.pull(main, hot);
		// Uses stepUntil instead of waitUntil, to catch the moment the list holds one row, before
		// the reply refills it.
		assertTrue(stepUntil(() -> hot.getAdapter().getItemCount() == 1, 20000));
		// Scrolling in that gap must not break the list, and it must still fill again.
		hot.scrollBy(0, 400);
		assertTrue(waitUntil(hotShown, 15000));
		// 50 s on top of the time already passed brings the once-a-minute reload.
		idle(50000);
		assertTrue(stepUntil(() -> hot.getAdapter().getItemCount() == 1, 20000));
		hot.scrollBy(0, 400);
		assertTrue(waitUntil(hotShown, 15000));

		// The followed list's pull, and its reload five minutes later.
		((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
		idle(1000);
		shot(main, "j8-following-two"); // drawing a frame ends the pager's scroll to the tab
		HomeJobsTest.pull(main, followed);
		// The followed list drops to zero rows while it waits, unlike the hot list.
		assertTrue(stepUntil(() -> followed.getAdapter().getItemCount() == 0, 20000));
		followed.scrollBy(0, 400);
		assertTrue(waitUntil(followedShown, 15000));
		// Advances almost five minutes to the followed list's timed reload.
		idle(290000);
		assertTrue(stepUntil(() -> followed.getAdapter().getItemCount() == 0, 20000));
		followed.scrollBy(0, 400);
		assertTrue(waitUntil(followedShown, 15000));
	}

	@Test
	public void failedRequestsShowTheErrorAndKeepRoomsInView() {
		MainActivity main = signInFollowingTwo("qq_fail_" + System.nanoTime());
		RecyclerView[] lists = {main.findViewById(R.id.recycler_view), HomeJobsTest.list(main.getWindow().getDecorView(), FollowedRoomAdapter.class)};
		assertTrue(waitUntil(() -> lists[0].getAdapter().getItemCount() > 2 && lists[1].getAdapter().getItemCount() == 3, 15000));
		// Every request from here is expected to fail; the finally block puts the working server
		// back for later tests.
		System.setProperty("bang.server", "http://127.0.0.1:1");
		try {
			// No network: the next page of each list fails, and its rooms stay in view.
			for (RecyclerView list : lists) {
				View message = ((View) list.getParent()).findViewById(R.id.layout_seize);
				list.scrollToPosition(list.getAdapter().getItemCount() - 1);
				// The result is ignored: the wait only gives the failed page time to show the
				// message, which must stay hidden.
				waitUntil(() -> message.getVisibility() == View.VISIBLE, 3000);
				assertEquals(View.GONE, message.getVisibility());
			}

			// A first page that fails ends the spinner with the error view and a message.
			for (Class<? extends Activity> screen : Arrays.asList(FansActivity.class, FollowActivity.class)) {
				Activity a = launch(screen, new Intent());
				assertTrue(waitUntil(() -> a.findViewById(R.id.error).getVisibility() == View.VISIBLE, 10000));
				assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
				// The network error is also shown as a toast.
				assertEquals(a.getString(R.string.bang_network_error), ShadowToast.getTextOfLatestToast());
			}
		} finally {
			System.setProperty("bang.server", server.baseUrl());
		}
	}
}
