/*
 * Base room screen. It inflates its subclass's layout once in onCreate, builds a RoomPopup and an
 * optional loading presenter, and reads the room id from the activity's intent. Socket events
 * reach it through a RoomMessageListener; most hooks are left empty for subclasses to fill in. It
 * also offers a share menu and a screenshot flow. That flow lays the fragment's view layer over a
 * captured video frame, writes the result as a JPEG and opens a share popup. Share outcomes come
 * back as toasts through a Handler.
 */
package com.galmeto.bang.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.room.RoomFragment;
import com.galmeto.bang.framework.room.base.RoomMessageBuilder;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.room.ijkplayer.VideoPlayerManager;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.ui.view.popup.SharePopup;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.TraceLog;
import com.galmeto.basic.ws.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseRoomFragment extends RoomFragment {

    protected RelativeLayout rootView;
    protected RoomLoadingView presenter;

    protected boolean connected;
    protected long roomId;

    /**
     * Stops screenshots from overlapping. takeScreenShot clears it when a capture starts and sets
     * it again on every exit path after that.
     */
    private boolean screenShotAvailable = true;

    @Override
    public RoomMessageCallback getMessageCallback() {
        // Builds a new listener bound to this fragment on every call.
        return createMessageListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is built here, before any view exists, so that initViews and handleIntent can
        // reach child views during onCreate. onCreateView only returns this same instance.
        rootView = (RelativeLayout) LayoutInflater.from(getRoom()).inflate(getLayoutResId(), null);
        initViews();
        // handleIntent calls presenter.init directly, so initViews must run first and
        // createPresenter must return a non-null presenter.
        handleIntent(getRoom().getIntent());
        // 网络提示
        if (CommonUtil.getNetworkType(getRoom()) == 2) {
            // CommonUtil network type 2 is the case that shows the network tips toast.
            CommonUtil.showToastRes(getRoom(), R.string.kk_bang_network_tips);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // notifyViewCreated runs only after the super call, once the activity has been created.
        notifyViewCreated();
    }

    protected abstract int getLayoutResId();

    /**
     * init views
     */
    protected void initViews() {
        // A clickable root consumes touch events, so touches do not pass through to views behind
        // the fragment.
        rootView.setClickable(true);
        // 添加房间弹出窗口
        roomView = new RoomPopup(rootView);
        presenter = createPresenter();
    }

    /**
     * Always returns true. When there is no login token and the room id matches the one already
     * held, the delegate is told that a connection is starting. After that, roomId is refreshed,
     * the presenter is re-initialised for it, and its buffering message is cleared.
     */
    public boolean handleIntent(Intent intent) {
        // 未登录
        if (TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken()) && getRoomId() == roomId) {
            getDelegate().onConnectStart();
        }

        // The check above sees the previous roomId, because the field is only overwritten here.
        roomId = getRoomId();

        presenter.init(roomId);
        presenter.setBufferingMsg(null);
        return true;
    }

    // should be overrode in subclass if has presenter
    protected RoomLoadingView createPresenter() {
        return null;
    }

    public View findRootViewById(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * should override this
     */
    @Override
    public int getFragmentType() {
        return 0;
    }

    @Override
    public void onPauseAll() {
        presenter.onDestroy();
    }

    @Override
    public void onRefreshAll() {

    }

    @Override
    public void onResumeUi() {
        // Only the loading view: the vertical room's hideLoading also drops its pending messages.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public void onPauseUi() {

    }

    @Override
    public void onModeChanged(int type) {

    }

    @Override
    public void onStopAll() {

    }

    @Override
    public void onResumeAll() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent goes through the same handleIntent path that the first intent took in
        // onCreate.
        handleIntent(intent);
    }

    @Override
    public void onKeyboardChanged(int type, boolean isOpen) {

    }

    /*=============== Socket Start =================*/

    public RoomMessageListener createMessageListener() {
        return new RoomMessageListener(this);
    }

    public void onSocketConnected() {
        Log.v("BangBaseFragment", " >> onConnected ");
        // Only set to true in this class; nothing here sets it back to false.
        connected = true;
    }

    public void onSocketConnectStart() {
        Log.v("BangBaseFragment", " >> onSocketConnectStart ");
        if (presenter != null) {
            // When a connection starts, the loading view shows the "entering room" text.
            presenter.setLoadingMsg(getResString(R.string.kk_room_go_in));
        }
    }

    protected void hideLoading() {
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    public void onSocketError() {

    }

    public void onUserCountChanged(int count) {

    }

    public void onUserShared(RoomUserInfoBean user) {

    }

    public void onChatMessage(RoomChatMessage message) {

    }

    public void onSystemMessage(String content) {

    }

    public void onUserAttention(RoomUserInfoBean user) {

    }

    public void onUserEntered(RoomUserInfoBean user) {

    }

    public void onErrorCode(int errorCode) {

    }

    /*=============== Socket End ===================*/

    /*=============== Share Start ==================*/

    protected void showShareMenu(int type) {
        // The share popup opens only when roomView exists and is not already showing a SharePopup.
        // The content carries type 1, the room id, and the actor's room theme, nickname and
        // poster.
        if (roomView != null && (roomView == null || !roomView.isShowing() || !(roomView.getContent() instanceof SharePopup))) {
            ShareContent content = new ShareContent();
            content.setType(1);
            content.setId(getRoomId());
            content.setSource(getActorInfo().getRoomTheme());
            content.setChannel(getActorInfo().getNickname());
            content.setImageUrl(getActorInfo().getPoster());

            SharePopup contentView = new SharePopup(getRoom(), content, false);
            contentView.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomView.dismiss();
                }
            });
            contentView.setShareListener(shareListener);

            roomView.setContent(contentView);
            roomView.showAtGravity(Gravity.BOTTOM);
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment.
     * Subclasses see each message first through handleCustomMessage. After that, 1001, 1002 and
     * 1003 become the success, failure and cancel toasts.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handleCustomMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    CommonUtil.showToast(getRoom(), getResString(R.string.kk_room_share_success));
                    break;
                case 1002:
                    CommonUtil.showToast(getRoom(), getResString(R.string.kk_room_share_fail));
                    break;
                case 1003:
                    CommonUtil.showToast(getRoom(), getResString(R.string.kk_room_share_cancel));
                    break;
            }
        }
    };

    /**
     * Return true to consume the message so that the built-in share cases are skipped.
     */
    protected abstract boolean handleCustomMessage(Message msg);

    SharePopup.ShareListener shareListener = new SharePopup.ShareListener() {
        @Override
        public void onShareSuccess(Platform platform) {
            // Sina Weibo never gets a toast for success, error or cancel. Every platform,
            // including Weibo, still sends a share chat message on success.
            if (!platform.getName().equals(SinaWeibo.NAME))
                handler.sendEmptyMessage(1001);

            // Maps the platform name to the channel code in the share chat message; for example,
            // WechatMoments becomes "circle". A platform not listed here sends an empty channel.
            String channel = "";
            String name = platform.getName();
            if (SinaWeibo.NAME.equals(name)) {
                channel = "weibo";
            } else if (Wechat.NAME.equals(name)) {
                channel = "weixin";
            } else if (WechatMoments.NAME.equals(name)) {
                channel = "circle";
            } else if (QQ.NAME.equals(name)) {
                channel = "qq";
            } else if (QZone.NAME.equals(name)) {
                channel = "qqzone";
            }
            getDelegate().onChatSent(RoomMessageBuilder.createShareMsg(channel));
        }

        @Override
        public void onShareError(Platform platform) {
            if (!platform.getName().equals(SinaWeibo.NAME)) {
                handler.sendEmptyMessage(1002);
            }
        }

        @Override
        public void onShareCancel(Platform platform) {
            if (!platform.getName().equals(SinaWeibo.NAME)) {
                handler.sendEmptyMessage(1003);
            }
        }
    };

    /*=============== Share End ====================*/


    /*=============== ScreenShot Start =============*/
    /**
     * 截屏
     */
    protected void takeScreenShot() {
        // Returns at once while an earlier capture is still running.
        if (!screenShotAvailable) {
            return;
        }
        if (!VideoPlayerManager.getInstance().isPlaying()) {
            CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
            return;
        }
        TraceLog.log("screenShot");
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToastRes(getRoom(), R.string.kk_no_sdcard);
            return;
        }
        // Cleared only after every early-return check, so a rejected attempt leaves screenshots
        // available.
        screenShotAvailable = false;

        // File names are fixed inside pictureDir, so each capture overwrites the previous frame,
        // view layer and share.jpeg.
        final String filePath = AppEnvironment.pictureDir + "file" + ".jpeg";
        final String drawPath = AppEnvironment.pictureDir + "draw.png";
        // 截取view层
        saveDrawBitmap(drawPath);

        File file = new File(filePath);
        // Captures the current video frame into filePath at shortSide by longSide.
        boolean resultQuality = VideoPlayerManager.getInstance().captureFrame(filePath, AppEnvironment.shortSide, AppEnvironment.longSide);
        // Merging moves to a background thread only when three steps succeed: the frame is
        // captured, its file exists, and the view layer is written again. Otherwise a failure
        // toast is shown and the flag is reset.
        if (resultQuality && file.exists() && saveDrawBitmap(drawPath)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String targetPath = AppEnvironment.pictureDir + "share" + ".jpeg";
                    FileOutputStream out = null;
                    try {
                        // 合并view层和canvas层
                        final Bitmap result_bitmap = mergeBitmaps(filePath, drawPath);

                        out = new FileOutputStream(targetPath);
                        if (out != null) {
                            // JPEG at quality 30 keeps the shared file small. The merged bitmap is
                            // recycled after writing, and sharing goes back to the UI thread.
                            result_bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                            out.flush();
                            out.close();
                            result_bitmap.recycle();
                            getRoom().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareScreenshot(targetPath);
                                }
                            });
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
                    } catch (IOException e) {
                        e.printStackTrace();
                        CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
                    } finally {
                        // Runs whether writing succeeded or threw, so the next screenshot is
                        // allowed.
                        screenShotAvailable = true;
                    }
                }
            });
        } else {
            CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
            screenShotAvailable = true;
        }
    }

    /**
     * Renders rootView's drawing cache, copies it, frees the cache and writes the copy to path as
     * a PNG. Returns true once the file is written, and false when opening or writing throws. PNG
     * is lossless, so quality 10 does not change any pixels.
     */
    private boolean saveDrawBitmap(String path) {
        TraceLog.log("saveDrawBitmap " + path);
        View view = rootView;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap source = view.getDrawingCache();
        int statusBarHeight;
        Rect frame = new Rect();
        getRoom().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        Matrix matrix = new Matrix();
        float scaleX = (float) (AppEnvironment.shortSide) / (float) (source.getWidth());
        float scaleY = (float) (AppEnvironment.longSide) / (float) (source.getHeight());
        matrix.postScale(scaleX, scaleY);

        // The copy is needed because destroyDrawingCache on the next line releases the cache
        // bitmap.
        Bitmap layeredBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
        view.destroyDrawingCache();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (out != null) {
                layeredBitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
                out.flush();
                out.close();
                layeredBitmap.recycle();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Draws the view layer over the video frame, both at the origin, on a new ARGB_8888 bitmap the
     * size of the frame. Any part of the view layer beyond the frame's size is cut off. Both
     * inputs are recycled, and the caller owns the returned bitmap.
     */
    private Bitmap mergeBitmaps(String frameFile, String drawFile) {
        Log.i("BangBaseFragment", "snapPaara width =" + AppEnvironment.shortSide + "height =" + AppEnvironment.longSide);
        Bitmap viewLayer = BitmapFactory.decodeFile(drawFile);//源
        Bitmap frameLayer = BitmapFactory.decodeFile(frameFile);//目的
        Bitmap resultBitmap = Bitmap.createBitmap(frameLayer.getWidth(), frameLayer.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(resultBitmap);//在resultBitmap上创建画布

        cv.drawBitmap(frameLayer, 0, 0, null);//绘制底图作为底层
        cv.drawBitmap(viewLayer, 0, 0, null);//绘制view层

        cv.save();//保存画布内容
        cv.restore();//恢复画布

        viewLayer.recycle();
        frameLayer.recycle();
        return resultBitmap;
    }

    private void shareScreenshot(String filePath) {
        TraceLog.log("doScreenShare " + filePath);
        // Uses this package's SharePopup, not the framework one imported above. It is built from
        // the screenshot path and shares the same shareListener, so its outcomes produce the same
        // toasts and chat message.
        com.galmeto.bang.room.SharePopup shareView = new com.galmeto.bang.room.SharePopup(getRoom(), getActorInfo(), filePath, roomView);
        shareView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomView.dismiss();
            }
        });
        shareView.setShareListener(shareListener);

        roomView.setContent(shareView);
        roomView.showAtGravity(Gravity.BOTTOM);
    }
     /*=============== ScreenShot End ===============*/
}
