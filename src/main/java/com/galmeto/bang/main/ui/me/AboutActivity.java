/*
 * Shows the About screen with a back button, a title and the app version name, and turns a quick
 * burst of taps on the version text into a toggle of ChannelConfig.isRelease that is saved and
 * shown in a toast.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.util.AppUtils;

public class AboutActivity extends MeBaseActivity {

    private TextView versionText;
    /**
     * lastClickTime marks the first tap of the current burst; clickCount counts the taps that
     * follow it within one second.
     */
    long lastClickTime = 0L;
    int clickCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bang_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setImageResource(R.drawable.bang_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.bang_setting_about);

        versionText = (TextView) findViewById(R.id.version_txt);
        versionText.setText(getString(R.string.about_str, AppUtils.getVersionName(this)));
    }

    @Override
    public void initData() {
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVersionClicked();
            }
        });
    }

    // Five quick taps on the version text toggle the release flag
    private void onVersionClicked() {
        long now = System.currentTimeMillis();
        // lastClickTime moves only when a tap comes more than 1000 ms after it, so the whole burst
        // must fit within one second of its first tap. For example, taps at 0, 200, 400, 600, 800
        // and 900 ms give counts 0 through 5, and the sixth tap flips the flag. Further taps in
        // the same window reach 6, 7 and so on without flipping it again.
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            clickCount = 0;
        } else {
            clickCount += 1;
            if (clickCount == 5) {
                ChannelConfig.isRelease = !ChannelConfig.isRelease;
                SettingManager.getInstance().saveBoolean("release", ChannelConfig.isRelease);
                CommonUtil.showToast(this, "Release = " + ChannelConfig.isRelease);
            }
        }

    }

}
