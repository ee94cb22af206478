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
import com.galmeto.bang.framework.ui.follow.FollowCallback;
import com.galmeto.bang.framework.ui.follow.FollowHelper;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.ui.adapter.HotRoomAdapter;
import com.galmeto.bang.main.ui.main.SearchActivity;
import com.galmeto.bang.main.ui.me.FollowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.galmeto.bang.main.HomeJobsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home jobs rest on: follow state in search rows, paging, the live badge. */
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
}
