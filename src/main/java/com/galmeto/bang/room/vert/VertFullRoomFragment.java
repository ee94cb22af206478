/*
 * Drives a vertical full-screen room page: it lays out the header, chat list and chat input, and
 * turns room events into chat lines, user counts and end screens. Keyboard callbacks set
 * keyboardHeight and then toggle the chat input. That input lifts the bottom layout by that height
 * and slides the header out of view. Room callbacks post their UI work to the shared handler, so
 * it runs in order on the handler's thread. Connection loss, forced exits and socket errors
 * schedule handler message 32, which stops the room through the delegate.
 */
package com.galmeto.bang.room.vert;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.event.StatsAgent;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.room.base.RoomMessageBuilder;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.ui.activity.ActionCallback;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.BlurChatListView;
import com.galmeto.bang.framework.widget.LTRTextView;
import com.galmeto.bang.framework.widget.NameCardDialog;
import com.galmeto.bang.framework.widget.RoomIdTextView;
import com.galmeto.bang.framework.widget.RoomSnowFlakeVeiw;
import com.galmeto.bang.framework.widget.ToastHelper;
import com.galmeto.bang.room.BaseRoomFragment;
import com.galmeto.bang.room.RoomLoadingView;
import com.galmeto.bang.room.RoomMessageListener;
import com.galmeto.basic.ws.util.Log;

import java.util.ArrayList;

/**
 * Vertical full-screen room page: header with host info and buttons, a chat list that grows with
 * its content, a chat input that rides above the keyboard, and a loading or end view as presenter.
 * Pending work runs through the handler, so clearing it also drops any scheduled reconnect.
 */
public class VertFullRoomFragment extends BaseRoomFragment {

    protected RoomSnowFlakeVeiw snowFlakeView;
    private final String logTag = VertFullRoomFragment.class.getSimpleName();
    protected RelativeLayout bottomLayout;
    protected TextView userCountView;
    protected ViewGroup chatContainer = null;
    private BlurChatListView chatListView;
    private boolean dataInited = false;
    protected EditText chatEdit;
    protected View chatBarLayout;
    private View sendButton;
    private ImageView sendEditButton;
    private View chatEditLayout;
    private boolean chatInputShown = false;
    protected boolean topInfoShown = true;
    protected RelativeLayout topInfoLayout;
    /**
     * Height last applied to the chat list, in pixels. Once it reaches the 133dp cap,
     * updateChatListHeight stops measuring items.
     */
    private int chatListHeight = 0;
    ChatAdapter chatAdapter;
    /**
     * Time of the last back press that showed the toast. isUiFullScreen compares against it to
     * spot a second press within 2000 ms.
     */
    private long lastBackPressTime = 0;
    private RoomIdTextView roomIdView;
    private ImageView shareButton;
    private ActorInfoView actorInfoView;

    /**
     * Shared by the actor view, the host and user name-card popups and the chat adapter, so a
     * follow change from any of them sends the same message.
     */
    private NameCardDialog.OnFollowChangeListener followListener = new NameCardDialog.OnFollowChangeListener() {
        @Override
        public void onFollowChanged(long userId) {
            sendFollowMessage();
        }
    };
    /**
     * Keeps the last non-null actor info, so a later null from getActorInfo does not wipe the
     * shown host.
     */
    private ActorInfoBean hostInfo;
    private RoomUserInfoBean atUser;
    private LTRTextView userActionView;

