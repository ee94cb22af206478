/*
 * Drives a DanmakuView comment overlay from a video's playback position. The constructor builds a
 * config object and a timer object from createParser(), registers a callback whose b() hook logs
 * and calls the view's l(), and hands both objects to the view. Positions arrive through
 * updateTime(), which queues at most one message for timeHandler. The handler turns each position
 * into a clock string and, when the string changes, pushes every item in danmus whose own time
 * gives the same string. reset(), release() and the pause/resume/hide/show/seekTo methods each act
 * on the view or the timer, with null checks on the view and timer where shown.
 */
package com.galmeto.bang.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import master.flame.danmaku.b.a.l;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DanmuController {
    private Context context;
    private Logger logger = LoggerFactory.getLogger(DanmuController.class);

    private DanmakuView danmakuView;

    private master.flame.danmaku.b.a.a.c_2 config;
    private master.flame.danmaku.b.b.a_2 timer;
    private int lastPosition;
    /**
     * Items are matched by formatting their a field as a whole-second clock string; the list is
     * only read by showDanmusAt() and emptied by release().
     */
    private ArrayList<master.flame.danmaku.b.a.c_2> danmus = new ArrayList<>();
    private int newsId;
    /**
     * Last clock string that triggered a lookup; it starts null, so the first non-zero position
     * always runs showDanmusAt().
     */
    private String lastTimeText = null;

    public DanmuController(Context context, DanmakuView danmakuSurface) {
        this.context = context;
        this.danmakuView = danmakuSurface;
        config = master.flame.danmaku.b.a.a.c_2.a();
        config.a(2, 3.0f)//主屏弹幕设置
                .a(true)
                .a(80);


        danmakuView.a(true);
        // Must be created before the view receives it at the end of the constructor, and reset()
        // dereferences it without a null check.
        timer = createParser();
        danmakuView.setCallback(new master.flame.danmaku.a.c_2.a_2() {
            @Override
            public void a(master.flame.danmaku.b.a.e_2 info) {

            }

            @Override
            public void a(master.flame.danmaku.b.a.c_2 item) {

            }

            @Override
            public void b() {
                logger.debug(">>>>>>>>>prepared");
                danmakuView.l();
            }

            @Override
            public void a() {

            }
        });
        danmakuView.a(timer, config);

    }

    /**
     * Truncates to whole seconds and drops the hour field below one hour: 3725500 ms gives 3725 s,
     * then 5 s, 2 min and 1 h, so "1:02:05"; 65000 ms gives "01:05". Digits follow the default
     * locale.
     */
    protected static String formatTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        //总共多长时间转成秒数
        int totalSeconds = timeMs / 1000;
        //剩余多长时间 / 以秒为单位
        int seconds = totalSeconds % 60;
        //剩余多长时间 / 以分钟为单位
        int minutes = (totalSeconds / 60) % 60;
        //多少小时
        int hours = totalSeconds / 3600;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();

    }

    /**
     * Logs the previous and new id, stores the new one and calls reset() so no queued position
     * from the earlier item is delivered.
     */
    public void loadDanmu(int newsId){
        logger.debug("getDanmu : "+newsId+" , and this newsId = "+this.newsId);
        this.newsId = newsId;
        reset();
        if (this.newsId==newsId&&danmus.size()<=0){
            return;
        }
    }

    /**
     * Throttles updates: while a message with what 1 is still queued, later positions are dropped,
     * so bursts of calls collapse into one lookup. The position travels in arg2.
     */
    public void updateTime(int position) {
        if (!timeHandler.hasMessages(1)) {
            Message msg = timeHandler.obtainMessage(1);
            msg.arg2 = position;
            timeHandler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * controller, so showDanmusAt() runs there. A position of 0 is skipped, and because the
     * comparison is on the formatted string, a lookup happens at most once per displayed second.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = msg.arg2;
                    if (position != 0) {
                        String timeStr = formatTime(position);
                        if (!timeStr.equals(lastTimeText)) {
                            lastTimeText = timeStr;
                            showDanmusAt(lastTimeText);
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Passing null removes every queued message and callback, so an update posted before the reset
     * is never delivered; timer.d() may be null, hence the guard.
     */
    public void reset() {
        timeHandler.removeCallbacksAndMessages(null);
        if (timer.d() != null) {
            timer.d().a(0L);
        }
        lastPosition = 0;
    }

    /**
     * Returns an anonymous subclass of a_2 whose b() delegates to a(), and a() builds a new e_2 on
     * every call.
     */
    private master.flame.danmaku.b.b.a_2 createParser() {
        return new master.flame.danmaku.b.b.a_2() {
            @Override
            protected l b() {

                return a();
            }

            protected master.flame.danmaku.b.a.a.e_2 a() {
                return new master.flame.danmaku.b.a.a.e_2();
            }
        };
    }


    /**
     * Linear scan over danmus using the same formatTime(), so items at 61200 ms and 61900 ms both
     * match "01:01" and are passed to the view together. The long-to-int cast wraps for values
     * beyond the int range.
     */
    private void showDanmusAt(String timeStr) {
        for (master.flame.danmaku.b.a.c_2 item : danmus) {
            if (formatTime((int) item.a).equals(timeStr)) {
                logger.debug("danmu time:" + formatTime((int) item.a));
                danmakuView.a(item);
            }
        }

    }


    /**
     * Order matters: the view is paused and torn down before the queue is cleared, so no message
     * left in the queue reaches showDanmusAt(), and the list is emptied last.
     */
    public void release() {
        pause();
        releaseView();
        timeHandler.removeCallbacksAndMessages(null);
        danmus.clear();

    }


    private void releaseView() {
        if (danmakuView != null) {
            // dont forget release!
            danmakuView.h();
            danmakuView.c();
            danmakuView.e();

        }
        if (timer != null) {
            timer.g();
        }

    }

    public void pause() {
        pauseView();
    }

    public void resume() {
        resumeView();
    }

    private void resumeView() {
        if (danmakuView != null) {
            danmakuView.m();
        }
    }

    private void pauseView() {
        if (danmakuView != null) {
            danmakuView.n();
        }
    }

    public void hide() {
        if (danmakuView != null && danmakuView.g()) {
            danmakuView.h();
        }
    }

    public void show() {
        if (danmakuView != null && danmakuView.g() && danmakuView.j()) {
            danmakuView.i();
        }
    }

    /**
     * The millisecond value is boxed into a Long before it is passed to the view;
     * PlaybackController passes seek-bar progress, which is in milliseconds.
     */
    public void seekTo(long ms) {
        if (danmakuView != null) {
            danmakuView.a(Long.valueOf(ms));
        }
    }

}
