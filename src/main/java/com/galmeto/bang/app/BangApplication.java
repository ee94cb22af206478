package com.galmeto.bang.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.getui.ReceiverGTService;
import com.galmeto.bang.push.PushSettings;
import com.galmeto.bang.push.capture.PushStreamManager;
import com.igexin.sdk.PushManager;

public class BangApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initModules(this);

        if (!com.e.a.a_2.a((Context) this)) {
            com.e.a.a_2.a(this);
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
