/*
 * Holds a comment overlay view and a config object that the constructor takes from c_2.a(). The
 * constructor builds two maps, key 1 to 4 and keys 6 and 4 to true, and passes them with the other
 * fixed values into one chained call on that config. A Handler passes the c_2 object of any what-1
 * message on to the view.
 */
package com.galmeto.bang.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 弹幕控制类, 使用DFM弹幕实现
 *
 */
public class DanmakuController {

    private static final String TAG = DanmakuController.class.getSimpleName();

    private master.flame.danmaku.b.a.a.c_2 danmakuConfig;
    private master.flame.danmaku.a.f_2 danmakuView;
    private Context context;

    // 全局handler
    private Handler danmakuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null obj, or an obj of any other type, is dropped without effect.
                    if (msg.obj != null && msg.obj instanceof master.flame.danmaku.b.a.c_2) {
                        danmakuView.a((master.flame.danmaku.b.a.c_2) msg.obj);
                    }
                    break;
            }
        }
    };

    public DanmakuController(Context context, final master.flame.danmaku.a.f_2 danmakuView) {
        this.context = context;
        this.danmakuConfig = master.flame.danmaku.b.a.a.c_2.a();
        this.danmakuView = danmakuView;

        // 弹幕效果配置
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 4);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(6, true);
        overlappingEnablePair.put(4, true);
        danmakuConfig.a(2, 3f).a(false).b(1.2f)
                .a(1.2f).a(maxLinesPair).b(overlappingEnablePair);
    }
}
