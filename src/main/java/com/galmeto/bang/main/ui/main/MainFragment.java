/*
 * Hosts the home screen: a two-page ViewPager whose tabs come from the nested MainPagerAdapter,
 * plus a search button that opens SearchActivity. onCreateView inflates the layout once, caches it
 * in rootView, and then wires the pager, page listener and tabs on every call. The first time the
 * second page is selected, the follow icon plays a SplashAnimator animation and is then hidden;
 * showFollowIcon can make it visible again from outside.
 */
package com.galmeto.bang.main.ui.main;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.ui.view.SplashAnimator;
import com.galmeto.bang.framework.util.ActionCallback;
import com.galmeto.bang.framework.util.StatusBarHelper;

public class MainFragment extends BaseFragment implements View.OnClickListener {

  private View rootView;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private ImageView followIcon;
  private Button searchButton;
  private ActivityOptions activityOptions = null;
  private boolean firstPageSelect = true;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    // Only the first call inflates; later calls reuse rootView, but the lookups and listeners
    // below still run each time.
    if (rootView == null)
      rootView = inflater.inflate(R.layout.main_fragment, container, false);
    viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
    tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
    followIcon = (ImageView) rootView.findViewById(R.id.img_follow);
    searchButton = (Button) rootView.findViewById(R.id.btn_search);
    searchButton.setOnClickListener(this);

    // With only two pages, a limit of 2 keeps both page fragments attached while swiping.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // firstPageSelect limits this to the first selection of page 1, so an icon made visible
        // later through showFollowIcon is not hidden again by this listener.
        if (position == 1 && firstPageSelect) {
          firstPageSelect = false;
          SplashAnimator.show(R.drawable.attention_icon, followIcon, null, new Runnable() {
            @Override
            public void run() {
              followIcon.setVisibility(View.GONE);
            }
          });
        }
        if (position == 0) {
          com.f.a.c_2.a(getActivity(), "home_hot");
        } else {
          com.f.a.c_2.a(getActivity(), "home_follow");
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }


    });
    // Tab labels come from MainPagerAdapter.getPageTitle, so tab order follows the page order in
    // getItem.
    tabLayout.setupWithViewPager(viewPager);
    return rootView;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_search:
        com.f.a.c_2.a(getActivity(), "home_search");
        StatusBarHelper.getInstance().runWhenReady(getActivity(), new ActionCallback() {
          @Override
          public void onAction() {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Scene transition options exist only from API 21 (LOLLIPOP); older devices start the
            // activity without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              activityOptions = ActivityOptions.makeSceneTransitionAnimation
                  (getActivity());
              startActivity(intent, activityOptions.toBundle());
            } else {
              startActivity(intent);
            }

          }
        });
        break;
    }
  }


  /**
   * Position 0 maps to a new HotFragment and any other position to a new AttentionFragment;
   * getCount keeps the pager to positions 0 and 1, and getPageTitle uses the same mapping.
   */
  public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      BaseFragment baseFragment;
      switch (position) {
        case 0:
          baseFragment = new HotFragment();
          break;
        default:
          baseFragment = new AttentionFragment();
          break;
      }
      return baseFragment;
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getResources().getString(R.string.main_hot);
        default:
          return getResources().getString(R.string.main_attention);


      }
    }

  }

  /**
   * followIcon is assigned in onCreateView, so a call before the view exists throws
   * NullPointerException.
   */
  public void showFollowIcon() {
    followIcon.setVisibility(View.VISIBLE);
  }

}
