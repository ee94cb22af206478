/*
 * Runs a live room page. On create it reads the room id from extras or a link, builds a stack of
 * poster, video and fragment container, shows the first fragment and asks VideoPlayerManager to
 * prepare the room. The manager answers through the PlayerCallback methods, which move to the UI
 * thread: the actor detail marks the fragments ready and is passed on through roomEvents, and the
 * socket address waits until the shown fragment has a view before SocketManager connects.
 * Rotation, a new intent and the lifecycle reuse the same player and fragment singletons, which
 * onDestroy releases in a fixed order.
 */
package com.galmeto.bang.framework.room;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.room.ijkplayer.PlayerCallback;
import com.galmeto.bang.framework.room.ijkplayer.VideoPlayerManager;
import com.galmeto.bang.framework.room.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.bang.framework.room.surface.SurfaceType;
import com.galmeto.bang.framework.ui.activity.BaseFragmentActivity;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.basic.ws.socket.SocketManager;

/**
 * A room to watch: asks for the room detail, plays its stream in the video view behind the room
 * fragments, and connects the room socket, whose messages RoomSocketListener hands to the
 * fragments. Extras: "roomId" (long), "screenType" (int, 1 a wide stream, 2 a vertical one) and
 * "roomSource" (int, default 10); a room link gives the id as its roomid or userid parameter.
 */
public abstract class BaseRoom extends BaseFragmentActivity implements PlayerCallback {
    private static final org.slf4j.Logger baseRoomLogger = org.slf4j.LoggerFactory.getLogger("BaseRoom");

    private long roomId;
    /**
     * These defaults match the extras' defaults in loadArguments, so a missing extra and an unset
     * field agree.
     */
    private int screenType = 2;
    private int roomSource = 10;
    /**
     * Null until onActorInfo runs; switchRoomMode treats a non-null value as the sign that the
     * detail has already come.
     */
    private ActorInfoBean actorInfo;
    private String wsAddress;
    /**
     * Set by onWsAddress and cleared just before connecting, so each address connects at most once
     * through retryPendingSocket.
     */
    private boolean socketPending;
    /**
     * The orientation this code last asked for. onConfigurationChanged compares the device's
     * orientation against it, and onNewIntent sizes the surface by it.
     */
    private boolean landscape;

    /**
     * Protected so subclasses can reach the socket. It is created in onCreate and is null only
     * before that.
     */
    protected SocketManager socketManager;
    private RoomFragmentFactory fragmentFactory;
    private IjkVideoView videoView;
    private ImageView posterView;
    private RelativeLayout fragmentContainer;

    /**
     * Passes UI events to the fragments. Layout and full-screen questions go to the fragment shown.
     */
    protected RoomEventBroadcaster roomEvents = new RoomEventBroadcaster() {
        @Override
        public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams params) {
            RoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
            // With no fragment shown, the params come back unchanged.
            return fragment != null ? fragment.adjustLayout(params) : params;
        }

