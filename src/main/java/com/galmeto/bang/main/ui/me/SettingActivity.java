/*
 * Settings screen that opens the account binding, about, help and server screens, runs the upgrade
 * check and handles logout. initView sets up the title bar and looks up the rows. initData
 * attaches click handlers to those looked-up fields, so it depends on initView having run first.
 * The binding, about, help and server rows pass a string key to c_2.a before acting; logout and
 * upgrade do not.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.app.UpgradeChecker;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.MessageBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.main.account.UserLogin;

/**
 * 设置
 */
public class SettingActivity extends MeBaseActivity {

    private RelativeLayout bindLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout serverLayout;
    private RelativeLayout upgradeLayout;
    private TextView logoutView;

    @Override
    public int getLayoutId() {
        return R.layout.bang_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The back arrow only finishes this activity, returning to the screen below it in the
        // stack.
        ImageView leftImageButton = findViewById(R.id.left_bt);
        TextView title = findViewById(R.id.kk_title_text);

        leftImageButton.setImageResource(R.drawable.bang_go_back);
        title.setText(R.string.bang_setting);

        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindLayout = findViewById(R.id.bang_setting_bind);
        aboutLayout = findViewById(R.id.bang_setting_about);
        helpLayout = findViewById(R.id.bang_setting_help);
        serverLayout = findViewById(R.id.bang_setting_server);
        upgradeLayout = findViewById(R.id.bang_setting_upgrade);
        logoutView = findViewById(R.id.bang_setting_logout);
    }

    @Override
    public void initData() {
        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_2.a(SettingActivity.this, "setting_account_blinding");
                forwardTo(BindActivity.class);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_2.a(SettingActivity.this, "setting_about");
                forwardTo(AboutActivity.class);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_2.a(SettingActivity.this, "setting_help");
                // H5ViewActivity receives its page title and address through the title and url
                // extras of this bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bang_setting_help));
                bundle.putString("url", RequestBuilder.getHelpUrl());
                navigateToWithExtras(H5ViewActivity.class, bundle);
            }
        });

        serverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c_2.a(SettingActivity.this, "setting_server");
                forwardTo(ServerActivity.class);
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除登陆信息 登出
                SettingManager.getInstance().logout();
                forwardTo(UserLogin.class);
                //发消息通知登出
                EventWrapper.MessageEvent message = new EventWrapper.MessageEvent();
                message.message = new MessageBean(-65500);
                EventBusHelper.getInstance().post(message);
                finish();
            }
        });

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check receives this activity and the value true.
                UpgradeChecker.getInstance().checkVersion(SettingActivity.this, true);
            }
        });
    }
}
