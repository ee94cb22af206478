/*
 * Entry screen of the authentication flow. Its title bar's back button closes it, and goAuth opens
 * AuthPhotoActivity without finishing, so this screen stays beneath the capture steps. When an
 * existing instance is handed a new intent, as when AuthInfoSureActivity starts it after a submit,
 * it logs completion and finishes.
 */
package com.galmeto.bang.push.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.widget.BangTitleBar;

public class AuthGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_auth_guide_activity);

        BangTitleBar titleBar = (BangTitleBar) findViewById(com.galmeto.bang.push.R.id.top_view);
        titleBar.setTitle(getString(R.string.main_apply_live_title));
        titleBar.setLeftButton(com.galmeto.bang.push.R.drawable.bang_title_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("----------Auth complete-----------");
        finish();
    }

    /**
     * Takes a View so it can act as a click handler. It passes the event name to c_2.a, then
     * starts the first capture step.
     */
    public void goAuth(View v) {
        c_2.a(this, "stream_identify");
        Intent intent = new Intent(this, AuthPhotoActivity.class);
        startActivity(intent);
    }
}
