/*
 * Runs the landscape room screen on top of BaseRoomFragment. It builds the views, the danmaku
 * controller, the bottom bar and a LoadingEndView presenter. A connection-close or init-failure
 * message hides the loading overlay, sets the end message and posts message 32 after 2000 ms.
 * Message 32 then calls the delegate's onConnectStart. hideLoading, handleIntent and onDestroy all
 * clear the handler, so any of them drops a pending exit. handleIntent uses views set in
 * initViews, so initViews must have run first.
 */
package com.galmeto.bang.room.landscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.ui.activity.ActionCallback;
import com.galmeto.bang.framework.ui.activity.BaseFragmentActivity;
import com.galmeto.bang.room.BaseRoomFragment;
import com.galmeto.bang.room.DanmakuController;
import com.galmeto.bang.room.RoomLoadingView;
import com.galmeto.bang.room.vert.ActorInfoView;
import com.galmeto.bang.room.vert.LoadingEndView;
import com.galmeto.bang.room.vert.UserInfoClickListener;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 *
 * 横屏fragment
 *
 */

public class LandscapeRoomFragment extends BaseRoomFragment {
    private static final String TAG = LandscapeRoomFragment.class
            .getSimpleName();
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(LandscapeRoomFragment.class);
    /**
     * Static, so all instances share the sizes measured once by the first initViews.
     */
    private static int screenLongSide, screenShortSide;

    private TextView idText;
    //用户信息
    private ActorInfoView actorInfoView;
    private boolean hasNewIntent;
    //底部bar
    private BottomBar bottomBar = null;
    //当前聊天布局是否可见
    private boolean chatVisible = true;

    private DanmakuController danmakuController;

