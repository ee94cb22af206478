/*
 * Home screen holding a two-page pager, a hot list and the user's page, switched by bottom tabs
 * whose clicks are routed to HomeTabPresenter. The activity implements HomeTabView to switch pages
 * and tab icons. onCreate builds the views, initializes auth state and signs in to the IM service
 * with the stored user id and token. It then requests follow ids, checks for upgrades and hands
 * the launch intent to SchemeManager. A failed follow-id request reposts itself on the pager every
 * 5 s until it succeeds.
 */
package com.galmeto.bang.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.app.UpgradeChecker;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.FollowIdsBean;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.getui.SchemeManager;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.view.ScrollViewPager;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.home.HomeTabPresenter;
import com.galmeto.bang.main.home.HomeTabView;
import com.galmeto.bang.main.ui.main.MainFragment;
import com.galmeto.bang.main.ui.me.MeFragment;
import com.galmeto.bang.push.PushRoomActivity;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bangim.control.LoginManager;

import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener,HomeTabView {

	private ScrollViewPager viewPager;
	private LinearLayout leftTab;
	private LinearLayout rightTab;
	private ImageView liveRoomImg;
	private ImageView meTabImg;
	private ImageView fastLiveImg;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackTime;
	private HomeTabPresenter presenter = new HomeTabPresenter(this);

	/**
	 * Asks for the follow ids again; posted 5 s after a failed request and dropped in onDestroy.
	 */
	private final Runnable followIdsRetry = new Runnable() {
		@Override
		public void run() {
			loadFollowIds();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Runs before loadFollowIds because its callbacks post retries on viewPager, which
		// initViews assigns.
		initServices();

		// Error and non-success results both issue the same request again 5 s later.
		loadFollowIds();
		UpgradeChecker.getInstance().checkVersion(this, false);

		// 外部调用
		SchemeManager.openExternalIntent(this, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		  c_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_2.a(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SchemeManager.openExternalIntent(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// viewPager is set here because initViews runs in onCreate; removing the retry stops a
		// pending request from starting after the screen is gone.
		viewPager.removeCallbacks(followIdsRetry);
	}



	/**
	 * Needs a saved login result, since getLoginResult() supplies the IM user id and token;
	 * LoadingActivity saves it before posting the move here.
	 */
	private void initServices() {
		initViews();

		AuthStateManager.getInstance().init();

		// IM登录
		LoginManager.getInstance().login(
				SettingManager.getInstance().getLoginResult().getUserId(),
				SettingManager.getInstance().getLoginResult().getToken());
	}

	private void loadFollowIds() {
		ApiClient.enqueue(RequestBuilder.getUserStats(), new ResultCallback<FollowIdsBean>(FollowIdsBean.class) {
			@Override
			protected void handleError(Throwable t, int id) {
                viewPager.postDelayed(followIdsRetry, 5000);
			}

			@Override
			protected void onSuccessData(Response<RawResponse> response, FollowIdsBean data) {
				// ErrorCodes.isSuccess decides whether the returned ids are stored in
				// SettingManager.
				if (ErrorCodes.isSuccess(data)) {
					SettingManager.getInstance().loadFollowIds(data);
				} else {
                    viewPager.postDelayed(followIdsRetry, 5000);
				}
			}
		});
	}



	private void initViews() {
		liveRoomImg = (ImageView)findViewById(R.id.id_tab_liveroom_img);
		meTabImg = (ImageView)findViewById(R.id.id_tab_me_img);
		fastLiveImg = (ImageView)findViewById(R.id.img_fast_live);
		fastLiveImg.setOnClickListener(this);
		leftTab = (LinearLayout)findViewById(R.id.id_tab_left);
		leftTab.setOnClickListener(this);
		
		rightTab = (LinearLayout)findViewById(R.id.id_tab_right);
		rightTab.setOnClickListener(this);
		
		viewPager = (ScrollViewPager) findViewById(R.id.view_pager);
		// A limit of 1 with two pages keeps both fragments alive while switching tabs.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

		// 默认热门
		presenter.showHotTab();
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_tab_left:
				c_2.a(this,"tab_home");
				presenter.showHotTab();
				break;

			case R.id.img_fast_live:
				c_2.a(this,"tab_startstream");
				presenter.openPushRoom();
				break;

			case R.id.id_tab_right:
				c_2.a(this,"tab_me");
				presenter.showMeTab();
				break;
		}

	}

	@Override
	public void showHotTab() {
		viewPager.setCurrentItem(0);
		updateTabIcons(true);
	}

	@Override
	public void showMeTab() {
		viewPager.setCurrentItem(1);
		updateTabIcons(false);

		notifyMsgType(-65497);
	}

	@Override
	public void openPushRoom() {
		Intent intent = new Intent(MainActivity.this, PushRoomActivity.class);
		// The room id is the signed-in user's own id, so PushRoomActivity opens that user's own
		// room.
		intent.putExtra("roomId", SettingManager.getInstance().getLoginResult().getUserId());
		startActivity(intent);
	}


	private void updateTabIcons(boolean isHot) {

		// Each branch sets both icons, so exactly one tab shows as selected.
		if (isHot) {// 热播

			liveRoomImg.setImageResource(R.drawable.kk_tab_hotscreen_selected);
			meTabImg.setImageResource(R.drawable.kk_tab_me_unselected);

		} else {//未点亮

			liveRoomImg.setImageResource(R.drawable.kk_tab_hotscreen_normal);
			meTabImg.setImageResource(R.drawable.kk_tab_me_selected);
		}
	}
	
	public class MainPagerAdapter extends FragmentPagerAdapter {
		
		public MainPagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages: getItem returns MainFragment for 0 and MeFragment for 1, and
			// FragmentPagerAdapter asks only for positions below this count.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fra;
			switch (position) {
				case 0:
					fra = new MainFragment();
					break;
				
				case 1:
					fra = new MeFragment();
					break;
				default:
					fra = new MeFragment();
					break;
			}
			return fra;
		}
	}

	@Override
	public void onBackPressed() {
		  long currentTime = System.currentTimeMillis();
          // Leaving takes two presses within 2000 ms. After a first press at 10000 ms shows the
          // toast, a second at 11500 ms (gap 1500) exits, while one at 12500 ms shows the toast
          // again and restarts the window.
          if (currentTime - lastBackTime >= 2000) {
              CommonUtil.showToast(MainActivity.this,getString(R.string.quit_again_toast));
              lastBackTime = currentTime;
          } else {
              super.onBackPressed();
          }
	}

	@Override
	public void onReceiver(EventWrapper.MessageEvent message) {
		super.onReceiver(message);

		// Message type -65500 resets the auth state and closes this screen; all other types get
		// only the base class handling.
		switch (message.message.getMsgType()) {
			case -65500:
				AuthStateManager.getInstance().reset();
				finish();
				break;
			default:
				break;
		}
	}
}