    @Override
    public RoomMessageCallback getMessageCallback() {
        return createMessageListener();
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Connection closed: show the end view with a message and schedule message 32 for five
            // seconds later.
            case 1:
                hideLoading();
                if (presenter != null) {
                    int messageCode = R.string.kk_connect_close;
                    // A positive arg1 is used as a string resource id in place of the default
                    // close message.
                    if (msg.arg1 > 0) {
                        messageCode = msg.arg1;
                    }
                    ((LoadingEndView) presenter).setEndMessage(messageCode);
                }
                // Posted after hideLoading because hideLoading clears every pending handler
                // message. Posting first would cancel this reconnect at once.
                handler.sendMessageDelayed(
                        handler.obtainMessage(32),
                        5000L);
                return true;
            // Only a Bundle carrying forceTag 100 or 1 changes the UI. Any other form is still
            // consumed by returning true, so nothing is shown.
            case 6:// 服务器强制退出
                Log.i(logTag, "SHOW_FORCE_EXIT_DIALOG .." + msg);
                if (msg.obj == null || !(msg.obj instanceof Bundle)) {
                    return true;
                }
                int forceTag = ((Bundle) msg.obj).getInt("forceTag");
                if (forceTag != 100 && forceTag != 1) {
                    return true;
                }
                hideLoading();
                if (presenter != null) {
                    int messageCode = R.string.kk_connect_close;
                    // forceTag 100 shows the timeout text and forceTag 1 keeps the default close
                    // text. Both schedule the same delayed message 32.
                    if (forceTag == 100)
                        messageCode = R.string.kk_error_timeout;
                    ((LoadingEndView) presenter).setEndMessage(messageCode);
                }
                handler.sendMessageDelayed(
                        handler.obtainMessage(32),
                        5000L);
                return true;

            // 服务器需要进行服务器重连。再次连接
            case 32:
                // Reached from the delayed posts above and in onErrorCode and onSocketError, so
                // the room stops through the delegate after each delay.
                getDelegate().onStopped();
                return true;
            case 16:
                // A non-CharSequence obj leaves the switch, so the method returns false and the
                // message counts as unhandled.
                if (msg.obj == null || !(msg.obj instanceof CharSequence)) {
                    break;
                }
                CharSequence errorInfo = (CharSequence) msg.obj;
                getRoom();
                AppInfo.reset();
                getResString(R.string.bang_i_know);
                errorInfo.toString();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "onViewCreated====>");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.kk_game_vert_full_room;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        // With ADJUST_NOTHING the window does not resize for the keyboard. The chat input is
        // instead raised by a bottom margin equal to the reported keyboard height.
        getRoom().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Kept in a field so onDestroy can unregister the same instance.
        softInputListener = new ActionCallback() {
            @Override
            public void onProgress(int keyboardHeight) {
                // Stored before showChatInput runs, because showChatInput reads keyboardHeight for
                // the bottom margin.
                VertFullRoomFragment.this.keyboardHeight = keyboardHeight;
                showChatInput();
            }

            @Override
            public void onComplete() {
                hideChatInput();
            }
        };
        // Registered before super.initViews. The callback can fire before the view lookups below
        // finish, and showChatInput touches bottomLayout and chatEditLayout.
        getRoom().showKeyboardPopup(rootView, softInputListener);
        super.initViews();
        initHeaderViews();