    /**
     * Returns true when the message is handled here and false for numbers without a case. Case 6
     * returns true even when obj is not a Bundle or forceTag has another value.
     */
    @Override
    protected boolean handleCustomMessage(android.os.Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1: // 连接关闭
                // hideLoading clears the handler, so it must run before the delayed exit below is
                // posted, or that exit would be removed.
                hideLoading();
                if (presenter != null) {
                    int tipRes = R.string.kk_connect_close;

                    // A positive arg1 replaces the default text with that string resource id.
                    if (msg.arg1 > 0) {
                        tipRes = msg.arg1;
                    }
                    ((LoadingEndView) presenter).setEndMessage(tipRes);
                }
                handler.sendMessageDelayed(handler.obtainMessage(32), 2000);
                result = true;
                break;
            case 6: // 初始化房间失败或超时
                // forceTag 100 shows the timeout text and 1 shows the connection-closed text; both
                // then schedule the same delayed exit.
                if ((msg.obj != null) && (msg.obj instanceof Bundle)) {
                    Bundle bundle = (Bundle) msg.obj;
                    int forceTag = bundle.getInt("forceTag");
                    if (forceTag == 100 || forceTag == 1) {
                        hideLoading();
                        if (presenter != null) {
                            int tipRes = R.string.kk_connect_close;
                            if (forceTag == 100) {
                                tipRes = R.string.kk_error_timeout;
                            }
                            ((LoadingEndView) presenter).setEndMessage(tipRes);
                        }
                        handler.sendMessageDelayed(
                                handler.obtainMessage(32), 2000);
                        result = true;
                    } else {
                        result = true;
                    }
                }
                break;
            // Taken with no action, so they count as handled.
            case 16:
            case 65537:
                result = true;
                break;
            case 32: // 延迟退出房间
                // Reached 2000 ms after case 1 or 6, or never if the handler was cleared in
                // between.
                getDelegate().onConnectStart();
                return true;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard popup is wired only when the host is a BaseFragmentActivity and rootView
        // already exists. On completion it dismisses roomView if it is showing.
        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity && rootView != null) {
            ((BaseFragmentActivity) getActivity()).showKeyboardPopup(rootView, new ActionCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete() {
                    if (roomView != null && roomView.isShowing()) {
                        roomView.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.kk_bang_hori;
    }

    protected void hideLoading() {
        // Also cancels any delayed exit already posted on the handler.
        super.hideLoading();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.debug(TAG, " >>> onActivityCreated ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logger.debug(TAG, " >>> onAttach ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.debug(TAG, " >> onNewIntent ");
        super.onNewIntent(intent);
        hasNewIntent = false;
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        logger.debug(TAG, " >>> onResume ");

    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug(TAG, " >>> onPause ");
    }

    @Override
    public void onDestroy() {
        logger.debug(TAG, " >>> onDestroy ");
        super.onDestroy();
        roomView.dismiss();
        handler.removeCallbacksAndMessages(null);
        // actorInfoView is assigned in initViews, which must have run before destruction.
        actorInfoView.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.debug(TAG, " >>> onDestroyView ");
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug(TAG, " >>> onStart ");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug(TAG, " >>> onStop ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.debug(TAG, " >>> onDetach ");
    }

    @Override
    public int getFragmentType() {
        return 10;
    }

    protected void initViews() {
        super.initViews();
        // The exit button calls onConnectStart at once, the same call the delayed message 32
        // makes.
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onConnectStart();
            }
        });

        danmakuController = new DanmakuController(getRoom(), (DanmakuView) findViewById(R.id.sv_danmaku));
        bottomBar = new BottomBar(this, findViewById(R.id.bootom_bar));
        bottomBar.setChatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Measured once as the max and min of the display size, so 1080 x 1920 gives long side
        // 1920 and short side 1080 in either orientation.
        if (screenLongSide <= 0 || screenShortSide <= 0) {
            screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
            screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        }

        bindActorInfoView();

        idText = (TextView) findViewById(R.id.idtextview);
    }

    private void bindActorInfoView() {
        actorInfoView = (ActorInfoView) findViewById(R.id.info_layout);
        actorInfoView.setActionListener(new ActorInfoView.ActionListener() {
            @Override
            public void onActorClicked(ActorInfoBean actor) {

            }

        });
    }

    /**
     * 初始化，创建了view
     */
    @Override
    protected RoomLoadingView createPresenter() {
        View view = findViewById(R.id.loadingview);
        // Returns a LoadingEndView, which the casts in handleCustomMessage depend on.
        return new LoadingEndView(this, view, (ViewStub) findViewById(R.id.room_end_video_stub));
    }

    @Override
    public boolean handleIntent(Intent intent) {
        logger.debug(TAG, "initData");
        // The id is read before super.handleIntent and written to roomId after it, so roomId ends
        // as the value seen before the base call.
        long newRoomId = getRoomId();
        logger.debug(TAG, "roomid= " + roomId + " new-> " + newRoomId);

        boolean handled = super.handleIntent(intent);
        roomId = newRoomId;
        // Clearing the handler drops any pending exit or other message left from the previous
        // room.
        handler.removeCallbacksAndMessages(null);
        roomView.dismiss();
        // The actor view is reset with the room type and id, and shown only if room info has
        // already been initialised.
        if (actorInfoView != null) {
            actorInfoView.resetState(getRoomType(), getRoomId());
            actorInfoView.setShown(roomInfoInited);
        }
        // idText comes from initViews; the label reads, for example, ID:12345.
        idText.setText("ID:" + getRoomId());
        return handled;
    }

    private UserInfoClickListener userInfoClickListener = new UserInfoClickListener() {
        @Override
        public void onUserInfoClick(RoomUserInfoBean info) {

        }
    };


    @Override
    public void onRoomInfoUi() {
        logger.debug(TAG, " >> onRoomInfoInted " + this);
        ActorInfoBean actor = getRoom().getActorInfo();
        // With no actor info yet, neither the base update nor the actor view update runs.
        if (null != actor) {
            super.onRoomInfoUi();

            if (actorInfoView != null) {
                actorInfoView.updateActor(actor);
            }
        }
    }

    @Override
    public void setRoomInfoInited(boolean roomInfoInited) {
        super.setRoomInfoInited(roomInfoInited);
    }


    /**
     * @param state 键盘状态
     * @param show  是否显示
     */
    @Override
    public void onKeyboardChanged(int state, boolean show) {
        super.onKeyboardChanged(state, show);
        // Keyboard state 0 shows the presenter's buffering state and states 1 or 2 hide it; other
        // states change nothing here.
        switch (state) {
            case 0:
                presenter.showBuffering();
                break;
            case 1:
            case 2:
                presenter.hideBuffering();
                break;
            default:
                break;
        }
    }


}