        @Override
        public boolean isUiFullScreen() {
            RoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
            return fragment != null && fragment.isUiFullScreen();
        }
    };

    /**
     * Builds the fragments this room shows.
     */
    protected abstract RoomFragmentFactory createFragmentFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because the surface type and the first fragment below depend on
        // roomSource and screenType.
        loadArguments(getIntent());
        setContentView(createContentView());
        // The factory must exist before switchRoomMode, which asks it for the first fragment.
        fragmentFactory = createFragmentFactory();
        socketManager = new SocketManager(this);

        // The video view exists only after setContentView, so attaching comes after it.
        VideoPlayerManager.getInstance().attachVideoView(videoView, roomId);
        // The callback is registered before prepareRoom, so the detail, the address and the
        // first-frame event reach this room.
        VideoPlayerManager.getInstance().setCallback(this);
        // Starts with portrait sizing (false); setLandscape switches it later.
        VideoPlayerManager.getInstance().setSurfaceSize(SurfaceType.pickType(false, roomSource, screenType));
        // The first fragment is shown before the room is prepared, so a fragment is in place when
        // the replies arrive.
        switchRoomMode(17);
        VideoPlayerManager.getInstance().prepareRoom(roomId);
    }

    private void loadArguments(Intent intent) {
        // Extras are read first; a link's query can then override only the id, and the other
        // extras stay.
        roomId = intent.getLongExtra("roomId", 0);
        screenType = intent.getIntExtra("screenType", 2);
        roomSource = intent.getIntExtra("roomSource", 10);
        Uri uri = intent.getData();
        if (uri != null) {
            // roomid wins over userid when both are present.
            String id = uri.getQueryParameter("roomid") != null ? uri.getQueryParameter("roomid") : uri.getQueryParameter("userid");
            // Only a non-empty, all-digit value replaces the id; otherwise the extra's id (default
            // 0) stays.
            if (id != null && TextUtils.isDigitsOnly(id) && id.length() > 0) {
                roomId = Long.parseLong(id);
            }
        }
    }

    /**
     * The blurred poster, the video and the fragment container, one over the other.
     */
    private View createContentView() {
        // Children stack in the order they are added, so the poster lies under the video and the
        // fragments lie over both.
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        posterView = new ImageView(this);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each child gets its own copy of the match-parent params, because a LayoutParams object
        // belongs to one child.
        root.addView(posterView, new RelativeLayout.LayoutParams(full));
        videoView = new IjkVideoView(this);
        // Generated ids let fragments be added into the container by id and let getVideoViewId
        // hand out the video's id.
        videoView.setId(View.generateViewId());
        root.addView(videoView, new RelativeLayout.LayoutParams(full));
        fragmentContainer = new RelativeLayout(this);
        fragmentContainer.setId(View.generateViewId());
        root.addView(fragmentContainer, new RelativeLayout.LayoutParams(full));
        return root;
    }

    public int getVideoViewId() {
        return videoView.getId();
    }

    public ImageView getPosterView() {
        return posterView;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getRoomSource() {
        return roomSource;
    }

    /**
     * The screen type of the stream: 1 wide, 2 vertical.
     */
    public int getStreamType() {
        return screenType;
    }

    public ActorInfoBean getActorInfo() {
        return actorInfo;
    }

    public boolean isVideoPlaying() {
        return VideoPlayerManager.getInstance().isPlaying();
    }

    /**
     * Shows the fragment for this type: keys with bit 0x02 take the factory's landscape fragment,
     * the others its portrait one. A type the factory has no fragment for changes nothing.
     */
    public void switchRoomMode(int fragmentType) {
        RoomFragmentManager manager = RoomFragmentManager.getInstance();
        // A fragment the manager already holds for this type is reused, so switching back does not
        // recreate it.
        RoomFragment fragment = manager.getFragment(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = RoomFragmentManager.toKey(fragmentType) == 2
                    ? fragmentFactory.newHoriFragment(roomSource, screenType)
                    : fragmentFactory.newVertFragment(roomSource, screenType);
            // When the factory has no fragment, the method returns before anything is committed,
            // so the screen stays as it was.
            if (fragment == null) {
                return;
            }
            manager.addFragment(fragment);
            transaction.add(fragmentContainer.getId(), fragment);
        }
        final RoomFragment shown = fragment;
        // Every other fragment the manager holds is hidden, not removed, so its state survives the
        // switch.
        manager.visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int key, RoomFragment roomFragment) {
                if (roomFragment != shown) {
                    transaction.hide(roomFragment);
                }
            }
        });
        transaction.show(shown);
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, where commit would throw.
        transaction.commitAllowingStateLoss();
        // The current type is set before the layout and mode calls below, so adjustLayout and the
        // listeners already see the new fragment.
        manager.setCurrentType(shown.getFragmentType());
        fragmentContainer.setLayoutParams(roomEvents.adjustLayout(
                (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams()));
        roomEvents.onModeChanged(shown.getFragmentType());
        // A fragment first shown after the room detail came (a turn to landscape) gets the actor
        // now, and no loading view over a stream that already plays.
        if (actorInfo != null && !shown.isRoomInfoInited()) {
            // Runs the pending add at once, so the new fragment is attached before onRoomInfoUi is
            // called on it.
            getSupportFragmentManager().executePendingTransactions();
            // The fragment is marked first, so this branch runs only once per fragment.
            shown.setRoomInfoInited(true);
            shown.onRoomInfoUi();
            if (isVideoPlaying()) {
                shown.onResumeUi();
            }
        }
    }

    public void setPortrait() {
        // The flag changes before the orientation request, so the configuration change this
        // request causes matches the flag and onConfigurationChanged does not swap fragments
        // again.
        landscape = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // false picks the portrait surface size for this source and screen type.
        VideoPlayerManager.getInstance().setSurfaceSize(SurfaceType.pickType(false, roomSource, screenType));
    }

    public void setLandscape() {
        // Set before the request for the same reason as in setPortrait.
        landscape = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Full screen hides the status bar in landscape; setPortrait clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoPlayerManager.getInstance().setSurfaceSize(SurfaceType.pickType(true, roomSource, screenType));
    }

    public void goFinish() {
        finish();
    }

    /**
     * Null or empty messages and messages before the socket exists are dropped.
     */
    public void sendMessage(String msg) {
        if (socketManager != null && !TextUtils.isEmpty(msg)) {
            socketManager.sendMessage(msg);
        }
    }

    /**
     * Reopens a socket that has closed; an open or released one is left as is.
     */
    public void reconnectSocket() {
        if (socketManager != null && socketManager.hasSocketUrl()) {
            socketManager.reConnect(true);
        }
    }

    /**
     * Connects the socket once both its address and a fragment with a created view are there.
     */
    public void retryPendingSocket() {
        RoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
        // All conditions must hold: an address has come, it is still pending, and the shown
        // fragment has its view. If the view is not ready yet, the address stays pending until a
        // later call of this method.
        if (socketPending && wsAddress != null && fragment != null && fragment.isViewCreated()) {
            // Cleared before connecting, so a repeated call cannot connect twice.
            socketPending = false;
            socketManager.connect(roomId, roomSource, wsAddress, new RoomSocketListener());
        }
    }

    /*=============== PlayerCallback =================*/

    @Override
    public void onRequestStart() {
        baseRoomLogger.debug("onRequestStart " + roomId);
    }

    @Override
    public void onStopRequested() {
        baseRoomLogger.debug("onStopRequested");
    }

    @Override
    public void onRequestError(int code) {
        baseRoomLogger.error("onRequestError " + code);
        // A failed request is only logged and shown as a toast; the room stays open.
        CommonUtil.showToastRes(this, R.string.bang_network_error);
    }

    @Override
    public boolean shouldStartVideo() {
        // Answers false once the room is finishing, so no stream starts for a page that is
        // closing.
        return !isFinishing();
    }

    @Override
    public void onStreamStatus(int status) {
        baseRoomLogger.error("onStreamStatus " + status);
    }

    @Override
    public void onActorInfo(final ActorInfoBean actor) {
        // The player may call from another thread, so fields and fragments are changed only on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actorInfo = actor;
                RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
                    @Override
                    public void visit(int key, RoomFragment fragment) {
                        // Only the fragments that exist now are marked. One created later stays
                        // unmarked, and switchRoomMode gives it the actor when it is shown.
                        fragment.setRoomInfoInited(true);
                    }
                });
                roomEvents.onRoomInfoUi();
            }
        });
    }

    @Override
    public void onWsAddress(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wsAddress = address;
                // The address is marked pending before the attempt, so the connection can still
                // happen later if no fragment view exists yet.
                socketPending = true;
                retryPendingSocket();
            }
        });
    }

    /**
     * The first frame is on screen: the fragments take their loading views away.
     */
    @Override
    public void onRoomReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roomEvents.onResumeUi();
            }
        });
    }

    @Override
    public void onRelease() {
    }

    /*=============== Lifecycle =================*/

    /**
     * Turning the device shows a wide stream (screen type 1) in the orientation it was turned to:
     * the fragment's delegate swaps the portrait and landscape fragments.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RoomFragment fragment = RoomFragmentManager.getInstance().getCurrentFragment();
        boolean turnedLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only a wide stream swaps fragments, and only when the device's orientation differs from
        // the one this code last requested. For example, with landscape false and the device
        // turned to landscape, true != false, so the delegate runs; after setLandscape the flag is
        // true and nothing happens.
        if (screenType == 1 && fragment != null && turnedLandscape != landscape) {
            fragment.getDelegate().onRoomEnter();
        }
    }

    /**
     * The running room takes the room of a link or notification: its stream, its detail and,
     * once the detail gives its address, its socket. The fragments then start over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(intent);
        loadArguments(intent);
        // The old room's socket is closed. The new room's socket connects when its address arrives
        // through onWsAddress.
        socketManager.destroy();
        VideoPlayerManager.getInstance().attachVideoView(videoView, roomId);
        // Keeps the current orientation's sizing instead of resetting it to portrait.
        VideoPlayerManager.getInstance().setSurfaceSize(SurfaceType.pickType(landscape, roomSource, screenType));
        VideoPlayerManager.getInstance().prepareRoom(roomId);
        roomEvents.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        roomEvents.onResumeAll();
        // Resuming restarts the stream only when it is not already playing and its url is known.
        if (!VideoPlayerManager.getInstance().isPlaying()) {
            VideoPlayerManager.getInstance().startVideoIfUrlReady();
        }
        socketManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        roomEvents.onPauseAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This branch covers going to the background, not closing: the player manager decides what
        // to keep. A finishing room is torn down in onDestroy instead.
        if (!isFinishing()) {
            VideoPlayerManager.getInstance().handleBackgroundState();
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment shown wants the press (a first press shows a hint), the room stays.
        if (!roomEvents.isUiFullScreen()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The player and the socket are stopped first, before super.onDestroy takes the fragments
        // down.
        VideoPlayerManager.getInstance().destroy();
        socketManager.destroy();
        // The fragments are destroyed inside super.onDestroy and still reach this room through
        // the factory, so the factory lets go only afterwards.
        super.onDestroy();
        // The manager is shared through getInstance, so it is released when this room ends.
        RoomFragmentManager.getInstance().release();
        fragmentFactory.release();
    }
}