        initChatViews();
        bottomLayout = (RelativeLayout) findRootViewById((R.id.bang_room_bottom_layout));
        snowFlakeView = (RoomSnowFlakeVeiw) findRootViewById(R.id.snow_flake_view);
        roomIdView = (RoomIdTextView) findRootViewById(R.id.idtextview);
        topInfoLayout = (RelativeLayout) findRootViewById(R.id.rlt_top_info);
    }

    @Override
    public boolean isUiFullScreen() {
        // First press, or any press 2000 ms or more after the stored one: optional toast, store
        // the time, return true. Example: press at 10000 stores 10000; a press at 11500 (gap 1500)
        // returns super's result. Because the else branch does not update the time, a press at
        // 13000 shows the toast again.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime >= 2000) {
            if (roomInfoInited) {
                CommonUtil.showToast(getRoom(), getResString(R.string.kk_quit_room_again));
            }
            lastBackPressTime = now;
        } else {
            return super.isUiFullScreen();
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        boolean res = super.handleIntent(intent);
        // Only an intent accepted by super resets the page. Otherwise the current room state stays
        // untouched.
        if (res) {
            dataInited = false;
            chatInputShown = false;
            Log.v(logTag, "initData");
            if (actorInfoView != null) {
                actorInfoView.resetState(getRoomType(), getRoomId());
                actorInfoView.setShown(roomInfoInited);
            }
            // Hidden until onRoomInfoUi posts it visible again for the new room.
            bottomLayout.setVisibility(View.INVISIBLE);
            roomView.release();
            roomIdView.setText("棒ID:" + getRoomId());
        }
        return res;
    }

    @Override
    public void onDetach() {
        Log.d("hsw", "ondetach");
        super.onDetach();
    }

    private void initHeaderViews() {
        userCountView = (TextView) findRootViewById(R.id.user_count);
        // Stays invisible until onUserCountChanged delivers the first count.
        userCountView.setVisibility(View.INVISIBLE);

        shareButton = (ImageView) findRootViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showShareMenu(getRoomType());
            }
        });

        findRootViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the chat input and its keyboard before handing control to
                // delegate.onConnectStart.
                StatsAgent.sendEvent(getRoom(), getResString(R.string.umeng_action_room_shutdown));
                hideChatInput();
                delegate.onConnectStart();
            }
        });

        findRootViewById(R.id.shot_screen_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsAgent.sendEvent(getRoom(), getResString(R.string.umeng_action_room_print_screen));
                takeScreenShot();
            }
        });

        actorInfoView = (ActorInfoView) findRootViewById(R.id.info_layout);
        actorInfoView.setActionListener(new ActorInfoView.ActionListener() {
            @Override
            public void onActorClicked(ActorInfoBean actor) {
                // Opens the host's info popup with followListener, so following from it also sends
                // the follow message.
                StatsAgent.sendEvent(getActivity(), getResString(R.string.umeng_action_room_hostinfo));
                CommonUtil.showUserInfoPopup(getActivity(), actor.getActorId(),
                        null, followListener);
            }
        });
        // Follow changes from the actor view, the name card and chat clicks all end in
        // sendFollowMessage.
        actorInfoView.setFollowSuccessListener(followListener);
    }

    private void initChatViews() {
        userActionView = (LTRTextView) findRootViewById(R.id.tv_user_action);
        sendEditButton = (ImageView) findRootViewById(R.id.send_edit);
        chatEditLayout = findRootViewById(R.id.chat_edit_layout);
        chatEdit = (EditText) findRootViewById(R.id.chat_edit);

        chatContainer = (ViewGroup) findRootViewById(R.id.chat_2bar);
        chatBarLayout = findRootViewById(R.id.chat_bar_layout);
        chatEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChatInput();
                CommonUtil.hideSoftInput(getRoom(), chatEdit);
            }
        });
        chatListView = (BlurChatListView) findRootViewById(R.id.chat_list);
        ArrayList<ChatMessageText> emptyChats = new ArrayList<ChatMessageText>();
        chatAdapter = new ChatAdapter(getRoom(), chatListView, emptyChats);
        chatAdapter.setStreamMode(true);
        chatListView.setAdapter(chatAdapter);
        chatAdapter.setFollowChangeListener(followListener);
        sendButton = findRootViewById(R.id.send_btn);
        // IME_ACTION_SEND makes the keyboard's action key send the chat through the editor-action
        // listener below.
        chatEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        chatEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        StatsAgent.sendEvent(getRoom(), getResString(R.string.umeng_action_room_comment_send));
                        sendChatMessage();

                        break;
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after sendChatMessage.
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
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });


        // Room type 12 replaces all input filters with an empty array, which removes any limits
        // set on the field.
        if (getRoomType() == 12) {
            chatEdit.setFilters(new InputFilter[]{});
        }


        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendChatMessage();
            }
        });

        sendEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsAgent.sendEvent(getRoom(), getResString(R.string.umeng_action_room_comment));
                // A login gender of 1 gets a toast and no keyboard. The speak-limit check is then
                // skipped.
                if (SettingManager.getInstance().getLoginResult().getGender() == 1) {
                    ToastHelper.show(getRoom(), getResString(R.string.room_cannot_chat),
                            R.drawable.toast_room_icon);
                    return;
                }
                // isSpeakLimited returns false in this class, so the keyboard always opens here
                // unless a subclass returns true. The 20 ms delay lets the tap finish before the
                // soft input is requested.
                if (!isSpeakLimited()) {
                    CommonUtil.showSoftInputDelayed(getRoom(), 20L);
                }
            }
        });


    }

    private void sendChatMessage() {
        // The text is trimmed and wrapped by createChatMsg, then sent through the delegate. The
        // field is cleared right away, and again when the server echoes the user's own message in
        // onChatMessage.
        String message = RoomMessageBuilder.createChatMsg(chatEdit.getText().toString().trim());
        getDelegate().onChatSent(message);
        chatEdit.setText("");
    }

    @Override
    public int getRoomType() {
        return super.getRoomType();
    }

    /**
     * Public and non-final so a subclass can block chat. This version never blocks.
     */
    public boolean isSpeakLimited() {// 当前是否禁止发言
        return false;
    }

    protected void hideChatInput() {
        // Acts only while the edit layout is visible, so repeated keyboard-close callbacks do not
        // re-hide the keyboard or re-animate the header.
        if (chatEditLayout.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setLayoutParams(layoutParams);
            chatEditLayout.setVisibility(View.GONE);
            chatBarLayout.setVisibility(View.VISIBLE);
            // When an @ target is set, the draft and target are dropped and the default hint is
            // restored. Plain drafts are kept.
            if (atUser != null) {
                atUser = null;
                chatEdit.setText(null);
                chatEdit.setHint(R.string.kk_vert_full_chat_hint);
            }
            CommonUtil.hideSoftInput(getRoom(), chatEdit);
            showTopInfo();
        }
    }

    protected void showChatInput() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Lifts the bottom layout exactly above the keyboard, as set by the soft-input callback.
        // hideChatInput puts the margin back to 0.
        layoutParams.bottomMargin = keyboardHeight;
        bottomLayout.setLayoutParams(layoutParams);
        Log.i("hsw", "onkeyboardshow");
        chatEditLayout.setVisibility(View.VISIBLE);
        chatBarLayout.setVisibility(View.INVISIBLE);
        chatEdit.requestFocus();
        hideTopInfo();
    }

    protected void hideTopInfo() {
        // topInfoShown prevents stacking animations when show or hide is called twice in a row.
        if (topInfoShown) {
            topInfoShown = false;
            // Slides the header up by its own current height over 300 ms. Example: a 120 px header
            // moves from 0 to -120. showTopInfo runs the reverse from -120 back to 0.
            ObjectAnimator anim = ObjectAnimator.ofFloat(topInfoLayout, "translationY", 0f, -topInfoLayout.getHeight());
            anim.setDuration(300);
            anim.start();
        }
    }

    protected void showTopInfo() {
        if (!topInfoShown) {
            topInfoShown = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(topInfoLayout, "translationY", -topInfoLayout.getHeight(), 0f);
            anim.setDuration(300);
            anim.start();
        }
    }

    @Override
    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams rl) {
        RelativeLayout.LayoutParams ret = super.adjustLayout(rl);
        // Centers the layout super produces vertically within its parent.
        ret.addRule(RelativeLayout.CENTER_VERTICAL);
        return ret;
    }

    @SuppressLint("NewApi")
    @Override
    public void setRoomInfoInited(boolean roomInfoInited) {

        // Re-applies ADJUST_NOTHING once room info arrives, so the keyboard keeps using the margin
        // approach and does not resize the window.
        if (roomInfoInited) {
            getRoom().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        super.setRoomInfoInited(roomInfoInited);
        if (actorInfoView != null) {
            actorInfoView.setShown(roomInfoInited);
        }
    }

    @Override
    public RoomMessageListener createMessageListener() {
        return new RoomMessageListener(this);
    }

    @Override
    public void onUserEntered(RoomUserInfoBean user) {
        // Skips users with no nickname, null users and a user whose id equals roomId. No enter
        // line is shown for them.
        if (user == null || user.getNickname() == null
                || user.getUserId() == roomId)
            return;
        showUserMessage(user, getResString(R.string.bang_come_in));

    }

    private void showUserMessage(RoomUserInfoBean user, String action) {
        int color = getResources().getColor(R.color.bang_vert_full_msg_color_user_action);
        // The span is built right away and its user part opens that user's info popup when tapped.
        // Only the text update is posted to the handler.
        final SpannableStringBuilder message = chatAdapter.buildMessage(getRoom(), color, user, action, false, new UserInfoClickListener() {
            @Override
            public void onUserInfoClick(RoomUserInfoBean user) {
                StatsAgent.sendEvent(getRoom(), getResString(R.string.umeng_action_room_comment_click_userinfo));
                CommonUtil.showUserInfoPopup(getRoom(), user.getUserId(), null, followListener);
            }

        });
        // setText replaces the previous line, so the action view shows only the latest enter,
        // share or follow event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // LinkMovementMethod makes the clickable user span respond to taps. The
                // transparent highlight stops a colored box from appearing on press.
                userActionView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                userActionView.setMovementMethod(LinkMovementMethod.getInstance());
                userActionView.setText(message);
            }
        });
    }

    @Override
    public void onChatMessage(final RoomChatMessage msg) {
        final String content = msg.getContent();
        final RoomUserInfoBean user = msg.getUser();
        // An echo of the logged-in user's own message clears the input field, via a posted
        // runnable.
        if (user != null && user.getUserId() == SettingManager.getInstance().getLoginResult().getUserId()) {
            clearChatInput();
        }
        // Appending and resizing run together on the handler, so the list height is measured after
        // the new item exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int color = getActivity().getResources().getColor(R.color.bang_vert_full_msg_color_chat);
                chatAdapter.appendMessage(content, msg.getUser(), color);
                if (snowFlakeView != null && SettingManager.getInstance().getAppConfig().isBangEggSwitch()) {
                    snowFlakeView.showSnowForText(content);
                }
                updateChatListHeight();
            }
        });
    }

    private void updateChatListHeight() {
        // Example with a 399 px cap: three 40 px items give 120, so the list becomes 120 px tall.
        // With eleven items the total is 440, which is clamped to 399. Later calls then skip the
        // work because chatListHeight is no longer below the cap.
        if (chatListHeight < CommonUtil.dp2px(getRoom(), 133.0F)) {
            ListAdapter adapter = chatListView.getAdapter();
            int totalHeight = 0;
            if (adapter != null) {
                // Each item is inflated fresh with no recycled view and measured unconstrained to
                // get its natural height.
                for (int i = 0; i < adapter.getCount(); i++) {
                    View listItem = adapter.getView(i, null, chatListView);
                    if (listItem != null) {
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }

                ViewGroup.LayoutParams params = chatListView.getLayoutParams();
                // Clamps the summed height to the cap. The list then scrolls within that height.
                totalHeight = totalHeight > CommonUtil.dp2px(getRoom(), 133.0F) ? CommonUtil.dp2px(getRoom(), 133.0F) : totalHeight;
                chatListHeight = totalHeight;
                params.height = totalHeight;
                chatListView.setLayoutParams(params);
                chatListView.requestLayout();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stops the snow effect and empties the chat adapter so the next room starts blank.
        initialized = false;
        if (snowFlakeView != null) {
            snowFlakeView.stopSnow();
        }
        if (chatAdapter != null) {
            chatAdapter.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(logTag, " onActivityResult>> requestCode=" + requestCode + " resultCode="
                + resultCode);
    }

    @Override
    public void onKeyboardChanged(int nType, boolean isShow) {
        super.onKeyboardChanged(nType, isShow);
        switch (nType) {
            // Type 0 (off air) shows the presenter's end view. Types 1 and 2 (live) hide it. Other
            // types only reach super.
            case 0:
                presenter.showBuffering();
                break;
            case 1:
            case 2:
                presenter.hideBuffering();
                break;
        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private ActionCallback softInputListener;
    /**
     * Last keyboard height from the soft-input callback, in pixels. showChatInput uses it as the
     * bottom margin.
     */
    private int keyboardHeight;
    private boolean initialized;

    @Override
    public void onRoomInfoUi() {
        super.onRoomInfoUi();
        Log.v(logTag, " >> onRoomInfoInted " + getRoom().getActorInfo());
        ActorInfoBean roomInfo = getRoom().getActorInfo();
        // A null actor info leaves the previous hostInfo in place.
        if (roomInfo != null) {
            hostInfo = roomInfo;
        }
        if (actorInfoView != null) {
            actorInfoView.updateActor(hostInfo);
        }
        // The host's poster becomes the buffering message only when both presenter and host are
        // known.
        if (presenter != null && hostInfo != null) {
            presenter.setBufferingMsg(hostInfo.getPoster());
        }
        // Shows the bottom bar that handleIntent hid, through the handler like the other UI
        // updates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getFragmentType() {
        // Fixed type id this page reports for itself.
        return 17;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        Log.d("hsw", "ondestroy");
        super.onDestroy();
        // Runs after super.onDestroy. The listener, actor view, pending handler work, room view
        // and snow effect are all released here.
        getRoom().unregisterActionCallback(softInputListener);
        actorInfoView.destroy();
        // Drops queued UI updates and any delayed message 32, so no stop call arrives after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        roomView.release();
        snowFlakeView.stopSnow();
    }

    private void clearChatInput() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatEdit.setText("");
            }
        });

    }

    @Override
    protected RoomLoadingView createPresenter() {
        View loadingView = findRootViewById(R.id.loadingview);
        // The presenter must be a LoadingEndView, because handleCustomMessage casts it to set the
        // end message.
        return new LoadingEndView(this, loadingView, (ViewStub) findRootViewById(R.id.room_end_video_stub));
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        // Clears every pending message and posted runnable, queued chat and user-count updates
        // included, not only scheduled reconnects.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onUserCountChanged(final int count) {
        super.onUserCountChanged(count);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Made visible on the first count, since initHeaderViews starts it invisible.
                userCountView.setVisibility(View.VISIBLE);
                userCountView.setText(String.valueOf(count));
            }
        });

    }

    @Override
    public void onUserShared(RoomUserInfoBean user) {
        super.onUserShared(user);
        showUserMessage(user, getResString(R.string.bang_room_user_share));
    }

    @Override
    public void onSystemMessage(final String content) {
        super.onSystemMessage(content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int color = getActivity().getResources().getColor(R.color.bang_vert_full_msg_color_system);
                // A null user marks the line as a system message, drawn in the system color.
                chatAdapter.appendMessage(content, null, color);
                updateChatListHeight();
            }
        });

    }

    @Override
    public void onUserAttention(RoomUserInfoBean user) {
        super.onUserAttention(user);
        showUserMessage(user, getResString(R.string.bang_room_user_attention));
    }

    private void sendFollowMessage() {
        // Every follow change sends the message built by createHeartbeatMsg through the delegate.
        getDelegate().onChatSent(RoomMessageBuilder.createHeartbeatMsg());
    }

    @Override
    public void onErrorCode(int code) {
        super.onErrorCode(code);
        switch (code) {
            // Codes 0 and 1 show the login-failed text with the code filled in, then stop the room
            // after 2000 ms.
            case 0:
            case 1:
                onSystemMessage(String.format(getResString(R.string.room_socket_login_failed), code));
                handler.sendMessageDelayed(handler.obtainMessage(32), 2000);
                break;
            // Any other code only shows the reconnect text and schedules nothing.
            default:
                onSystemMessage(getResString(R.string.room_socket_reconnect));
        }
    }

    @Override
    public void onPauseAll() {
        super.onPauseAll();
    }

    @Override
    public void onSocketError() {
        super.onSocketError();
        onSystemMessage(getResString(R.string.room_socket_reconnect));
        // Socket errors show the reconnect text and stop the room after 5000 ms through message
        // 32.
        handler.sendMessageDelayed(handler.obtainMessage(32), 5000);
    }

    @Override
    public void onReceiver(EventWrapper.MessageEvent event) {
        super.onReceiver(event);
        switch (event.message.getMsgType()) {
            // The follow state is read again from SettingManager rather than taken from the event.
            // The attention button is hidden only if the host is now followed.
            case 80020002:
                if (hostInfo != null && SettingManager.getInstance().isFollowing(hostInfo.getActorId()))
                    actorInfoView.hideAttentionButton();
                break;
            // The attention button is shown again only if the host is now not followed.
            case 80020003:
                if (hostInfo != null && !SettingManager.getInstance().isFollowing(hostInfo.getActorId()))
                    actorInfoView.showAttentionButton();
                break;
        }
    }

}
