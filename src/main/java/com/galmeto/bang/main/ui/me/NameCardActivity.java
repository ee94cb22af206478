package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.util.CommonUtil;

/**
 * Shows a user's card with a follow toggle and a report action; the card content itself is hosted
 * as a fragment.
 */
public class NameCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView followIcon;

    private TextView followText;

    private LinearLayout followLayout;

    private LinearLayout reportLayout;

    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_card_activity);

        // A missing "user_id" extra gives 0. Every follow check below requires a positive id, so
        // the follow row then keeps its layout default and ignores clicks.
        userId = getIntent().getLongExtra("user_id", 0);

        followIcon = (ImageView) findViewById(R.id.img_follow_icon);
        followText = (TextView) findViewById(R.id.tv_follow);

        followLayout = (LinearLayout) findViewById(R.id.layout_follow);
        followLayout.setOnClickListener(this);

        reportLayout = (LinearLayout) findViewById(R.id.layout_report);
        reportLayout.setOnClickListener(this);

        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment, so it is reused
        // rather than adding a second one.
        f = fm.findFragmentById(R.id.fragment_container);
        if (f == null) {
            f = MeFragment2.newInstance(null);
        }
        fm.beginTransaction().replace(R.id.fragment_container, f).commit();

        updateFollowState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sets icon and label from the stored follow state, for positive ids only.
     */
    private void updateFollowState(){
        if (userId > 0){
            if (SettingManager.getInstance().isFollowing(userId)){
                followIcon.setImageResource(R.drawable.icon_followed);
                followText.setText(getString(R.string.bang_name_card_noticed));
            }else {
                followIcon.setImageResource(R.drawable.icon_unfollow);
                followText.setText(getString(R.string.bang_name_card_notice));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_follow:
                if (userId > 0){
                    // Flips the stored follow state and sets icon and label directly instead of
                    // re-reading the state.
                    if (SettingManager.getInstance().isFollowing(userId)){
                        SettingManager.getInstance().removeFollowId(userId);
                        followIcon.setImageResource(R.drawable.icon_unfollow);
                        followText.setText(getString(R.string.bang_name_card_notice));
                    }else {
                        SettingManager.getInstance().addFollowId(userId);
                        followIcon.setImageResource(R.drawable.icon_followed);
                        followText.setText(getString(R.string.bang_name_card_noticed));
                    }

                }
                break;
            case R.id.layout_report:
                // Reporting only shows a confirmation toast here.
                CommonUtil.showToastRes(this, R.string.bang_name_card_report_ok);
                break;
        }
    }
}
