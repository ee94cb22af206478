/*
 * Shows the followed rooms in a paged list and reloads it from offset 0 on pull-to-refresh, on
 * every resume and on a timer. FollowedRoomPresenter answers through onFollowedLoaded or
 * onFollowedEmpty. Each of these answers calls scheduleRefresh, whose background looper waits
 * refreshInterval and then posts message 0 to refreshHandler. That handler clears the list and
 * asks for the first 20 rooms again. followedRoomList, page and adapter are shared by the
 * listeners, the callbacks and refreshHandler, and every reload clears the list and tells the
 * adapter before page goes back to 0.
 */
package com.galmeto.bang.main.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.bean.FollowedRoomListBean;
import com.galmeto.bang.framework.bean.RoomBean;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.ui.view.CustomLinearLayoutManager;
import com.galmeto.bang.framework.ui.view.ListDividerDecoration;
import com.galmeto.bang.framework.ui.view.ScrollStateListener;
import com.galmeto.bang.framework.ui.view.pull2refresh.PullToRefreshView;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.main.home.FollowedRoomPresenter;
import com.galmeto.bang.main.home.FollowedRoomView;
import com.galmeto.bang.main.ui.adapter.FollowedRoomAdapter;

public class AttentionFragment extends BaseFragment implements FollowedRoomView
{
	private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("AttentionFragment");
	private View rootView;
	/**
	 * Rows the adapter draws; onFollowedLoaded replaces it with the result of produce, and both
	 * reload paths empty it in place.
	 */
	private FollowedRoomListBean followedRoomList = new FollowedRoomListBean();
	// 判断是否是第一次加载
	private boolean firstLoad = true;
	private FollowedRoomPresenter presenter = new FollowedRoomPresenter(this);
	//请求数据
	private int page = 0;
	private RecyclerView recyclerView;
	private FollowedRoomAdapter adapter;
	private RelativeLayout seizeLayout;
	private ImageView seizeImage;
	private TextView seizeText;
	private PullToRefreshView refreshView;
	/**
	 * Built as a field with no Looper given, so it is bound to the Looper of the thread that
	 * creates the fragment; the list and adapter work in its handleMessage runs there.
	 */
	private AttentionRefreshHandler refreshHandler = new AttentionRefreshHandler();
	private AttentionRefreshThread refreshThread;

