/*
 * Sets up the application process: on creation it initialises settings, push settings, the
 * framework, the stream manager and the push service in a fixed order, then installs LeakCanary
 * unless this is LeakCanary's own analyzer process.
 */
package com.galmeto.bang.app;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.getui.ReceiverGTService;
import com.galmeto.bang.push.PushSettings;
import com.galmeto.bang.push.capture.PushStreamManager;
import com.igexin.sdk.PushManager;
import com.squareup.leakcanary.LeakCanary;

public class BangApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs in every process, including the LeakCanary analyzer process, because it comes
        // before that check.
        initModules(this);

        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    private void initModules(Application app) {
        SettingManager.init(this);
        PushSettings.init(this);
        Framework.init(app, false);
        PushStreamManager.getInstance().init(this);
        PushManager.getInstance().initialize(this, null);
        PushManager.getInstance().registerPushIntentService(this, ReceiverGTService.class);
    }
}
