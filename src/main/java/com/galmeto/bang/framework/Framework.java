/*
 * Keeps the application for global access and runs framework start-up. It fills ChannelConfig,
 * plants a Timber tree with line-numbered tags when debug is on, copies the debug flag into
 * WSConfig, then starts sharing, the video player, screen info and further libraries, and loads
 * the encode native library. getApplication returns null until init has run.
 */
package com.galmeto.bang.framework;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.room.ijkplayer.VideoPlayerManager;
import com.galmeto.basic.ws.WSConfig;

import timber.log.Timber;

public class Framework {

    private static Application application;

    public static void init(Application app, Boolean debug) {
        application = app;

        // The debug argument is passed on, but the flag read below is whatever ChannelConfig.init
        // leaves in ChannelConfig.debug.
        ChannelConfig.init(application,debug);

        if (ChannelConfig.debug) {
            Timber.plant(new Timber.DebugTree() {
                @Override
                protected String createStackElementTag(StackTraceElement element) {//自定义返回格式
                    // Appends the line number, so a tag reads as the usual class tag followed by
                    // something like :42.
                    return super.createStackElementTag(element) + ":" + element.getLineNumber();
                }
            });
        }

        WSConfig.DEBUG = ChannelConfig.debug;

        initThirdParty(app);


    }

    private static void initThirdParty(Application app) {
        ShareSDK.initSDK(application);
        VideoPlayerManager.getInstance().init(application);

        AppEnvironment.initScreenInfo(application);

        com.f.a.c_2.a(!ChannelConfig.debug);
        com.f.a.c_2.b(false);
        com.f.a.c_2.c(app);
        com.f.a.a_2.a(ChannelConfig.channel);

        loadNativeLibs();
    }

    public static Application getApplication() {
        return application;
    }

    private static void loadNativeLibs() {
        try {
            System.loadLibrary("encode");
        } catch (UnsatisfiedLinkError e) {
            // The signer's stand-in (stubs/java) has no native part.
        }
    }

}
