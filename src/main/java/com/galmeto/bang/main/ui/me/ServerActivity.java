/*
 * Shows the service agreement screen: a back button that finishes the activity, a title, and the
 * agreement text rendered from an HTML string resource.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;

/**
 * 服务协议
 */
public class ServerActivity extends MeBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.bang_service_agreement;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        final ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
        backBtn.setImageResource(R.drawable.bang_go_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.bang_setting_server);

        TextView content = (TextView) findViewById(R.id.textView);
        // Html.fromHtml turns the string's HTML tags into styled text instead of showing them
        // literally.
        content.setText(Html.fromHtml(getString(R.string.service_agreement)));

    }

    /**
     * Nothing to load here; the screen is fully set up in initView.
     */
    @Override
    public void initData() {

    }
}
