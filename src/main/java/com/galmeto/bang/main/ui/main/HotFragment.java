/*
 * Shows the hot rooms together with a banner list, and reloads them when the view is created, on
 * pull-to-refresh and on a timer whose period the room reply can set. HomeLoader answers through
 * onBannersLoaded or onBannersFailed and through onHotRoomsLoaded or onHotRoomsFailed. Each room
 * answer calls scheduleRefresh, whose background looper waits refreshInterval and then posts
 * message 0 to refreshHandler. That handler clears the rooms, resets page to 0, asks for banners
 * only when none are held, and asks for the first 20 rooms. banner, hotRoomList and page are
 * shared by the listeners, the callbacks and refreshHandler.
 */
package com.galmeto.bang.main.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.bean.HotRoomListBean;
import com.galmeto.bang.framework.bean.RoomBean;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.ui.view.CustomLinearLayoutManager;
import com.galmeto.bang.framework.ui.view.FixedRecyclerView;
import com.galmeto.bang.framework.ui.view.ListDividerDecoration;
import com.galmeto.bang.framework.ui.view.ScrollStateListener;
import com.galmeto.bang.framework.ui.view.pull2refresh.PullToRefreshView;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.main.home.HomeLoader;
import com.galmeto.bang.main.home.HomeView;
import com.galmeto.bang.main.ui.adapter.HotRoomAdapter;

/**
 * 主页最热界面
 */
public class HotFragment extends BaseFragment implements HomeView
{
	private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("HotFragement");

	private View rootView;
	private FixedRecyclerView recyclerView;
	private RelativeLayout seizeLayout;
	private ImageView seizeImage;
	private TextView seizeText;
	private PullToRefreshView refreshView;
	private HotRoomAdapter adapter;

	private HotRefreshThread refreshThread;
	/**
	 * Default delay in milliseconds, one minute; onHotRoomsLoaded replaces it with the reply's
	 * refresh time when that is positive.
	 */
	private int refreshInterval = 60000;


