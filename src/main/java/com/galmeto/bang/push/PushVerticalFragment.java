/*
 * Runs the broadcaster's portrait live-room screen. It binds the layout, plays a three-step
 * countdown before starting the stream push, then shows chat, viewer arrivals, shares and system
 * lines as room callbacks arrive. Most room events are posted through uiHandler, and chat lines go
 * into a ChatAdapter whose list grows up to a capped height. A keyboard callback lifts the bottom
 * layout by the keyboard height and slides the top info bar away while typing. Screenshots are
 * cropped and saved on a background executor, then shared through the bottom RoomPopup that also
 * hosts the room share panel.
 */
package com.galmeto.bang.push;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.config.Endpoint;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.room.base.RoomMessageBuilder;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.ui.activity.ActionCallback;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.ui.view.popup.SharePopup;
import com.galmeto.bang.framework.util.BackgroundExecutor;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.BlurChatListView;
import com.galmeto.bang.framework.widget.CustomDialog;
import com.galmeto.bang.framework.widget.RoomIdTextView;
import com.galmeto.bang.framework.widget.RoomSnowFlakeVeiw;
import com.galmeto.bang.framework.util.TraceLog;
import com.galmeto.bang.push.capture.PushStreamManager;
import com.galmeto.bang.push.message.RoomMessageHandler;
import com.galmeto.bang.push.room.BasePushRoomFragment;
import com.galmeto.bang.room.vert.ActorInfoView;
import com.galmeto.bang.room.vert.ChatAdapter;
import com.galmeto.bang.room.vert.UserInfoClickListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PushVerticalFragment extends BasePushRoomFragment {

    private final String logTag = PushVerticalFragment.class.getSimpleName();

    private RelativeLayout rootLayout;

    protected RelativeLayout bottomLayout;
    /**
     * One popup shared by the screenshot share and the room share panel; setContent swaps what it
     * shows, so only one of them is visible at a time.
     */
    public RoomPopup bottomPanel;

    private ImageView countDownView;
    /**
     * Countdown frames still to play, from 3 down to 0. It is decremented in the animation end
     * listener and picked up by showCountDownImage.
     */
    private int countDown = 3;
    /**
     * True from startCountDown until the last frame ends. While it is set, isUiFullScreen returns
     * false instead of offering the end-live dialog.
     */
    private boolean isCountingDown = false;
    private Animation startAnimation;

    protected ViewGroup chatBarContainer = null;
    /**
     * Tracks the slide state of topInfoLayout so that showTopInfo and hideTopInfo each animate
     * only on a real change.
     */
    protected boolean topInfoShown = true;

    protected RelativeLayout topInfoLayout;
    protected EditText chatEdit;
    protected TextView userCountView;
    protected View chatEditBar;

    private ActionCallback keyboardListener;

    /**
     * Last height reported by the keyboard callback. showChatInput applies it as the bottom margin
     * of bottomLayout.
     */
    private int keyboardHeight;
    private View chatEditLayout;
    /**
     * When set, hideChatInput also clears the typed text and restores the default hint.
     */
    private RoomUserInfoBean replyUser;

    private ChatAdapter chatAdapter;
    private TextView userActionView;
    private BlurChatListView chatList;
    private View sendButton;
    /**
     * Height in pixels last given to the chat list. Once it reaches the 133 dp cap,
     * adjustChatListHeight stops measuring items.
     */
    private int chatListHeight = 0;

    private ImageView settingButton;
    private PushSettingDialog settingsDialog;
    private ImageView sendEditButton;
    private ImageView shareButton;
    private ActorInfoView actorInfoView;
    private ActorInfoBean currentActor;
    private RoomIdTextView roomIdView;

    protected RoomSnowFlakeVeiw snowFlakeView;

    /**
     * Runnables posted here run on the looper of the thread that built the fragment. onDestroy
     * drops any still queued.
     */
    private final WeakHandler uiHandler = new WeakHandler(this);

    /**
     * Holds its host only through a WeakReference. The view work in this file arrives as posted
     * Runnables, which run directly and never pass through handleMessage.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BasePushRoomFragment> hostRef;

        public WeakHandler(BasePushRoomFragment host) {
            this.hostRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePushRoomFragment host = hostRef.get();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With ADJUST_NOTHING the window is neither resized nor panned for the keyboard, so
        // showChatInput must move the bottom layout up by the keyboard height itself.
        getRoom().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        // The room reports a keyboard height through onProgress, which opens the input with that
        // margin, and onComplete closes it. The same instance is unregistered in onDestroy.
        keyboardListener = new ActionCallback() {
            @Override
            public void onProgress(int values) {
                keyboardHeight = values;
                showChatInput();
            }

            @Override
            public void onComplete() {
                hideChatInput();
            }
        };

        getRoom().showKeyboardPopup(rootView, keyboardListener);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // markStarted runs only once the hosting activity is created, after the views were bound in
        // onCreate.
        markStarted();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_push_vertical;
    }

    /**
     * Countdown and top controls are bound first, then the chat views, then the bottom layout and
     * popup. The click handlers set up earlier only read those later fields when clicked.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rlRoot);
        countDownView = (ImageView) rootView.findViewById(R.id.ivCountDown);
        initStartAnimation();
        initTopControls();
        initChatViews();

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bang_room_bottom_layout);
        snowFlakeView = (RoomSnowFlakeVeiw) rootView.findViewById(R.id.snow_flake_view);
        roomIdView = (RoomIdTextView) rootView.findViewById(R.id.idtextview);
        topInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_top_info);
        bottomPanel = new RoomPopup(rootView);
        // The room id label is the fixed prefix followed by getRoomId().
        roomIdView.setText("棒ID:" + getRoomId());
    }


    /**
     * Shows only the first frame; each later frame is chained from the animation end listener.
     */
    @Override
    public void startCountDown() {
        isCountingDown = true;
        showCountDownImage();
    }

    private void initStartAnimation() {
        startAnimation = AnimationUtils.loadAnimation(getRoom(), R.anim.kk_push_start_anim);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Trace from 3: the end of frame 3 gives 2, and frame 2 shows after 500 ms; that end
            // gives 1 and frame 1 shows; its end gives 0, which stops the countdown and starts the
            // push. Three frames play in all.
            @Override
            public void onAnimationEnd(Animation animation) {
                countDown--;
                if (countDown <= 0) {
                    isCountingDown = false;
                    // Clamped to 0 so the countdown never goes below zero.
                    countDown = 0;
                    countDownView.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.VISIBLE);
                    // The push starts only after the last frame, when the countdown view is hidden
                    // and the root layout is shown.
                    PushStreamManager.getInstance().startPush();
                } else {
                    // A 500 ms pause separates frames, counted from the end of the previous
                    // animation.
                    countDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCountDownImage();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Chooses the drawable for the current count of 1, 2 or 3, makes the view visible and restarts
     * the shared animation, whose end listener continues the chain.
     */
    private void showCountDownImage() {
        switch (countDown) {
            case 1:
                countDownView.setImageResource(R.drawable.bang_push_start_anim_view_1);
                break;
            case 2:
                countDownView.setImageResource(R.drawable.bang_push_start_anim_view_2);
                break;
            case 3:
                countDownView.setImageResource(R.drawable.bang_push_start_anim_view_3);
                break;
            default:
                countDownView.setVisibility(View.GONE);
                break;
        }
        if (countDownView.getVisibility() != View.VISIBLE) {
            countDownView.setVisibility(View.VISIBLE);
        }
        countDownView.startAnimation(startAnimation);
    }

    @Override
    public int getRoomKey() {
        return 1;
    }

    /**
     * A fresh RoomMessageHandler bound to this fragment is returned on every call.
     */
    @Override
    public RoomMessageCallback getMessageCallback() {
        return new RoomMessageHandler(this);
    }

    /**
     * Because the window uses ADJUST_NOTHING, the bottom margin equal to keyboardHeight is what
     * keeps the edit field above the keyboard. The compact chat bar is only made INVISIBLE, so it
     * keeps its space in the layout.
     */
    protected void showChatInput() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        lp.bottomMargin = keyboardHeight;
        bottomLayout.setLayoutParams(lp);
        chatEditLayout.setVisibility(View.VISIBLE);
        chatEditBar.setVisibility(View.INVISIBLE);
        chatEdit.requestFocus();
        hideTopInfo();
    }

    /**
     * Acts only while the edit layout is visible, so repeated keyboard-close reports do not reset
     * the margin or re-run the top slide.
     */
    protected void hideChatInput() {
        if (chatEditLayout.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            lp.bottomMargin = 0;
            bottomLayout.setLayoutParams(lp);
            chatEditLayout.setVisibility(View.GONE);
            chatEditBar.setVisibility(View.VISIBLE);
            if (replyUser != null) {
                replyUser = null;
                chatEdit.setText(null);
                chatEdit.setHint(R.string.push_chat_hint);
            }
            showTopInfo();
        }
    }


    private void initTopControls() {

        userCountView = (TextView) rootView.findViewById(R.id.user_count);
        // The viewer count stays hidden until the first onUserCountChanged shows it.
        userCountView.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat input and keyboard are closed before the end-live dialog appears.
                hideChatInput();
                CommonUtil.hideSoftInput(getRoom(), chatEdit);
                showEndLiveDialog();
            }
        });

        rootView.findViewById(R.id.shot_screen_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The getRoom() check guards only the reporting call; the screenshot is taken
                // either way.
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.umeng_action_stream_share));
                }
                takeScreenshot();
            }
        });
        actorInfoView = (ActorInfoView) rootView.findViewById(R.id.info_layout);
        actorInfoView.setActionListener(new ActorInfoView.ActionListener() {

            @Override
            public void onActorClicked(ActorInfoBean actor) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.umeng_action_stream_info));
                    CommonUtil.showUserInfoPopup(getRoom(), actor.getActorId(), null, null);
                }
            }

        });
        // The attention button is hidden in this view.
        actorInfoView.hideAttentionButton();
    }


    /**
     * Of the three callback overloads, only the bitmap one has a body. A non-null capture is saved
     * and shared off the UI thread, and a null capture shows the failure toast.
     */
    private void takeScreenshot() {
        com.tarek360.instacapture.b_2.a(getRoom()).a().a(new com.tarek360.instacapture.b.a_2() {
            @Override
            public void a() {

            }

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void a(final Bitmap bitmap) {
                if (bitmap != null) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveAndShareScreenshot(bitmap);
                        }
                    });
                } else {
                    CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
                }
            }
        });
    }


    /**
     * Runs on a BackgroundExecutor thread. The status bar is cut off, the result is written as a
     * JPEG into the picture directory, and then the share dialog is shown on the UI thread.
     */
    private void saveAndShareScreenshot(Bitmap bitmap) {
        String shareFileName = "share_push.jpg";
        String tempImage = AppEnvironment.pictureDir + shareFileName;
        try {
            // Example: a 1080×1920 capture with a status bar 60 px high gives a 1080×1860 target
            // bitmap.
            Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - AppEnvironment.statusBarHeight, Bitmap.Config.ARGB_8888);

            String url = Endpoint.BANG_H5_SHARE_URL.getUrl() + "?roomId=" + SettingManager.getInstance().getLoginResult().getUserId();

            // Crop the status bar off the top of the captured screen
            Canvas canvas = new Canvas(bm);
            // The source rectangle starts at y = statusBarHeight, and the destination is the same
            // size as that region, so pixels are copied one to one without scaling.
            canvas.drawBitmap(bitmap, new Rect(0, AppEnvironment.statusBarHeight, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, bm.getWidth(), bm.getHeight()), null);
            canvas.save();
            canvas.restore();

            // The capture is recycled right after drawing; only bm is used from here on.
            bitmap.recycle();

            // Each screenshot overwrites the same fixed file name in the picture directory.
            FileOutputStream fos = new FileOutputStream(tempImage);
            if (null != fos) {
                // Compressed at JPEG quality 90. bm is recycled once the stream is closed.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                bm.recycle();

                // Views can only be touched on the UI thread, so the dialog is shown through
                // runOnUiThread.
                getRoom().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showScreenShareDialog(tempImage);
                    }
                });
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtil.showToastRes(getRoom(), R.string.bang_shot_screen_failed);
        }
    }

    /**
     * Puts a room SharePopup for the saved image into bottomPanel. Closing it dismisses the panel,
     * and share results go to shareCallback.
     */
    private void showScreenShareDialog(String tempImage) {
        TraceLog.log("doScreenShare " + tempImage);
        com.galmeto.bang.room.SharePopup sharePopup = new com.galmeto.bang.room.SharePopup(getRoom(), getActorInfo(), tempImage, bottomPanel);
        sharePopup.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.dismiss();
            }
        });
        sharePopup.setShareListener(shareCallback);
        bottomPanel.setContent(sharePopup);
        bottomPanel.showAtGravity(Gravity.BOTTOM);
    }

    private void showEndLiveDialog() {
        // A new dialog is built on every call.
        final CustomDialog.DialogBuilder dlgBuilder = new CustomDialog.DialogBuilder(getRoom());
        dlgBuilder.setMessageRes(R.string.push_end_live_tip);
        // Confirming stops the push, with the stop-live message, and then finishes the live
        // session. The dialog cannot be dismissed by back or an outside tap.
        dlgBuilder.setPositiveButton(R.string.push_end_live_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getRoom().stopPush(true);
                getRoom().finishLive();
            }
        });
        dlgBuilder.setNegativeButtonRes(R.string.push_end_live_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlgBuilder.setCancelable(Boolean.FALSE);
        dlgBuilder.create().show();
    }

    /**
     * topInfoShown guards both directions, so repeated calls never restart the 300 ms slide. The
     * slide moves the top layout up by its own height and back.
     */
    protected void showTopInfo() {
        if (!topInfoShown) {
            topInfoShown = true;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(topInfoLayout, "translationY", -topInfoLayout.getHeight(), 0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    /**
     * The slide distance is read when the call is made. Before the layout is measured, getHeight()
     * is 0 and the bar does not move.
     */
    protected void hideTopInfo() {
        if (topInfoShown) {
            topInfoShown = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(topInfoLayout, "translationY", 0, -topInfoLayout.getHeight());
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    private void initChatViews() {
        userActionView = (TextView) rootView.findViewById(R.id.tv_user_action);
        settingButton = (ImageView) rootView.findViewById(R.id.setting_btn);
        sendEditButton = (ImageView) rootView.findViewById(R.id.send_edit);
        chatEditLayout = rootView.findViewById(R.id.chat_edit_layout);
        chatEdit = (EditText) rootView.findViewById(R.id.chat_edit);
        chatBarContainer = (ViewGroup) rootView.findViewById(R.id.chat_2bar);
        chatEditBar = rootView.findViewById(R.id.chat_bar_layout);
        shareButton = (ImageView) rootView.findViewById(R.id.share_btn);

        // The same hint is restored by hideChatInput after a reply is cleared.
        chatEdit.setHint(R.string.push_chat_hint);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.umeng_action_stream_share));
                }
                // The share panel is opened with the room type and an empty string.
                showSharePanel(getRoomType(), "");
            }

        });

        // A tap on the edit layout itself closes the input and hides the keyboard.
        chatEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatInput();
                CommonUtil.hideSoftInput(getRoom(), chatEdit);
            }
        });

        // Setting any click listener makes the bar clickable, so taps on it are consumed and do
        // not reach the views beneath it.
        chatEditBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        chatList = (BlurChatListView) rootView.findViewById(R.id.chat_list);


        // The adapter starts with an empty list; onChatMessage and onSystemMessage append lines to
        // it.
        ArrayList<com.galmeto.bang.room.vert.ChatMessageText> msg = new ArrayList<com.galmeto.bang.room.vert.ChatMessageText>();
        chatAdapter = new com.galmeto.bang.room.vert.ChatAdapter(getRoom(), chatList, msg);
        chatList.setAdapter(chatAdapter);

        sendButton = rootView.findViewById(R.id.send_btn);


        chatEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The IME send action sends the chat. Returning false leaves the event unconsumed, so the
        // default editor handling still runs.
        chatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        sendChatMessage();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        chatEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds at least one character.
                // The check uses the untrimmed length.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.umeng_action_stream_comment));
                }
                sendChatMessage();
            }
        });

        sendEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for the keyboard after 20 ms. The chat input is opened once the
                // keyboard callback reports a height.
                CommonUtil.showSoftInputDelayed(getRoom(), 20L);
            }
        });


        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettings();
            }
        });

    }

    /**
     * Handles results from both share popups. The toasts are skipped for SinaWeibo and posted to
     * the UI thread, while a share message goes to the room for every successful share.
     */
    SharePopup.ShareListener shareCallback = new SharePopup.ShareListener() {
        @Override
        public void onShareSuccess(Platform platform) {
            if (getRoom() != null && !platform.getName().equals(SinaWeibo.NAME)) {
                getRoom().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.kk_room_share_success));
                    }
                });
            }

            String name = platform.getName();
            // Maps the platform to a channel code; for example WechatMoments gives "circle". An
            // unknown platform leaves the code empty, and the message is still sent.
            String channel = "";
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
            if (getRoom() != null) {
                getRoom().sendMessage(RoomMessageBuilder.createShareMsg(channel));
            }

        }

        @Override
        public void onShareError(Platform platform) {
            if (getRoom() != null && !platform.getName().equals(SinaWeibo.NAME)) {
                getRoom().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.kk_room_share_fail));
                    }
                });
            }
        }

        @Override
        public void onShareCancel(Platform platform) {
            if (getRoom() != null && !platform.getName().equals(SinaWeibo.NAME)) {
                getRoom().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(getRoom(), getFormattedString(com.galmeto.bang.push.R.string.kk_room_share_cancel));
                    }
                });
            }
        }
    };

    /**
     * Does nothing without a popup, or when a framework SharePopup is already showing, so repeated
     * taps do not rebuild the panel.
     */
    private void showSharePanel(int roomType, String shareStr) {
        if (bottomPanel == null) {
            return;
        }
        if (bottomPanel.isShowing() && bottomPanel.getContent() instanceof com.galmeto.bang.framework.ui.view.popup.SharePopup) {
            return;
        }
        ShareContent shareContent = new ShareContent();
        shareContent.setType(1);
        shareContent.setId(getRoomId());
        shareContent.setSource(getActorInfo().getRoomTheme());
        // Source and channel come from the actor's room theme and nickname, read through
        // getActorInfo().
        shareContent.setChannel(getActorInfo().getNickname());

        String headPic = SettingManager.getInstance().getLoginResult().getPoster();
        // The poster is used only if it is non-empty and ends in ".jpg". For example, a poster
        // ending in ".png" falls back to the fixed image address.
        if (!TextUtils.isEmpty(headPic) && headPic.endsWith(".jpg")) {
            shareContent.setImageUrl(headPic);
        } else {
            shareContent.setImageUrl("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=2532148635,2939577737&fm=23&gp=0.jpg");
        }

        com.galmeto.bang.framework.ui.view.popup.SharePopup sharePopup = new com.galmeto.bang.framework.ui.view.popup.SharePopup(getRoom(), shareContent, false);
        sharePopup.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomPanel.dismiss();
            }
        });
        sharePopup.setShareListener(shareCallback);
        bottomPanel.setContent(sharePopup);
        bottomPanel.showAtGravity(Gravity.BOTTOM);
    }


    /**
     * The trimmed text is wrapped as a chat message, sent through the room, and then the field is
     * cleared. Blank input yields an empty content string, which is still sent.
     */
    private void sendChatMessage() {
        String content = chatEdit.getText().toString().trim();
        String chat = RoomMessageBuilder.createChatMsg(content);
        getRoom().sendMessage(chat);
        chatEdit.setText("");
    }


    /**
     * The dialog is built on first use and reused afterwards. Its toggles are later kept in step
     * by the onMirror and onMic callbacks.
     */
    private void showSettings() {
        if (settingsDialog == null) {
            settingsDialog = new PushSettingDialog(getContext(), new PushSettingDialog.SettingsListener() {
                @Override
                public void onMirrorClick() {
                    getRoom().toggleMirror();
                }

                @Override
                public void onSwitchCameraClick() {
                    getRoom().switchCamera();
                }

                @Override
                public void onMicClick() {
                    getRoom().toggleMic();
                }
            });
        }
        settingsDialog.show();
    }


    /**
     * Keeps the last non-null actor, so a null result leaves the previous one shown. Before any
     * actor arrives, updateActor receives null.
     */
    @Override
    public void onRoomInfoUi() {
        final ActorInfoBean info = getRoom().getActorInfo();
        if (info != null) {
            currentActor = info;
        }

        if (actorInfoView != null) {
            actorInfoView.updateActor(currentActor);
        }

        if (bottomLayout != null) {
            // The bottom layout is made visible through uiHandler rather than in the calling code.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * During the countdown this returns false and shows nothing. Otherwise it opens the end-live
     * dialog and returns true.
     */
    @Override
    public boolean isUiFullScreen() {
        if (isCountingDown) {
            return false;
        }
        showEndLiveDialog();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Room messages still queued for the views are dropped. The rest of the cleanup runs only
        // while the fragment is still attached to a room. It unregisters the keyboard callback,
        // then releases the views that hold work.
        uiHandler.removeCallbacksAndMessages(null);
        if (getRoom() != null) {
            getRoom().unregisterActionCallback(keyboardListener);
            actorInfoView.destroy();
            bottomPanel.dismiss();
            snowFlakeView.stopSnow();
        }
    }

    @Override
    public void onMirrorOn() {
        super.onMirrorOn();
        // The dialog exists only after showSettings, so the mirror state is pushed to it only when
        // it is present; the same holds for the mic callbacks below.
        if (settingsDialog != null) {
            settingsDialog.setMirrorOn(true);
        }
    }


    @Override
    public void onMirrorOff() {
        super.onMirrorOff();
        if (settingsDialog != null) {
            settingsDialog.setMirrorOn(false);
        }
    }

    @Override
    public void onFrontCameraSelected() {
        CommonUtil.showToastRes(getRoom(), R.string.push_flip_tip_1);
    }

    @Override
    public void onBackCameraSelected() {
        CommonUtil.showToastRes(getRoom(), R.string.push_flip_tip_2);
    }

    @Override
    public void onMicOn() {
        super.onMicOn();
        if (settingsDialog != null) {
            settingsDialog.setMicOn(true);
        }
    }


    @Override
    public void onMicOff() {
        super.onMicOff();
        if (settingsDialog != null) {
            settingsDialog.setMicOn(false);
        }
    }

    /**
     * The new speed is passed to the actor view for display.
     */
    @Override
    public void onSpeedChanged(long speed) {
        super.onSpeedChanged(speed);
        if (actorInfoView != null) {
            actorInfoView.setSpeed(speed);
        }
    }

    @Override
    public void onPushReconnected() {
        // Success after a reconnect is posted as a system line only in debug builds.
        if (ChannelConfig.debug) {
            onSystemMessage(getFormattedString(R.string.push_pushing_success));
        }
    }

    @Override
    public void onPushReconnectFailed() {

        // When the reconnect fails, a system line is posted, the displayed speed is reset to zero
        // and the push is restarted.
        onSystemMessage(getFormattedString(R.string.push_pushing_failed));
        if (actorInfoView != null) {
            actorInfoView.setSpeed(0.0F);
        }
        if (getRoom() != null) {
            getRoom().restartPush();
        }
    }

    @Override
    public void onReconnect() {
        // Every socket reconnect adds a system line to the chat.
        super.onReconnect();

        onSystemMessage(getFormattedString(R.string.room_socket_reconnect));
    }

    @Override
    public void onUserEnter(final RoomUserInfoBean user) {
        // Viewers with no nickname, and the logged-in user, produce no entry line.
        if (user != null && user.getNickname() != null && user.getUserId() != SettingManager.getInstance().getLoginResult().getUserId()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = getFormattedString(R.string.bang_come_in);
                    showUserAction(user, msg);
                }
            });
        }
    }


    /**
     * Replaces the text of the single user-action line instead of appending, so only the latest
     * entry or share is shown. LinkMovementMethod makes the name span clickable, and the
     * transparent highlight hides the press color.
     */
    private void showUserAction(RoomUserInfoBean user, String msg) {
        int color = getResources().getColor(R.color.bang_vert_full_msg_color_user_action);

        SpannableStringBuilder text = chatAdapter.buildMessage(getRoom(), color, user, msg, false, new UserInfoClickListener() {
            @Override
            public void onUserInfoClick(RoomUserInfoBean user) {
                CommonUtil.showUserInfoPopup(getRoom(), user.getUserId(), null, null);
            }
        });
        userActionView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        userActionView.setMovementMethod(LinkMovementMethod.getInstance());
        userActionView.setText(text);
    }


    @Override
    public void onChatMessage(final RoomChatMessage chat) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String content = chat.getContent();

                RoomUserInfoBean user = chat.getUser();
                // When the logged-in user's own chat comes back from the room, the edit field is
                // cleared again.
                if (user != null && user.getUserId() == SettingManager.getInstance().getLoginResult().getUserId()) {
                    chatEdit.setText("");
                }
                int color = getActivity().getResources().getColor(R.color.bang_vert_full_msg_color_chat);

                chatAdapter.appendMessage(content, chat.getUser(), color);

                if (snowFlakeView != null) {
                    // The snow effect for the chat text runs only when the app config switch is
                    // on.
                    if (SettingManager.getInstance().getAppConfig().isBangEggSwitch()) {
                        snowFlakeView.showSnowForText(content);
                    }
                }
                // Any failure while resizing the list is swallowed here, so the line stays
                // appended either way.
                try {
                    adjustChatListHeight();
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }

    /**
     * Grows the list to fit its items, up to 133 dp. Each item is inflated without a recycled view
     * and measured unconstrained. Example at 3× density: the cap is 399 px, three 50 px items give
     * 150, and ten give 500, clamped to 399. After that, later calls skip all the work.
     */
    private void adjustChatListHeight() {
        if (chatListHeight < CommonUtil.dp2px(getRoom(), 133)) {
            ListAdapter adapter = chatList.getAdapter();
            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, chatList);
                if (listItem != null) {
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            ViewGroup.LayoutParams params = chatList.getLayoutParams();
            if (totalHeight > CommonUtil.dp2px(getRoom(), 133)) {
                totalHeight = CommonUtil.dp2px(getRoom(), 133);
            }
            chatListHeight = totalHeight;
            params.height = chatListHeight;
            chatList.setLayoutParams(params);
            chatList.requestLayout();
        }
    }

    /**
     * Posts the new count and reveals the count view, which initTopControls hid.
     */
    @Override
    public void onUserCountChanged(final int count) {
        super.onUserCountChanged(count);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                userCountView.setVisibility(View.VISIBLE);
                userCountView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * A share by a viewer reuses the single user-action line with the share text.
     */
    @Override
    public void onUserShared(final RoomUserInfoBean user) {
        super.onUserShared(user);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String msg = getFormattedString(R.string.bang_room_user_share);
                showUserAction(user, msg);
            }
        });
    }

    /**
     * System lines are appended with no user and the system color, then the list height is
     * adjusted. Unlike onChatMessage, this adjustment is not wrapped in a try.
     */
    @Override
    public void onSystemMessage(final String msg) {
        super.onSystemMessage(msg);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int color = getActivity().getResources().getColor(R.color.bang_vert_full_msg_color_system);

                chatAdapter.appendMessage(msg, null, color);
                adjustChatListHeight();
            }
        });
    }

    /**
     * Types 0 and 1 both use the login-failed text formatted with the type. Any other type keeps
     * the reconnect text; for example type 5 shows the reconnect line.
     */
    @Override
    public void onSocketError(int type) {
        super.onSocketError(type);
        String tip = getFormattedString(R.string.room_socket_reconnect);
        switch (type) {
            case 0:
                tip = getFormattedString(R.string.room_socket_login_failed, type);
                break;
            case 1:
                tip = getFormattedString(R.string.room_socket_login_failed, type);
                break;
            default:
                break;
        }
        onSystemMessage(tip);
    }
}
