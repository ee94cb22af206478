/*
 * Shows another user's name card: it hosts NameCardFragment for the user id, with a follow toggle
 * and a report button above it. The follow state lives in SettingManager's local follow set. A
 * click updates that set and the row at once, then asks FollowHelper to tell the server.
 * FollowHelper reports back through the FollowCallback methods, and only the two failure callbacks
 * act: they undo the local change and redraw from the set, so the set and the row stay in step.
 */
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
import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.follow.FollowCallback;
import com.galmeto.bang.framework.ui.follow.FollowHelper;
import com.galmeto.bang.framework.util.CommonUtil;

public class NameCardActivity extends BaseActivity implements View.OnClickListener, FollowCallback {

    private ImageView followIcon;

    private TextView followText;

    private LinearLayout followLayout;

    private LinearLayout reportLayout;

    private long userId;

    /**
     * Built with this activity as its FollowCallback, so follow and unfollow results arrive in the
     * callback methods below.
     */
    private FollowHelper followHelper = new FollowHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_card_activity);

        // The id comes from the "user_id" extra or a bang://namecard?userid= link; without either
        // it is 0. Every follow check below requires a positive id, so the follow row then keeps
        // its layout default and ignores clicks.
        userId = getIntent().getLongExtra("user_id", 0);
        if (getIntent().getData() != null) {
            userId = Long.parseLong(getIntent().getData().getQueryParameter("userid"));
        }

        followIcon = (ImageView) findViewById(R.id.img_follow_icon);
        followText = (TextView) findViewById(R.id.tv_follow);

        followLayout = (LinearLayout) findViewById(R.id.layout_follow);
        followLayout.setOnClickListener(this);

        reportLayout = (LinearLayout) findViewById(R.id.layout_report);
        reportLayout.setOnClickListener(this);

        // After a configuration change the fragment manager may already hold the fragment. Reusing
        // it keeps its state, and a new one is built with the user id only when none exists.
        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        f = fm.findFragmentById(R.id.fragment_container);
        if (f == null) {
            Bundle args = new Bundle();
            args.putLong("user_id", userId);
            f = NameCardFragment.newInstance(args);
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
     * Redraws the follow row from SettingManager's stored set: the followed icon and "noticed"
     * text when the id is in it, otherwise the unfollow icon and "notice" text. For an id of 0 or
     * less it changes nothing.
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
                    // re-reading the state; the server is told, and a refusal flips it back.
                    if (SettingManager.getInstance().isFollowing(userId)){
                        followHelper.unfollow(userId, null);
                        SettingManager.getInstance().removeFollowId(userId);
                        followIcon.setImageResource(R.drawable.icon_unfollow);
                        followText.setText(getString(R.string.bang_name_card_notice));
                    }else {
                        followHelper.follow(userId, null);
                        SettingManager.getInstance().addFollowId(userId);
                        followIcon.setImageResource(R.drawable.icon_followed);
                        followText.setText(getString(R.string.bang_name_card_noticed));
                    }

                }
                break;
            case R.id.layout_report:
                // Reporting only shows a confirmation toast; no request is sent from here.
                CommonUtil.showToastRes(this, R.string.bang_name_card_report_ok);
                break;
        }
    }

    /**
     * Nothing to do on success, because the click has already updated both the set and the row.
     */
    @Override
    public void onFollowSuccess(long userId, AddFollowBean addFollow, Object tag) {
    }

    /**
     * Undoes the addFollowId made on click, using the activity's userId field because this
     * callback carries no id, then redraws.
     */
    @Override
    public void onFollowFailed() {
        SettingManager.getInstance().removeFollowId(userId);
        updateFollowState();
    }

    @Override
    public void onUnfollowSuccess(long userId, CancelFollowBean cancelFollow, Object tag) {
    }

    /**
     * Mirror of onFollowFailed: puts back the id that the unfollow click removed, then redraws.
     */
    @Override
    public void onUnfollowFailed() {
        SettingManager.getInstance().addFollowId(userId);
        updateFollowState();
    }
}
