package com.galmeto.bang.main;

import android.content.Intent;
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
import com.galmeto.bang.main.ui.adapter.HotRoomAdapter;
import com.galmeto.bang.main.ui.main.SearchActivity;
import com.galmeto.bang.main.ui.me.FollowActivity;
import com.galmeto.basic.ws.socket.SocketManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import static com.galmeto.bang.main.HomeJobsTest.row;
import static com.galmeto.bang.push.PushJobsTest.got;
import static com.galmeto.bang.push.PushJobsTest.watch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home jobs rest on: follow state in search rows, paging, the live badge, a hot list reloaded empty. */
public class HomeRulesTest extends AppTestBase {

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_attention)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchRowsShowFollowStateFromSignIn() {
		HomeJobsTest.signIn("qq_10004", "Tom");
		assertTrue(waitUntil(() -> SettingManager.getInstance().isFollowing(10003), 10000));
		SearchActivity search = launch(SearchActivity.class, new Intent());
		EditText edit = search.findViewById(R.id.search_edit);
		RecyclerView results = search.findViewById(R.id.search_recycler_view);
		String[][] cases = {{"Nina", "" + R.drawable.already_attention}, {"Marco", "" + R.drawable.add_attention}};
		for (String[] c : cases) {
			edit.setText(c[0]);
			search.findViewById(R.id.search).performClick();
			assertTrue(waitUntil(() -> HomeJobsTest.texts(results).contains(c[0]), 10000));
			assertEquals(Integer.parseInt(c[1]), icon(row(results, c[0])));
		}
		edit.setText("10004");
		search.findViewById(R.id.search).performClick();
		assertTrue(waitUntil(() -> HomeJobsTest.texts(results).contains("Tom"), 10000));
		assertEquals(View.GONE, row(results, "Tom").findViewById(R.id.img_attention).getVisibility());
	}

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
		assertTrue(waitUntil(() -> done[0] == ids.length, 15000));

		FollowActivity follows = launch(FollowActivity.class, new Intent());
		RecyclerView list = follows.findViewById(R.id.recycler_view);
		// 11 users over two pages, then the empty third page turns the footer into the end row.
		assertTrue(scrollTill(list, 12));
		assertTrue(waitUntil(() -> list.getAdapter().getItemViewType(11) == 2, 10000));
		idle(1000);
		assertEquals(12, list.getAdapter().getItemCount());

		// A follow event reloads from the first page; the second page must load again.
		CommonUtil.postMessageEvent(80020002);
		assertTrue(scrollTill(list, 12));
	}

	@Test
	public void liveBadgeHiddenOnRecycledRow() {
		HotRoomListBean rooms = new com.google.gson.Gson().fromJson("{\"roomList\":["
				+ "{\"roomId\":1,\"nickname\":\"On\",\"liveType\":2},{\"roomId\":2,\"nickname\":\"Off\",\"liveType\":0}]}", HotRoomListBean.class);
		HotRoomAdapter adapter = new HotRoomAdapter(RuntimeEnvironment.getApplication(), new BannerBean(), rooms);
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
		adapter.onBindViewHolder(holder, 1);
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.img_living).getVisibility());
		adapter.onBindViewHolder(holder, 2);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.img_living).getVisibility());
	}

	@Test
	public void hotListReloadedEmptyShowsMessage() {
		HomeJobsTest.login("qq_10001", "Lily");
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
			sockets.add(watch(actor.getUserId(), actor, in));
			assertTrue(waitUntil(() -> got(in, 10020101, null, null), 10000));
			sockets.get(sockets.size() - 1).sendMessage("{\"MsgTag\":10020107}");
			assertTrue(waitUntil(() -> got(in, 10020205, null, null), 10000));
		}
		View message = ((View) hot.getParent()).findViewById(R.id.layout_seize);
		for (int i = 0; message.getVisibility() != View.VISIBLE; i++) {
			// A reload a minute; rooms that other tests left end within the server's 30 s grace.
			assertTrue(i < 20);
			idle(60000);
			waitUntil(() -> message.getVisibility() == View.VISIBLE, 2000);
		}
		assertTrue(HomeJobsTest.texts(message).contains(main.getString(R.string.empty_seize)));

		// Back on air for the other tests; the sockets stay open, or the server ends the lives again.
		sockets.get(0).sendMessage("{\"MsgTag\":10020106,\"liveType\":2,\"screenType\":2}");
		sockets.get(1).sendMessage("{\"MsgTag\":10020106,\"liveType\":2,\"screenType\":1}");
		idle(500);
	}
}