	private BannerBean banner = new BannerBean();
	private HotRoomListBean hotRoomList = new HotRoomListBean();
	private HomeLoader presenter = new HomeLoader(this);
	private int page = 0;
	/**
	 * Built as a field with no Looper given, so it is bound to the Looper of the thread creating
	 * the fragment, and timed reloads run on that thread.
	 */
	private HotRefreshHandler refreshHandler = new HotRefreshHandler();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The view is inflated once and kept; later calls set the listeners and adapter on it
		// again.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.main_hot_fragment, container, false);
		}
		// A view made again replaces the refresh thread, so the previous one is ended first.
		if (refreshThread != null)
		{
			refreshThread.quit();
		}
		refreshThread = new HotRefreshThread();
		recyclerView = (FixedRecyclerView) rootView.findViewById(R.id.recycler_view);
		seizeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_seize);
		seizeLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Swallows touches on the overlay so they do not reach the list below.
				return true;
			}
		});
		seizeImage = (ImageView) rootView.findViewById(R.id.img_seize);
		seizeText = (TextView) rootView.findViewById(R.id.tv_seize);
		refreshView = (PullToRefreshView) rootView.findViewById((R.id.pull_to_refresh));
		// Pulling starts off and is turned on by the first room reply or failure, or by the scroll
		// listener on reaching the top.
		refreshView.setEnabled(false);
		refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				com.f.a.c_2.a(getActivity(), "hot_refresh");
				refreshView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshView.setEnabled(false);
						// A pull always reloads banners, unlike the timed reload, which asks for
						// them only while none are held.
						presenter.loadBanners();
						page = 0;
						// onBannersLoaded appends with addAll, so both lists are emptied here so
						// the replies replace the old content instead of adding to it; the adapter
						// is told, as the list must not bind rows that are gone.
						banner.getActivityList().clear();
						hotRoomList.getRoomList().clear();
						adapter.notifyDataSetChanged();
						presenter.loadHotRooms(page, 20);
					}
				}, 2000);
			}
		});
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayout.VERTICAL, 20, getResources().getColor(R.color.placeholder)));
		adapter = new HotRoomAdapter(getActivity(), banner, hotRoomList);
		adapter.setLoadMoreListener(new HotRoomAdapter.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Requests 20 more rooms from the offset page, which onHotRoomsLoaded advances.
				presenter.loadHotRooms(page, 20);
			}
		});
		adapter.setRoomClickListener(new HotRoomAdapter.OnRoomClickListener()
		{
			@Override
			public void onRoomClick(String imagePrefix, RoomBean roomBean)
			{
				com.f.a.c_2.a(getActivity(), "hot_enterroom");
				RoomNavigator.enterRoom(getActivity(), roomBean.getRoomId(), roomBean.getScreenType());
			}
		});
		// Queues the first load on refreshHandler; when that handler belongs to the current
		// thread, it runs after this method has returned and the adapter is set.
		refreshHandler.sendEmptyMessage(0);
		recyclerView.setAdapter(adapter);
		// Pulling is allowed only at the top of the list.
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
	public void onBannersLoaded(BannerBean banner)
	{
		// The parameter shadows the field, hence this.banner; appending does not duplicate, as the
		// timed reload requests banners only when the list is empty and a pull empties it first.
		this.banner.getActivityList().addAll(banner.getActivityList());
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onBannersFailed()
	{
		// Nothing is cleared on failure; the adapter only redraws what it already holds.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHotRoomsLoaded(HotRoomListBean hotRoomListBean)
	{
		if (hotRoomListBean != null && hotRoomListBean.getRoomList() != null)
		{
			if (hotRoomListBean.getRoomList().size() == 0)
			{
				// No more rooms: the adapter gets one past the held room count, e.g. 41 with 40
				// rooms held.
				adapter.markNoMore(hotRoomList.getRoomList().size() + 1);
			}
			else
			{
				hotRoomList = hotRoomList.produce(hotRoomListBean);
				// page advances by rooms received: replies of 20 and 20 give offset 40 for the
				// next request.
				page += hotRoomListBean.getRoomList().size();
			}
			adapter.notifyDataSetChanged();
			// An empty first reply shows the empty message; an empty later page keeps the list
			// shown.
			if (hotRoomList.getRoomList().size() == 0)
			{
				showEmptyState(true);
			}
			else
			{
				seizeLayout.setVisibility(View.GONE);
			}
			refreshView.setRefreshing(false);
			refreshView.setEnabled(true);
			if (hotRoomList.getRefreshTime() > 0)
			{
				// The refresh time is taken as seconds: 30 gives 30000 ms. Zero or less keeps the
				// last interval.
				refreshInterval = hotRoomList.getRefreshTime() * 1000;
			}

			logger.info( "GZY hotRoomListSuccess");
			if (refreshThread != null)
			{
				// Each successful reply restarts the countdown with the interval just set, since
				// scheduleRefresh reads refreshInterval when called.
				refreshThread.scheduleRefresh();
			}
		}
	}

	@Override
	public void onHotRoomsFailed()
	{
		adapter.notifyDataSetChanged();
		refreshView.setRefreshing(false);
		// The error message covers the list, so it shows only when no room is held.
		if (hotRoomList.getRoomList().size() == 0)
		{
			showEmptyState(false);
		}
		refreshView.setEnabled(true);
		logger.info("GZY hotRoomListFailure");
		if (refreshThread != null)
		{
			// A failure restarts the countdown too, so reloads keep being tried every
			// refreshInterval.
			refreshThread.scheduleRefresh();
		}
	}

	private void showEmptyState(boolean isEmpty)
	{
		// Set to VISIBLE whatever the current state; getText keeps any styling held in the string
		// resource.
		seizeLayout.setVisibility(View.VISIBLE);
		if (isEmpty)
		{
			seizeImage.setImageResource(R.drawable.empty_bg);
			seizeText.setText(Framework.getApplication().getResources().getText(R.string.empty_seize));
		}
		else
		{
			seizeImage.setImageResource(R.drawable.net_error_bg);
			seizeText.setText(Framework.getApplication().getResources().getText(R.string.net_error_seize));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops a queued reload and stops the timer looper so nothing fires after the fragment is
		// gone.
		refreshHandler.removeMessages(0);
		if (refreshThread != null)
		{
			refreshThread.quit();
			refreshThread = null;
		}
	}

	/**
	 * Timer thread with its own Looper: its handler waits refreshInterval and then hands message 0
	 * to refreshHandler, so reloads run on that handler's thread.
	 */
	private class HotRefreshThread extends Thread
	{
		private Handler handler;
		private Looper looper;

		public HotRefreshThread()
		{
			// Starts itself; looper and handler are set later, on the new thread, inside run.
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
			if (looper != null)
			{
				looper.quit();
				// Cleared so later scheduleRefresh calls fall back to an immediate reload.
				looper = null;
			}
		}

		public void scheduleRefresh()
		{
			// Before run has set looper and handler, or after quit, the reload goes to
			// refreshHandler at once instead of after refreshInterval.
			if (looper != null && handler != null)
			{
				// One countdown at a time: a pending message is dropped before the new delayed one
				// is sent.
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

	class HotRefreshHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what is ignored. Banners survive timed reloads and are requested only while none
			// are held; rooms always restart from offset 0.
			super.handleMessage(msg);
			hotRoomList.getRoomList().clear();
			adapter.notifyDataSetChanged();
			page = 0;
			if (banner.getActivityList().size() == 0)
			{
				presenter.loadBanners();
			}
			presenter.loadHotRooms(page, 20);
		}
	}

}
