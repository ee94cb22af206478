/*
 * Drives a room's loading overlay: a text-and-spinner layout, a percentage panel, and an extra
 * view inflated from a ViewStub only when needed. The public request methods post numbered
 * messages to the handler. dispatchMessage applies them to the views later, in the order they were
 * posted. bufferPercent is kept between messages, so the hide message can redraw the last
 * buffering value. init resets the state for a new room id and drops queued messages.
 * dispatchMessage is protected, so a subclass can replace how the numbers are handled.
 */
package com.galmeto.bang.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.basic.ws.util.Log;

public abstract class RoomLoadingView {

    private static final String TAG = RoomLoadingView.class.getSimpleName();

    protected BaseRoomFragment fragment;

    protected Context context;

    protected View rootView;

    protected boolean loadingShown;


    protected ViewStub extraViewStub;

    protected View extraView;

    /**
     * 加载框
     */
    protected View loadingLayout;

    protected TextView loadingText;

    protected ProgressBar loadingBar;

    /**
     * 显示百分比
     */
    protected RelativeLayout percentLayout;

    private int pendingPercent = 0;

    protected TextView percentText;

    /**
     * 缓冲百分比
     */
    protected int bufferPercent;

    protected long roomId;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and every dispatchMessage call runs on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RoomLoadingView.this.dispatchMessage(msg);
        }
    };

    public RoomLoadingView(BaseRoomFragment fragment, View view, ViewStub vstub) {
        this.fragment = fragment;
        context = fragment.getRoom();
        rootView = view;
        extraViewStub = vstub;
        loadingLayout = view.findViewById(R.id.loadinglayout);
        loadingText = (TextView) view.findViewById(R.id.loadingtxt);
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);
        percentLayout = (RelativeLayout) view.findViewById(R.id.layout_loading_percent);
        percentText = (TextView) view.findViewById(R.id.txt_loading_precent);
        if (percentLayout != null) {
            // 拦截点击，不向下层传递
            percentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "just Intercept the click");
                }
            });
        }
        // Runs init with room id 0, so a new object starts in the same state as a reused one.
        // getBackgroundRes is reached from here, so an override must not rely on subclass fields
        // that are assigned after this super constructor returns.
        init(0);
    }


    /**
     * 等价于构造函数
     */
    public void init(long roomId) {
        Log.v(TAG, "init : " + roomId);
        this.roomId = roomId;
        loadingShown = false;
        rootView.setVisibility(View.VISIBLE);

        if (null != percentLayout) {
            percentLayout.setVisibility(View.GONE);
        }
        // Drops every message still queued for the previous room, so a late text or percent update
        // cannot redraw the overlay after the switch.
        handler.removeCallbacksAndMessages(null);

        if (getBackgroundRes() != 0) {
            loadingLayout.setBackgroundResource(getBackgroundRes());
        }
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
    }


    protected abstract void bindViews(View rootView);


    protected abstract int getBackgroundRes();

    /**
     * 处理加载状态消息
     */
    protected void dispatchMessage(Message msg) {
        // msg.what picks the change: 17 sets the text, 19 shows the extra view, 20 sets the
        // percent, 16 hides the loading layout and 33 shows a toast. Numbers without a case reach
        // default and change nothing here.
        switch (msg.what) {
            case 17: {
                Log.i(TAG, "handle MSG_SET_LOADING_TXT");
                // While the delegate reports isActive, the text request is ignored and the overlay
                // is left as it is.
                if (fragment.getDelegate().isActive()) {
                    Log.v(TAG, "MSG_SET_LOADING_TXT but videoPlayer isPlaying");
                    break;
                }
                rootView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);

                String msgStr;
                if (msg.obj != null && msg.obj instanceof String) {
                    msgStr = (String) msg.obj;
                } else {
                    msgStr = context.getString(R.string.kk_game_room_loading_str);
                }
                Log.i(TAG, "handle MSG_SET_LOADING_TXT : " + msgStr);
                loadingText.setText(msgStr);
            }
            break;
            case 19: {
                // ViewStub.inflate works only once, because the stub replaces itself in its
                // parent, so the inflated view is kept and reused by later 19 messages.
                if (null == extraView)
                    extraView = extraViewStub.inflate();

                extraView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.GONE);
            }
            break;
            case 20: {
                Log.i(TAG, "handle MSG_SET_BUFFING_PERCENT");
                rootView.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);
                if (loadingLayout.isShown()) {
                    loadingLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.kk_fade_out);
                    animation.setDuration(650);
                    loadingLayout.startAnimation(animation);
                }
                Log.i(TAG, "handle MSG_SET_LOADING_PERCENT : " + bufferPercent + " -> " + msg.arg1);
                bufferPercent = msg.arg1;
                // arg1 outside 1..100 is shown as 0%. arg1 45 shows 45%, while 0, -5 or 150 show
                // 0%. Only exactly 100 then hides the whole overlay.
                int percent = bufferPercent > 0 && bufferPercent <= 100 ? bufferPercent : 0;
                percentText.setText(percent + "%");

                if (percent >= 100) {
                    rootView.setVisibility(View.GONE);
                }
            }
            break;
            case 16: {
                Log.i(TAG, "handle MSG_HIDE_LOADING");
                percentLayout.setVisibility(View.VISIBLE);
                int percent = 0;
                if (bufferPercent > 0 && bufferPercent <= 100) {
                    percent = bufferPercent;
                }
                percentText.setText(percent + "%");

                // Hiding rootView here makes isShown false below, so once buffering has reached
                // 100 the fade is skipped. The raw value is tested, so a stored 150 also hides the
                // root even though the text reads 0%.
                if (bufferPercent >= 100) {
                    rootView.setVisibility(View.GONE);
                }
                if (loadingLayout.isShown()) {
                    loadingLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.kk_fade_out);
                    animation.setDuration(650);
                    loadingLayout.startAnimation(animation);
                }
                // Set GONE again outside the isShown test, so the layout ends hidden even when it
                // was not on screen.
                loadingLayout.setVisibility(View.GONE);
                if (null != extraView)
                    extraView.setVisibility(View.GONE);
            }
            break;
            case 33:
                // arg1 holds a string resource id for the toast; 0 or less shows nothing.
                if (msg.arg1 > 0)
                    CommonUtil.showToastRes(context, msg.arg1);
                break;
            default:
                break;
        }
    }


    public void showBuffering() {
        // Only posts message 21. The base switch has no case for 21, nor for 22 and 23 sent by
        // hideBuffering and setBufferingMsg, so they reach default here.
        handler.sendEmptyMessage(21);
    }

    public void setBufferingMsg(String msgStr) {
        Message msg = new Message();
        msg.what = 23;
        msg.obj = msgStr;
        handler.sendMessage(msg);
    }

    public void hideBuffering() {
        handler.sendEmptyMessage(22);
    }

    /**
     * 设置加载提示文字
     */
    public void setLoadingMsg(String msg) {
        Log.v(TAG, "setLoadingMsg : " + msg);
        Message handlerMsg = handler
                .obtainMessage(17);
        handlerMsg.obj = msg;
        handler.sendMessage(handlerMsg);
    }

    /**
     * 隐藏加载进度图
     */
    public void hideLoading() {
        Log.v(TAG, "hideLoading");
        // The hide runs when the queue reaches it, after any text or percent messages posted
        // earlier.
        Message msg = handler.obtainMessage(16);
        handler.sendMessage(msg);
    }
}
