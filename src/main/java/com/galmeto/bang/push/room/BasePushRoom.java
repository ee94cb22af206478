/*
 * Runs a live-push screen: it puts a camera preview surface in the layout, binds the shared
 * PushStreamManager to it, and keeps a set of room fragments in RoomManager, of which only the one
 * for the current screen type is shown. onCreate reads the arguments, creates the socket manager,
 * adds the rooms, sets up the push and then requests a push URL. When the URL arrives, the push
 * callback connects the room socket, or waits until every room has started. Push events reach
 * pushCallback and are passed through roomListener to the current room. Socket messages update
 * liveType and can trigger reconnects. URL requests, socket reconnects and push restarts are each
 * tried three times before a retry dialog is shown.
 */
package com.galmeto.bang.push.room;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.RoomSocketErrorMsg;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.ui.activity.BaseFragmentActivity;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.JsonUtils;
import com.galmeto.bang.push.R;
import com.galmeto.bang.push.audio.AudioFocusManager;
import com.galmeto.bang.push.capture.FocusZoomHandler;
import com.galmeto.bang.push.capture.PushCallback;
import com.galmeto.bang.push.capture.PushStreamManager;
import com.galmeto.bang.push.message.MessageBuilder;
import com.galmeto.bang.push.room.listener.BasePushRoomListener;
import com.galmeto.bang.push.room.listener.PushRoomListener;
import com.galmeto.basic.ws.socket.SocketManager;
import com.galmeto.basic.ws.socket.SocketMsgInOut;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BasePushRoom extends BaseFragmentActivity {
    /**
     * Logger under a fixed name; most traces in this class are written to it at error level.
     */
    private static final org.slf4j.Logger basePushRoomLogger = org.slf4j.LoggerFactory.getLogger("BasePushRoom");
    /**
     * The transaction being built. beginTransaction replaces it and commitTransaction commits it,
     * so each begin must be committed before the next begin, or its operations are lost.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Room socket, created once in initSocket; it is released and destroyed in onDestroy and in
     * exitRoom's delayed task.
     */
    protected SocketManager socketManager;
    /**
     * Current screen type, which is also the RoomManager key of the room being shown. It starts at
     * 1, becomes 3 when an initial room exists, becomes 2 for landscape and becomes 4 in
     * finishLive.
     */
    private int screenType = 1;

    /**
     * Preview surface, created once by createSurface and passed to PushStreamManager.setup; set to
     * null in onDestroy.
     */
    private GLSurfaceView surfaceView;
    /**
     * Tap-to-focus indicator. The icon and its animation are built once by setupFocusIndicator.
     */
    private ImageView focusIcon;
    private ScaleAnimation focusAnimation;
    private FocusZoomHandler gestureHelper;
    private PushCallback pushCallback;
    private long roomId;
    private int roomSource;
    private ActorInfoBean actorInfo;
    /**
     * Set in onCreate and again in onNewIntent.
     */
    private long startTimeMillis;
    /**
     * Set when a push URL arrives and reset to 0 on a push error.
     */
    private long pushStartTime;
    /**
     * Set true by enterFullScreen, and set to whether the system UI fullscreen bit is on whenever
     * system UI visibility changes.
     */
    boolean fullScreen = true;
    /**
     * Result of the last areAllRoomsReady call; it keeps its old value when no room is registered.
     */
    boolean allRoomsReady;

    /**
     * When false, the next system UI change in landscape skips onLandscapeChanged once and then
     * sets this back to true.
     */
    boolean forwardLandscapeChange = true;
    /**
     * Passes activity and push events on to the room fragments; it is created in onCreate before
     * anything else uses it.
     */
    PushRoomListener roomListener;
    private View contentView;

    /**
     * True once the socket reports its input stream created, and false again each time
     * connectPushSocket connects. Mic-state messages are sent only while it is true.
     */
    private boolean socketConnected = false;
    private boolean focusActive = false;
    /**
     * True from onPushUrlReady until the next onPushError; connectPushSocket connects right away
     * only while it is true.
     */
    private boolean pushUrlReady = false;
    /**
     * Socket address delivered with the push URL; connectPushSocket does nothing while it is null.
     */
    private String wsAddress;
    private int screenRetryLimit = 4;
    /**
     * True between onPause and onResume; focus taps are ignored while it is set.
     */
    private boolean paused = false;
    /**
     * Retry dialog last shown by one of the show...Dialog methods; each of them dismisses the one
     * showing before making a new one.
     */
    private Dialog pushDialog;
    private boolean shaking = false;
    private BroadcastReceiver netStateReceiver;
    /**
     * Last network type seen; it is reset in onStart and onNewIntent and updated by the
     * connectivity receiver.
     */
    private int lastNetState = 0;
    /**
     * Attempt counters for socket reconnects, push URL requests and push restarts; each allows
     * three attempts before its dialog and is reset to 0 when the dialog appears.
     */
    private int reConnectCount = 0;
    private int pushRetryCount = 0;
    private int restartRetryCount = 0;
    /**
     * Each flag lets only one delayed reconnect or restart be pending at a time.
     */
    private boolean reConnectScheduled = false;
    private boolean restartScheduled = false;
    /**
     * Live type from the room socket, -1 until the first enter-room or update message. The
     * start-live message is sent only while it is 0 or less.
     */
    private int liveType = -1;
    /**
     * Socket connect deferred by onPushUrlReady until every room has started; runPendingAction
     * runs it once.
     */
    PendingAction pendingPushAction;
    /**
     * Connect stored by connectPushSocket when it has to fetch the push URL again.
     */
    PendingAction reconnectAction;
    /**
     * Action run once when the socket delivers message tag 10020101; restartPushDelayed stores
     * startPush here.
     */
    PendingAction afterSocketAction;
    /**
     * Main-thread handler for the delayed and posted tasks in this class; it is created while the
     * activity is constructed.
     */
    private final WeakHandler mainHandler = new WeakHandler(BasePushRoom.this);
    private RoomSocketHandler socketListener = new RoomSocketHandler();
    /**
     * Set by initRooms and cleared when onPushUrlReady defers a connect.
     */
    private boolean awaitingStart = false;

    /**
     * Room fragments are registered in RoomManager under their getRoomKey value, and
     * switchScreenType shows the one whose key equals the screen type.
     */
    public abstract BasePushRoomFragment getLandscapeRoom();

    public abstract BasePushRoomFragment getPortraitRoom();

    /**
     * May return null; the activity then starts on the requested screen type instead of 3.
     */
    public abstract BasePushRoomFragment getInitialRoom();

    public abstract BasePushRoomFragment getFinishedRoom();

    /**
     * Id of a RelativeLayout; createSurface and setupFocusIndicator cast it and add their views to
     * it.
     */
    public abstract int getSurfaceViewId();

    protected abstract int getContentViewId();

    /**
     * Id of the container that every room fragment is added to.
     */
    public abstract int getContainerId();

    /**
     * When false, requestPushUrl does nothing, so the push callback never gets a URL to connect
     * the socket with.
     */
    public abstract boolean isPushEnabled();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state goes into a copy of the launch extras, or a new bundle without extras, not
        // into outState: onCreate rebuilds every page (initRooms), so pages restored from it would
        // be shown beside the new ones.
        outState = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Arguments from a restored state are read before super.onCreate. The intent extras read
        // later replace them, and screenType falls back to 1 when a bundle lacks it.
        if (savedInstanceState != null) {
            loadArguments(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // Registered before any room exists; the listener reads rooms only while the screen type
        // is 2.
        setupUiVisibilityListener();

        // Forwards go to the room for the current screen type. switchScreenType sets screenType
        // and the RoomManager current id to the same value, so the null check on
        // getRoom(screenType) also guards the getCurrentRoom calls below.
        roomListener = new BasePushRoomListener() {
            @Override
            public void onPauseUi() {
                // A new connect is starting, so mic-state messages are held back until
                // onSocketInCreated sets this again.
                socketConnected = false;
                super.onPauseUi();
            }

            @Override
            public boolean isUiFullScreen() {
                // With no room for the current type this returns false, and onBackPressed lets the
                // back press through.
                return RoomManager.getInstance().getRoom(screenType) != null
                        ? RoomManager.getInstance().getRoom(screenType).isUiFullScreen() : false;
            }

            @Override
            public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams params) {
                return null;
            }

            @Override
            public void onKeyboardChanged(int h, boolean visible) {

            }

            @Override
            public void onPushSuccess() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getRoom(screenType).onPushSuccess();
                }
            }

            @Override
            public void onPushFailed() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getRoom(screenType).onPushFailed();
                }
            }

            @Override
            public void onRoomEntered() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getRoom(screenType).onRoomEntered();
                }
            }

            @Override
            public void onSocketReconnecting() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getRoom(screenType).onSocketReconnecting();
                }
            }

            @Override
            public void onLiveStart() {
                // Unlike the other forwards, this reaches every registered room, not only the
                // current one; exitRoom also calls it.
                RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
                    @Override
                    public void onRoom(int key, BasePushRoomFragment room) {
                        room.onLiveStart();
                    }
                });
            }

            @Override
            public void setMicEnabled(boolean enabled) {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().setMicEnabled(enabled);
                }
            }

            @Override
            public void onPushReconnected() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onPushReconnected();
                }
            }

            @Override
            public void onPushReconnectFailed() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onPushReconnectFailed();
                }
            }

            @Override
            public void onLiveStop() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onLiveStop();
                }
            }

            @Override
            public void onPkStart() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onPkStart();
                }
            }

            @Override
            public void onPkStop() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onPkStop();
                }
            }

            @Override
            public void onFrontCameraSelected() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onFrontCameraSelected();
                }
            }

            @Override
            public void onBackCameraSelected() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onBackCameraSelected();
                }
            }

            @Override
            public void onMicOn() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onMicOn();
                }
            }

            @Override
            public void onMicOff() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onMicOff();
                }
            }

            @Override
            public void onUserCountChanged(int count) {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onUserCountChanged(count);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onErrorCode(errorCode);
                }
            }

            @Override
            public void startCountDown() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().startCountDown();
                }
            }

            @Override
            public void onClose() {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().onClose();
                }
            }

            @Override
            public void setRoomId(long roomId) {
                if (RoomManager.getInstance().getRoom(screenType) != null) {
                    RoomManager.getInstance().getCurrentRoom().setRoomId(roomId);
                }
            }
        };

        // Order matters here. The socket manager must exist before a push URL callback can call
        // connectPushSocket, and initPush creates pushCallback before onFragmentInit requests the
        // URL.
        loadArguments(getIntent().getExtras());
        startTimeMillis = System.currentTimeMillis();
        initSocket();
        contentView = findViewById(getContentViewId());
        initRooms();
        initPush();
        onFragmentInit();
    }

    protected void loadArguments(Bundle args) {
        if (args != null) {
            // Missing keys keep the current roomId and roomSource, but screenType falls back to 1.
            roomId = args.getLong("roomId", roomId);
            screenType = args.getInt("screenType", 1);
            roomSource = args.getInt("roomSource", roomSource);
        }
        // Whatever the bundle held, roomId ends as the logged-in user's id.
        roomId=SettingManager.getInstance().getLoginResult().getUserId();

    }

    private void initPush() {
        // The surface must exist before PushStreamManager.setup receives it, and
        // setupFocusIndicator needs it to place the icon and attach gestures.
        createSurface();
        createPushCallback();
        // The shared PushStreamManager is bound to this activity's surface and callback, and is
        // released in onDestroy.
        PushStreamManager.getInstance().setup(roomId, surfaceView, screenType, pushCallback);
        setupFocusIndicator();
    }

    private void createPushCallback() {
        // Built once; later calls keep the same callback instance.
        if (pushCallback == null) {
            pushCallback = new PushCallback() {
                @Override
                public void onPreviewStarted() {
                    roomListener.onResumeUi();
                }

                @Override
                public void onPushUrlReady(String wsAddress, ActorInfoBean info) {
                    pushUrlReady = true;
                    pushStartTime = System.currentTimeMillis();
                    BasePushRoom.this.wsAddress = wsAddress;
                    // The connect waits only when initRooms is still awaiting start and some room
                    // has not started. For example, with three rooms where one is not yet started,
                    // the connect is stored and runs from runPendingAction. If all have started,
                    // it connects now and awaitingStart stays true.
                    if (awaitingStart && !areAllRoomsReady()) {
                        pendingPushAction = new PendingAction() {
                            @Override
                            public void execute() {
                                connectPushSocket();
                            }
                        };
                        awaitingStart = false;
                    } else {
                        connectPushSocket();
                    }
                    // Actor info and the room-info UI update happen whichever connect path was
                    // taken.
                    setActorInfo(info);
                    roomListener.onRoomInfoUi();
                }

                @Override
                public void onPushError(int errorCode) {
                    pushUrlReady = false;
                    pushStartTime = 0;
                    // Every error except these three codes fetches the URL again. After three such
                    // re-requests, the next error shows the URL retry dialog instead.
                    if (errorCode != 30030001 && errorCode != 30030002 && errorCode != 30001005) {
                        reGetPushUrl();
                    }
                }

                @Override
                public void onStartPush() {
                    basePushRoomLogger.error("onStartPush ---> send startlive liveType = " + liveType);
                    // No start-live message is sent without a socket or once the socket has
                    // reported a live type above 0.
                    if (socketManager != null && liveType <= 0) {
                        socketManager.sendMessage(MessageBuilder.createStartLiveMsg(PushStreamManager.getInstance()
                                .getPushCode()));
                    }
                }

                @Override
                public void onStopPush() {
                    basePushRoomLogger.error("onStopPush ---> send stoplive message");
                    socketManager.sendMessage(MessageBuilder.createStopLiveMsg());
                }

                @Override
                public void onCameraError(int errorCode) {
                    // Posted to the main handler so the toast and exitRoom run on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToastRes(BasePushRoom.this.getApplicationContext(), R.string.kk_push_open_camera_failed);
                            exitRoom();
                        }
                    });
                }

                @Override
                public void onPushTimeOut() {
                    basePushRoomLogger.error("--- onPushTimeOut --->");
                    // A push timeout, connect failure or push failure all stop the push with
                    // isFinish = false and tell the room in the same way.
                    stopPush(false);
                    roomListener.onPushFailed();
                }

                @Override
                public void onPushConnectFailed() {
                    basePushRoomLogger.error("--- onPushConnectFailed --->");
                    stopPush(false);
                    roomListener.onPushFailed();
                }

                @Override
                public void onPushFailed() {
                    basePushRoomLogger.error("--- onPushFailed --->");
                    stopPush(false);
                    roomListener.onPushFailed();
                }

                @Override
                public void onPushSuccess() {
                    basePushRoomLogger.error("--- onPushSuccess --->");
                    roomListener.onPushSuccess();
                }

                @Override
                public void onMicStateChanged(boolean isOn) {
                    // The room UI is updated first; the server is told only over a connected
                    // socket.
                    roomListener.setMicEnabled(isOn);
                    if (socketManager != null && socketConnected) {
                        socketManager.sendMessage(MessageBuilder.createEmptyMsg(isOn));
                    }
                }

                @Override
                public void onPushReconnected() {
                    roomListener.onPushReconnected();
                }

                @Override
                public void onPushReconnectFailed() {
                    roomListener.onPushReconnectFailed();
                }

                @Override
                public void onLiveStop() {
                    roomListener.onLiveStop();
                }

                @Override
                public void onPkStart() {
                    roomListener.onPkStart();
                }

                @Override
                public void onPkStop() {
                    roomListener.onPkStop();
                }

                @Override
                public void onFrontCameraSelected() {
                    roomListener.onFrontCameraSelected();
                }

                @Override
                public void onBackCameraSelected() {
                    roomListener.onBackCameraSelected();
                }

                @Override
                public void onMicOn() {
                    roomListener.onMicOn();
                }

                @Override
                public void onMirrorOn() {
                    // The mirror events go straight to the current room, without the null check
                    // the roomListener forwards use.
                    RoomManager.getInstance().getCurrentRoom().onMirrorOn();
                }

                @Override
                public void onMirrorOff() {
                    RoomManager.getInstance().getCurrentRoom().onMirrorOff();
                }

                @Override
                public void onMicOff() {
                    roomListener.onMicOff();
                }

                @Override
                public void onUserCountChanged(int count) {
                    roomListener.onUserCountChanged(count);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    roomListener.onErrorCode(errorCode);
                }

                @Override
                public void setRoomId(long roomId) {
                    roomListener.setRoomId(roomId);
                }
            };
        }
    }

    private void createSurface() {
        // Runs once; later calls keep the existing surface. Index 0 puts it behind the other
        // children of the container.
        if (surfaceView == null) {
            surfaceView = new GLSurfaceView(this);
            RelativeLayout.LayoutParams params = buildSurfaceParams();
            basePushRoomLogger.error("createAndResetSurfaceLayout --> surface  width = " + params.width + " height = " + params.height);
            surfaceView.setLayoutParams(params);
            RelativeLayout surfaceContainer = (RelativeLayout) findViewById(getSurfaceViewId());
            surfaceContainer.addView(surfaceView, 0);
        }
    }

    private void refreshSurfaceLayout() {
        if (surfaceView != null) {
            RelativeLayout.LayoutParams params = buildSurfaceParams();
            basePushRoomLogger.error("refreshSurFaceLayout --> surface  width = " + params.width + " height = " + params.height);
            surfaceView.setLayoutParams(params);
            surfaceView.requestLayout();
        }
    }

    /**
     * Returns null when no surface exists. Landscape (type 2) is 16:9 across the short side: short
     * 1080 gives 1920x1080, and with a long side of 1800 the margins are (1800-1920)/2 = -60 on
     * each side. Other types are 16:9 down the short side: short 1080 gives 1080x1920. With long
     * 1920 and a status bar of 60, the space is 1860 < 1920, so the surface is centred with
     * margins of -30 at top and bottom.
     */
    private RelativeLayout.LayoutParams buildSurfaceParams() {
        RelativeLayout.LayoutParams params = null;
        if (surfaceView == null) {
            return params;
        }
        if (screenType == 2) {
            int height = AppEnvironment.shortSide;
            int width = height * 16 / 9;
            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Negative side margins let the centred surface be wider than the screen, cropping it
            // evenly on both sides.
            if (width > AppEnvironment.longSide) {
                params.leftMargin = (AppEnvironment.longSide - width) / 2;
                params.rightMargin = (AppEnvironment.longSide - width) / 2;
            }
        } else {
            int height = AppEnvironment.shortSide * 16 / 9;
            params = new RelativeLayout.LayoutParams(AppEnvironment.shortSide, height);
            if (height > AppEnvironment.longSide - CommonUtil.getStatusBarHeight(this)) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.bottomMargin = (AppEnvironment.longSide - CommonUtil.getStatusBarHeight(this) - height) / 2;
                params.topMargin = (AppEnvironment.longSide - CommonUtil.getStatusBarHeight(this) - height) / 2;
            }
        }
        return params;
    }

    private void setupFocusIndicator() {
        if (surfaceView != null) {
            if (focusIcon == null) {
                focusIcon = new ImageView(BasePushRoom.this);
                // A 100dp square centred on the screen; onFocus moves it to each tap.
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(CommonUtil.dp2px(BasePushRoom.this, 100),
                        CommonUtil.dp2px(BasePushRoom.this, 100));
                iconParams.setMargins((AppEnvironment.shortSide - CommonUtil.dp2px(BasePushRoom.this, 100)) / 2,
                        (AppEnvironment.longSide - CommonUtil.dp2px(BasePushRoom.this, 100)) / 2, 0, 0);
                focusIcon.setLayoutParams(iconParams);
                focusIcon.setImageResource(R.drawable.kk_push_live_focus_icon);
                RelativeLayout rootView = (RelativeLayout) findViewById(getSurfaceViewId());
                int index = rootView.indexOfChild(surfaceView);
                // Placed just above the surface, so it is drawn over the preview but under the
                // container's later children.
                rootView.addView(focusIcon, index + 1);
                focusIcon.setVisibility(View.GONE);
            }
            if (focusAnimation == null) {
                // Shrinks to 60% around a pivot at 60% of its size over 450 ms. setFillAfter keeps
                // the shrunk state, and 350 ms after it ends the icon is hidden.
                focusAnimation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
                        Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.6f);
                focusAnimation.setDuration(450);
                focusAnimation.setFillAfter(true);
                focusAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideFocusIndicator();
                            }
                        }, 350);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // Taps and pinches on the surface reach this helper; only focus taps do anything here,
            // and zoom is ignored.
            gestureHelper = new FocusZoomHandler(surfaceView);
            gestureHelper.setListener(new FocusZoomHandler.FocusZoomListener() {

                @Override
                public void onZoom(float scale) {

                }

                @Override
                public void onFocus(MotionEvent event) {
                    if (focusIcon != null
                            && focusAnimation != null
                            && !paused) {
                        // Half the icon width is used for both axes, since the icon is square. Raw
                        // coordinates count from the screen top, so the status bar height is taken
                        // off. For example, a tap at raw (500, 800) with a 300 px icon and a 60 px
                        // status bar gives margins (350, 590), which centres the icon on the tap.
                        int w = focusIcon.getWidth() / 2;
                        RelativeLayout.LayoutParams fIconParams = (RelativeLayout.LayoutParams) focusIcon.getLayoutParams();
                        fIconParams.setMargins((int) (event.getRawX() - w), (int) (event.getRawY() - w -
                                AppEnvironment.statusBarHeight), 0, 0);
                        focusIcon.setLayoutParams(fIconParams);
                        focusIcon.setVisibility(View.VISIBLE);
                        focusActive = true;
                        if (focusAnimation != null) {
                            // Cancelling first restarts the shrink on a repeated tap instead of
                            // letting the old run finish.
                            focusAnimation.cancel();
                            focusIcon.startAnimation(focusAnimation);
                        }
                        // The tap is passed on so the camera can focus at that point.
                        PushStreamManager.getInstance().onTouchEvent(event);
                    }
                }
            });
        }
    }

    private void hideFocusIndicator() {
        if (focusIcon != null) {
            // Auto focus is resumed only when the indicator was showing, but focusActive is
            // cleared in every case.
            if (focusIcon.getVisibility() == View.VISIBLE) {
                focusIcon.clearAnimation();
                focusIcon.setVisibility(View.GONE);
                PushStreamManager.getInstance().resumeAutoFocus();
            }
        }
        focusActive = false;
    }

    /**
     * Sets awaitingStart so a push URL that arrives before the rooms have started defers the
     * socket connect. When an initial room exists, the activity starts on screen type 3 instead of
     * the requested one. When there is no landscape room, any room still registered for type 2 is
     * removed.
     */
    private void initRooms() {
        awaitingStart = true;

        BasePushRoomFragment initialRoom = getInitialRoom();
        if (initialRoom != null) {
            addRoomFragment(initialRoom);
        }

        BasePushRoomFragment roomFragment = getPortraitRoom();
        addRoomFragment(roomFragment);

        roomFragment = getLandscapeRoom();
        if (roomFragment == null) {
            // removeRoomFragment ignores null, so nothing happens when no room is registered under
            // key 2.
            removeRoomFragment(RoomManager.getInstance().getRoom(2));
        } else {
            addRoomFragment(roomFragment);
        }

        // getPortraitRoom and getFinishedRoom must return non-null fragments, since addRoomFragment
        // dereferences them.
        addRoomFragment(getFinishedRoom());

        switchScreenType(initialRoom == null ? screenType : 3);
    }

    /**
     * A key already registered is skipped, so a second initRooms from onNewIntent adds only the
     * missing rooms. Each add is committed in its own transaction.
     */
    private void addRoomFragment(final BasePushRoomFragment roomFragment) {
        if (!RoomManager.getInstance().containsRoom(roomFragment.getRoomKey())) {
            beginTransaction();
            fragmentTransaction.add(getContainerId(), roomFragment);
            commitTransaction();
            RoomManager.getInstance().addRoom(roomFragment);
        }
    }

    /**
     * screenType is set before the visit so the visitor compares each room with the new value.
     * Only the matching room is shown and marked as pushing, and all changes go into one
     * transaction.
     */
    public void switchScreenType(final int type) {
        beginTransaction();
        screenType = type;
        RoomManager.getInstance().setCurrentRoomId(type);
        PushStreamManager.getInstance().setMode(type);

        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int key, BasePushRoomFragment room) {
                if (screenType == room.getRoomKey()) {
                    fragmentTransaction.show(room);
                } else {
                    fragmentTransaction.hide(room);
                }
                room.setPushing(key == screenType);
            }
        });
        commitTransaction();
    }

    private void removeRoomFragment(final BasePushRoomFragment roomFragment) {
        if (roomFragment != null) {
            beginTransaction();
            // Removes the fragment RoomManager holds under that key, which may be a different
            // instance from the argument.
            fragmentTransaction.remove(RoomManager.getInstance().getRoom(roomFragment.getRoomKey()));
            commitTransaction();
            RoomManager.getInstance().removeRoom(roomFragment.getRoomKey());
        }
    }

    private FragmentTransaction beginTransaction() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The same enter and exit animations apply to every add, show, hide and remove done
        // through this class.
        fragmentTransaction.setCustomAnimations(R.anim.bang_push_open_enter, R.anim.bang_push_open_exit);
        return fragmentTransaction;
    }

    private void commitTransaction() {
        basePushRoomLogger.error("transaction commit soon!");
        // commitAllowingStateLoss does not throw when a room switch or delayed finishLive commits
        // after the state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Network baseline and reconnect counter start fresh each time the activity becomes
        // visible, and any retry dialog is dismissed.
        lastNetState = CommonUtil.getNetworkType(this);
        reConnectCount = 0;
        shaking = false;
        if (pushDialog != null) {
            if (pushDialog.isShowing()) {
                pushDialog.dismiss();
            }
        }
        // Created once and registered on every onStart; onStop unregisters it, so registrations
        // stay paired.
        if (null == netStateReceiver) {
            netStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        int netState = CommonUtil.getNetworkType(BasePushRoom.this);
                        basePushRoomLogger.error("on netWork change state before : " + String.valueOf(lastNetState) + " ,after : " + netState +
                                " socketState = " + socketConnected + " ,isShake :" + shaking);
                        int curLevel = netState - lastNetState;
                        if (curLevel < 0) {
                            // a drop of the network type is not handled here
                        }
                        // Only the values 0, 1 and 2 update lastNetState, and 2 also shows a toast
                        // each time it is reported.
                        if (netState == 2) {
                            lastNetState = netState;
                            CommonUtil.showToastRes(getApplicationContext(), R.string.kk_live_room_net_state_mobile);
                        } else if (netState == 1) {
                            lastNetState = netState;
                        } else if (netState == 0) {
                            lastNetState = netState;
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, filter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(netStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview and socket come back on resume; onPause stops the preview and sets paused, which
        // blocks focus taps.
        paused = false;
        AudioFocusManager.getInstance().requestFocus();
        PushStreamManager.getInstance().startPreview();
        if (socketManager != null) {
            socketManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        hideFocusIndicator();
        PushStreamManager.getInstance().stopPreview();
        // Rooms are cleared from RoomManager only when the activity is really finishing, not when
        // it is just paused.
        if (isFinishing()) {
            RoomManager.getInstance().clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        lastNetState = CommonUtil.getNetworkType(this);
        reConnectCount = 0;
        shaking = false;
        // The new extras replace the arguments, and initRooms adds only rooms whose keys are not
        // registered yet, then switches screen type again.
        loadArguments(intent.getExtras());
        startTimeMillis = System.currentTimeMillis();
        initRooms();
        roomListener.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        roomListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        basePushRoomLogger.error("onDestroy");
        // RoomManager and PushStreamManager are shared instances, so they are released here and
        // the surface and callback they were given are dropped.
        if (gestureHelper != null) {
            gestureHelper.release();
            gestureHelper = null;
        }
        if (pushCallback != null) {
            pushCallback = null;
        }
        focusIcon = null;
        focusAnimation = null;

        RoomManager.getInstance().release();
        PushStreamManager.getInstance().release();
        surfaceView = null;

        if (null != socketManager) {
            // release is called before destroy, the same order exitRoom uses.
            socketManager.release();
            socketManager.destroy();
            socketManager = null;
        }
        super.onDestroy();
        netStateReceiver = null;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the current room reports a full-screen UI.
        if (roomListener == null
                || !roomListener.isUiFullScreen()) {
            super.onBackPressed();
        }
    }

    /**
     * selectRoom and reselectRoom both go through switchRoomType.
     */
    public void selectRoom(final int type) {
        switchRoomType(type);
    }

    public void reselectRoom(final int type) {
        switchRoomType(type);
    }

    public void startPush() {
        PushStreamManager.getInstance().startPush();
    }

    public void stopPush(final boolean isFinish) {
        PushStreamManager.getInstance().stopPush(isFinish);
    }

    /**
     * With a URL ready, it connects and then calls onPauseUi, which clears socketConnected until
     * the socket input is created. With an address but no ready URL, the URL retry count starts
     * again from 0, the connect is stored in reconnectAction and a new URL is requested. With no
     * address, nothing happens.
     */
    public void connectPushSocket() {
        if (wsAddress != null) {
            if (pushUrlReady) {
                socketManager.connect(roomId, roomSource, wsAddress, socketListener);
                roomListener.onPauseUi();
                return;
            }
            pushRetryCount = 0;
            reconnectAction = new PendingAction() {
                @Override
                public void execute() {
                    socketManager.connect(roomId, roomSource, wsAddress, socketListener);
                    roomListener.onPauseUi();
                }
            };
            reGetPushUrl();
        }
    }

    public void switchCamera() {
        PushStreamManager.getInstance().switchCamera();
    }

    public void toggleMic() {
        PushStreamManager.getInstance().toggleMute();
    }

    public void toggleMirror() {
        PushStreamManager.getInstance().toggleMirror();
    }

    private void switchRoomType(final int type) {
        // Checked against the screen type being left, so leaving the initial room (type 3) does
        // not adjust the preview size.
        if (screenType != 3) {
            PushStreamManager.getInstance().adjustPreviewSize();
        }
        refreshSurfaceLayout();
        switchScreenType(type);
    }

    /**
     * Orientation 2 switches to landscape and selects room 2. Orientation 1 or 3 switches to
     * portrait and selects room 1. The window orientation changes only when the value differs from
     * the current screen type. Any value posts startCountDown to the listener after 1 s.
     */
    public void startPush(int orientation) {
        if (orientation == 2) {
            if (orientation != screenType) {
                switchToLandscape();
            }
            selectRoom(2);
        } else if (orientation == 1
                || orientation == 3) {
            if (orientation != screenType) {
                switchToPortrait();
            }
            reselectRoom(1);
        }

        // Runs for any orientation value, including values that select no room.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (roomListener != null) {
                    roomListener.startCountDown();
                }
            }
        }, 1000);
    }

    public void finishLive() {
        // After 500 ms, switches to screen type 4 and then tells the room to close.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchScreenType(4);
                if (roomListener != null) {
                    roomListener.onClose();
                }
            }
        }, 500);
    }

    private void onFragmentInit() {
        basePushRoomLogger.error("BasePushRoom onFragmentInited()");
        // Requested last in onCreate, once the socket manager, rooms and push callback all exist.
        requestPushUrl();
    }

    public void requestPushUrl() {
        if (isPushEnabled()) {
            PushStreamManager.getInstance().requestPushUrl();
        }
    }

    public void sendMessage(String msg) {
        // Null, empty, or no socket: the message is dropped.
        if (msg != null && socketManager != null) {
            if (!TextUtils.isEmpty(msg)) {
                socketManager.sendMessage(msg);
            }
        }
    }

    public void switchToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Before API 16 the window fullscreen flag is used; newer versions go immersive through
        // enterFullScreen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            enterFullScreen();
        }
    }

    public void switchToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        exitFullScreen();
    }

    public void enterFullScreen() {
        // Below API 16 nothing changes, and fullScreen keeps its value.
        if (CommonUtil.getSdkVersion() >= 16) {
            fullScreen = true;
            CommonUtil.setImmersive(this);
        }
    }

    public void exitFullScreen() {
        if (CommonUtil.getSdkVersion() >= 16) {
            CommonUtil.setStableLayout(this);
            // The translucent bar flags exist from API 19, so they are cleared only there.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public int getRoomSource() {
        return roomSource;
    }

    private void initSocket() {
        // Created once; the state listener marks the socket connected when its input stream is
        // created.
        if (socketManager == null) {
            socketManager = new SocketManager(this);
            socketManager.setSocketStateListener(new SocketMsgInOut.SocketState() {
                @Override
                public void onSocketInCreated() {
                    socketConnected = true;
                }
            });
        }
    }

    private void setupUiVisibilityListener() {
        final View decor = getWindow().getDecorView();
        decor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                // fullScreen mirrors the SYSTEM_UI_FLAG_FULLSCREEN bit. Only screen type 2
                // forwards the change, and it expects a room registered for type 2. When
                // forwardLandscapeChange is false, one onLandscapeChanged call is skipped and the
                // flag is re-armed.
                boolean normalScreen = (vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                fullScreen = !normalScreen;
                if (screenType == 2) {
                    RoomManager.getInstance().getRoom(screenType).onSystemUiChanged(normalScreen);
                    if (forwardLandscapeChange) {
                        RoomManager.getInstance().getRoom(screenType).onLandscapeChanged(normalScreen);
                    } else {
                        forwardLandscapeChange = true;
                    }
                }
            }
        });
    }

    public void runPendingAction() {
        // Runs the deferred connect once, and only after every room has started; it is cleared so
        // it cannot run twice.
        if (areAllRoomsReady() && pendingPushAction != null) {
            pendingPushAction.execute();
            pendingPushAction = null;
        }
    }

    protected boolean areAllRoomsReady() {
        // The first room assigns the result and each later room ANDs its own state into it. For
        // example, started states true, false, true give true, false, false, so the result is
        // false.
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            boolean first = true;

            @Override
            public void onRoom(int key, BasePushRoomFragment room) {
                allRoomsReady &= room.isStarted();
                if (first) {
                    allRoomsReady = room.isStarted();
                    first = false;
                } else {
                    allRoomsReady &= room.isStarted();
                }
            }
        });
        return allRoomsReady;
    }

    /**
     * Retry starts the reconnect count again from 0 and reconnects at once. With no network, the
     * exit dialog is shown instead.
     */
    private void showSocketErrorDialog() {
        basePushRoomLogger.error("----showSocketErrorDialog");
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = CommonUtil.showRetryDialog(BasePushRoom.this,
                getString(R.string.bang_network_error),
                getString(R.string.kk_push_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitRoom();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonUtil.getNetworkType(BasePushRoom.this) == 0) {
                            CommonUtil.showExitDialog(BasePushRoom.this, R.string.kk_room_force_exit_net_error);
                        } else {
                            reConnectCount = 0;
                            reConnectScheduled = false;
                            reconnectSocketDelayed(0);
                        }

                    }
                });
    }

    /**
     * reGetPushUrl has already reset its count before showing this dialog, so Retry starts another
     * three attempts.
     */
    private void showRegetPushUrlDialog() {
        basePushRoomLogger.error("----showRegetPushUrlErrorDialog");
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = CommonUtil.showRetryDialog(BasePushRoom.this,
                getString(R.string.kk_push_force_exit_pushurl_error),
                getString(R.string.kk_push_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitRoom();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonUtil.getNetworkType(BasePushRoom.this) == 0) {
                            CommonUtil.showExitDialog(BasePushRoom.this, R.string.kk_room_force_exit_net_error);
                        } else {
                            reGetPushUrl();
                        }

                    }
                });
    }

    /**
     * Retry clears the pending flag and the count that the dialog path left, then restarts at
     * once.
     */
    private void showRePushFailedDialog() {
        basePushRoomLogger.error("----showRePushFailedErrorDialog");
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = CommonUtil.showRetryDialog(BasePushRoom.this,
                getString(R.string.kk_push_failed),
                getString(R.string.kk_push_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitRoom();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonUtil.getNetworkType(BasePushRoom.this) == 0) {
                            CommonUtil.showExitDialog(BasePushRoom.this, R.string.kk_push_force_exit_pushurl_error);
                        } else {
                            restartRetryCount = 0;
                            restartScheduled = false;
                            restartPushDelayed(0);
                        }

                    }
                });
    }

    /**
     * The push is stopped for good and every room is notified. The socket is shut and the activity
     * finished 200 ms later, on the main handler.
     */
    public void exitRoom() {
        PushStreamManager.getInstance().stopPush(true);
        roomListener.onLiveStart();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                socketManager.release();
                socketManager.destroy();
                finish();
            }
        }, 200);
    }

    /**
     * Synchronized because push errors may call in from another thread. Calls one to three request
     * a URL; the fourth shows the retry dialog and resets the count, so the fifth requests again.
     */
    private synchronized void reGetPushUrl() {
        basePushRoomLogger.error("----reGetPushUrl");
        if (pushRetryCount >= 3) {
            showRegetPushUrlDialog();
            pushRetryCount = 0;
        } else {
            pushRetryCount++;
            PushStreamManager.getInstance().requestPushUrl();
        }

    }

    /**
     * Run on the UI thread because mainHandler and the scheduled flag are used there; the restart
     * is tried after 5 seconds.
     */
    public void restartPush() {
        basePushRoomLogger.error("---- PushVertFragment restartPush()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartPushDelayed(5 * 1000);
            }
        });
    }

    /**
     * restartScheduled lets only one delayed restart be pending at a time. When the dialog path is
     * taken the flag stays true, which is why the dialog's retry handler sets it to false before
     * calling back in. On the attempt path, startPush is not called directly. It is stored in
     * afterSocketAction and runs only when the reconnected socket delivers message tag 10020101.
     */
    private void restartPushDelayed(int delay) {
        if (!restartScheduled) {
            restartScheduled = true;
            if (restartRetryCount >= 3) {
                showRePushFailedDialog();
                restartRetryCount = 0;
            } else {
                restartRetryCount++;
                basePushRoomLogger.error("----restartPushDelay rePushCount = " + restartRetryCount);
                afterSocketAction = new PendingAction() {
                    @Override
                    public void execute() {
                        basePushRoomLogger.error("----runAfterSocketConnected startPush() ");
                        startPush();
                    }
                };
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (socketManager != null) {
                            // connectSocket(false) counts as a socket attempt too and may show the
                            // socket error dialog instead of reconnecting.
                            connectSocket(false);
                            // The pending flag is cleared only when the socket manager still
                            // exists.
                            restartScheduled = false;
                        }
                    }
                }, delay);
            }
        }

    }

    private void reconnectSocketDelayed(int delay) {
        // The room is told about the reconnect as soon as it is scheduled. The flag is cleared by
        // connectSocket only on its attempt path; after the dialog path, the dialog's Retry clears
        // it.
        if (!reConnectScheduled) {
            reConnectScheduled = true;
            if (roomListener != null) {
                roomListener.onSocketReconnecting();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    basePushRoomLogger.error("----reConnectSocketDelay delay");
                    connectSocket(true);
                }
            }, delay);
        }
    }

    /**
     * Synchronized because socket errors may call in from another thread. Three attempts are made,
     * then the fourth call shows the socket error dialog and resets the count. The count is also
     * reset in onStart, onNewIntent and the dialog's Retry. No reconnect happens until the manager
     * has a socket URL.
     */
    private synchronized void connectSocket(boolean needReConnect) {
        basePushRoomLogger.error("----connectSocket reConnectCount = " + reConnectCount);
        if (reConnectCount >= 3) {
            showSocketErrorDialog();
            reConnectCount = 0;
        } else {
            reConnectCount++;
            if (socketManager != null && socketManager.hasSocketUrl()) {
                socketManager.reConnect(needReConnect);
            }
            reConnectScheduled = false;
        }
    }

    public long getRoomId() {
        return roomId;
    }

    public ActorInfoBean getActorInfo() {
        return actorInfo;
    }

    public void setActorInfo(ActorInfoBean actorInfo) {
        this.actorInfo = actorInfo;
    }


    @Override
    public void onReceiver(EventWrapper.MessageEvent messageEvent) {
        switch (messageEvent.message.getMsgType()) {

        }
    }

    /**
     * A deferred step stored in a field and run once later.
     */
    interface PendingAction {
        void execute();
    }

    /**
     * Socket callbacks for the push room: it builds the enter-room message, schedules a reconnect
     * 5 seconds after any error, and acts on a few message tags before the base class handles
     * them.
     */
    public class RoomSocketHandler extends RoomSocketListener {
        @Override
        public String createLoginRoomMsg(long roomId, int roomSource) {
            return MessageBuilder.createEnterRoomMsg(roomId);
        }

        @Override
        public void onError(int type, int errorId) {
            BasePushRoom.this.logger.error("---onError: i = " + type + ", i1 = " + errorId);
            reconnectSocketDelayed(5000);
            super.onError(type, errorId);
        }

        @Override
        public void onError(Exception ex) {
            BasePushRoom.this.logger.error("---onError: Exception = " + ex.toString());
            reconnectSocketDelayed(5000);
            super.onError(ex);
        }

        @Override
        public void onMessage(JSONObject jsonObject) {
            // optInt returns 0 when MsgTag is missing, so no case matches.
            int msgTag = jsonObject.optInt("MsgTag");
            BasePushRoom.this.logger.debug("---onMessage----MessageFilter : " + msgTag);
            switch (msgTag) {
                case 10020101:
                    // The restart stored by restartPushDelayed runs here, once, after the room has
                    // been entered again.
                    if (afterSocketAction != null) {
                        basePushRoomLogger.error("----runAfterSocketConnected != null ");
                        afterSocketAction.execute();
                        afterSocketAction = null;
                    }
                    // optInt gives 0 when liveType is missing, which still lets onStartPush send
                    // start-live.
                    liveType = jsonObject.optInt("liveType");
                    roomListener.onRoomEntered();
                    break;
                case 10020204:
                    liveType = jsonObject.optInt("liveType");
                    break;
                case 10020303:
                    basePushRoomLogger.error("---- Frome Socket: reConnectSocketDela");
                    RoomSocketErrorMsg dialogMsg = JsonUtils.fromJson(jsonObject.toString(), RoomSocketErrorMsg.class);
                    // Error code 4 ends in the exit dialog on the UI thread; any other code
                    // schedules a reconnect in 5 seconds.
                    if (dialogMsg.getErrCode() == 4) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReconnectErrorDialog();
                            }
                        });
                    } else {
                        reconnectSocketDelayed(5000);
                    }
                    break;
            }
            // The base class sees every message, including those handled above.
            super.onMessage(jsonObject);
        }
    }

    /**
     * Dismisses the retry dialog and shows an exit dialog, which is not kept in pushDialog.
     */
    private void showReconnectErrorDialog() {
        basePushRoomLogger.error("----showReconnectErrorDialog");
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }

        CommonUtil.showExitDialog(BasePushRoom.this, R.string.kk_push_conflict_failed_error);
    }

    /**
     * Holds the activity only through a weak reference; handleMessage does nothing, so only posted
     * Runnables do work.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BasePushRoom> activityRef;

        public WeakHandler(BasePushRoom activity) {
            activityRef = new WeakReference<BasePushRoom>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