	/**
	 * Delay in milliseconds between a reply and the next timed reload; 300000 ms is five minutes.
	 */
	private int refreshInterval = 300000;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreations, so the listeners and adapter below
		// are set again on the same view each time.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.main_attention_fragment, container, false);
		}
		// A view made again replaces the refresh thread, so the previous one is ended first.
		if (refreshThread != null)
		{
			refreshThread.quit();
		}
		// The constructor starts the thread itself; its looper and handler are set only once run
		// has begun on the new thread.
		refreshThread = new AttentionRefreshThread();
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
		seizeLayout = (RelativeLayout) rootView.findViewById((R.id.layout_seize));
		// Consumes every touch on the empty or error overlay so it does not pass to the list
		// underneath.
		seizeLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		seizeImage = (ImageView) rootView.findViewById(R.id.img_seize);
		seizeText = (TextView) rootView.findViewById(R.id.tv_seize);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
		// Both the View enabled flag and PullToRefreshView's own setEnable flag are set; the
		// scroll listener below switches the pair together.
		refreshView.setEnabled(true);
		refreshView.setEnable(true);
		refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				com.f.a.c_2.a(getActivity(), "follow_refresh");
				// The runnable fires 2000 ms after the pull and disables pulling until
				// onFollowedLoaded or onFollowedEmpty turns it back on.
				refreshView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshView.setEnabled(false);
						followedRoomList.getRoomList().clear();
						adapter.notifyDataSetChanged();
						page = 0;
						presenter.loadFollowedRooms(page, 20);
					}
				}, 2000);
			}
		});

		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayout.VERTICAL, 20, getResources().getColor(R.color.placeholder)));
		adapter = new FollowedRoomAdapter(getActivity(), followedRoomList);
		adapter.setOnRoomClickListener(new FollowedRoomAdapter.OnRoomClickListener()
		{
			@Override
			public void onRoomClick(String imagePrefix, RoomBean contentBean)
			{
				com.f.a.c_2.a(getActivity(), "follow_enterroom");
				RoomNavigator.enterRoom(getActivity(), contentBean.getRoomId(), contentBean.getScreenType());
			}
		});
		adapter.setLoadMoreListener(new FollowedRoomAdapter.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Asks for the next 20 rooms starting at page, which onFollowedLoaded has advanced
				// by the rooms already received.
				presenter.loadFollowedRooms(page, 20);
			}
		});
		recyclerView.setAdapter(adapter);

		// Pulling is allowed only while the list sits at its top; scrolling either way or reaching
		// the bottom turns it off.
		recyclerView.setOnScrollListener(new ScrollStateListener()
		{
			@Override
			public void onScrollUp()
			{
				super.onScrollUp();
				refreshView.setEnabled(false);
				refreshView.setEnable(false);
			}

			@Override
			public void onScrollDown()
			{
				super.onScrollDown();
				refreshView.setEnabled(false);
				refreshView.setEnable(false);
			}

			@Override
			public void onReachTop()
			{
				super.onReachTop();
				refreshView.setEnabled(true);
				refreshView.setEnable(true);
			}

			@Override
			public void onReachBottom()
			{
				super.onReachBottom();
				refreshView.setEnabled(false);
				refreshView.setEnable(false);
			}
		});
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		logger.info("GZY onResume");
		// Dropping a queued message 0 before sending one leaves at most one reload pending, so a
		// resume that meets a timed reload makes one request.
		refreshHandler.removeMessages(0);
		refreshHandler.sendEmptyMessage(0);
	}

	@Override
	public void onFollowedLoaded(FollowedRoomListBean roomList)
	{
		// A null reply or null list changes nothing, re-enables nothing and schedules no further
		// timed reload.
		if (roomList != null && roomList.getRoomList() != null)
		{
			// 没有新数据了
			if (roomList.getRoomList().size() == 0)
			{
				// An empty page marks the end; the adapter is told how many rooms are held, e.g.
				// 40 after two full pages.
				adapter.markNoMore(followedRoomList.getRoomList().size());
			}
			else
			{
				followedRoomList = followedRoomList.produce(roomList);
				// page counts rooms received, not pages: after replies of 20 and 15 rooms it is
				// 35, the offset of the next request.
				page += roomList.getRoomList().size();
			}
			adapter.notifyDataSetChanged();
			// Checked after merging, so an empty first reply shows the no-follows message while an
			// empty later page keeps the list on screen.
			if (followedRoomList.getRoomList().size() == 0)
			{
				showEmptyState(true);
			}
			else
			{
				seizeLayout.setVisibility(View.GONE);
				// The parent's follow icon is asked for only on the first reply that holds rooms;
				// replies that leave the list empty keep firstLoad true.
				if (firstLoad)
				{
					MainFragment mainFragment = (MainFragment) getParentFragment();
					if (mainFragment != null)
					{
						mainFragment.showFollowIcon();
					}
				}
				firstLoad = false;
			}
			refreshView.setRefreshing(false);
			refreshView.setEnabled(true);
			if (refreshThread != null)
			{
				// Each reply that gets here restarts the countdown to the next timed reload.
				refreshThread.scheduleRefresh();
			}
		}
	}

	@Override
	public void onFollowedEmpty()
	{
		// false selects the network-error image and text, not the "no follows" one. The message
		// covers the list, so it shows only when no room is held.
		if (followedRoomList.getRoomList().size() == 0)
		{
			showEmptyState(false);
		}
		refreshView.setRefreshing(false);
		refreshView.setEnabled(true);
		if (refreshThread != null)
		{
			refreshThread.scheduleRefresh();
		}
	}

	private void showEmptyState(boolean isEmpty)
	{
		// Only a GONE overlay is made visible; any other visibility is left as it is.
		if (seizeLayout.getVisibility() == View.GONE)
		{
			seizeLayout.setVisibility(View.VISIBLE);
		}
		if (isEmpty)
		{
			seizeImage.setImageResource(R.drawable.empty_bg);
			seizeText.setText(Framework.getApplication().getResources().getString(R.string.attentiom_empty_seize));
		}
		else
		{
			seizeImage.setImageResource(R.drawable.net_error_bg);
			seizeText.setText(Framework.getApplication().getResources().getString(R.string.net_error_seize));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes a queued reload and stops the background looper, whose pending messages are
		// dropped, so no timed reload fires once the fragment is gone.
		refreshHandler.removeMessages(0);
		if (refreshThread != null)
		{
			refreshThread.quit();
			refreshThread = null;
		}
	}

	/**
	 * A thread with its own Looper used only as a timer: its handler waits refreshInterval and
	 * then hands message 0 to refreshHandler, so the reload itself runs on refreshHandler's
	 * thread, not here.
	 */
	private class AttentionRefreshThread extends Thread
	{
		private Handler handler;
		private Looper looper;

		public AttentionRefreshThread()
		{
			start();
		}

		@Override
		public void run()
		{
			Looper.prepare();
			looper = Looper.myLooper();

			handler = new Handler(looper)
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == 0)
					{
						refreshHandler.removeMessages(0);
						refreshHandler.sendEmptyMessage(0);
					}
				}
			};

			Looper.loop();
		}

		public void quit()
		{
			// looper is set to null so later scheduleRefresh calls take the immediate path.
			if (looper != null)
			{
				looper.quit();
				looper = null;
			}
		}

		public void scheduleRefresh()
		{
			// If run has not yet set looper and handler, or quit has cleared looper, the reload is
			// sent to refreshHandler at once instead of after the delay.
			if (looper != null && handler != null)
			{
				// Removing the pending message first keeps one countdown at a time, restarted by
				// each call.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, refreshInterval);
			}
			else
			{
				refreshHandler.removeMessages(0);
				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	class AttentionRefreshHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what is not checked; every message starts a full reload of the first 20 rooms.
			super.handleMessage(msg);
			followedRoomList.getRoomList().clear();
			adapter.notifyDataSetChanged();
			page = 0;
			presenter.loadFollowedRooms(page, 20);
		}
	}

}
