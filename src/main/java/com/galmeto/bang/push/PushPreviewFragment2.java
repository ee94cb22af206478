/*
 * Runs the preview screen shown before a push room starts streaming. The user enters a theme,
 * picks or shoots a poster, chooses share targets, then taps start. onCreate builds the dialogs,
 * wires the views and share toggles, and draws the start button from the stored poster and the
 * authentication state. An async refresh, or a room message, redraws that state and, once it is
 * approved, asks the room for a push URL. When a WeChat or QQ share is selected, the start is
 * deferred through pendingStart until onResume. Camera or gallery images return through
 * onActivityResult and are uploaded as the new poster, and Weibo selection waits on ShareSDK
 * authorization callbacks.
 */
package com.galmeto.bang.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.share.content.ShareAuthListener;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.share.content.ShareHelper;
import com.galmeto.bang.framework.upload.UploadCallback;
import com.galmeto.bang.framework.upload.UploadManager;
import com.galmeto.bang.framework.upload.UploadTask;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.ContextMenu;
import com.galmeto.bang.framework.widget.CustomDialog;
import com.galmeto.bang.framework.widget.EditTextWithoutEnter;
import com.galmeto.bang.framework.widget.LoadingDialog;
import com.galmeto.bang.framework.util.TraceLog;
import com.galmeto.bang.push.authentication.AuthGuideActivity;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bang.push.message.RoomMessageHandler;
import com.galmeto.bang.push.room.BasePushRoomFragment;
import com.galmeto.bang.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Response;

import sensitive.word.filter.SensitiveWordFilter;

public class PushPreviewFragment2 extends BasePushRoomFragment implements ShareAuthListener {
    private ImageView cameraSwitchView, closeView, posterView, wxCircleView, wxFriendView, qqView, qzoneView, weiboView;
    private TextView changePosterView, startLiveView, warningTipView;
    private FrameLayout themeContainer;
    private EditText themeEdit;
    private LoadingDialog loadingDialog;
    /**
     * Directory under the external storage root where takePhoto writes captured images; onCreate
     * creates it if it does not exist.
     */
    private File cameraDir;
    private ProgressDialog progressDialog;
    private LinearLayout rootLayout;
    /**
     * One of five theme strings, picked at random in initViews; it is shown as the hint and used
     * as the theme when the field is left blank.
     */
    private String defaultTheme;
    /**
     * Request codes matched in onActivityResult; because they are final fields with constant
     * initializers, they can serve as switch case labels.
     */
    private final int galleryRequestCode = 1;
    private final int cameraRequestCode = 2;
    /**
     * Set by takePhoto to the file the camera app is asked to write, then read back in the camera
     * branch of onActivityResult; it stays null until a photo is requested.
     */
    private File captureFile;
    /**
     * Passed unchanged to startPush when the stream begins.
     */
    private int screenType = 1;
    /**
     * pendingStart is set when a WeChat or QQ share is launched so that onResume starts the stream
     * on return; awaitingAuth is true only between a Weibo authorize() call and its first
     * callback.
     */
    private boolean pendingStart = false, awaitingAuth = false;

    /**
     * Set by onRoomInfoUi; after a poster upload it decides whether the start button is simply
     * enabled or the auth state is redrawn and a push URL requested.
     */
    private boolean canStart = false;

    /**
     * Builds the dialogs, looks up and wires all views, then draws the current auth state; views
     * must be bound before refreshAuthState, which writes to the poster, tip and start views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        cameraDir.mkdirs();  //不存在camera目录就手动创建一个
        // Horizontal style so the percentages from UploadCallback.onProgress show as a bar;
        // cancelling the dialog cancels the running upload through UploadManager.
        progressDialog = new ProgressDialog(getRoom());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResString(R.string.kk_uploading));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UploadManager.getInstance().cancel();
            }
        });
        // Shown while a share app is launched and dismissed in onResume when the user comes back.
        loadingDialog = new LoadingDialog(getRoom());

        initViews();
        initShareButtons();
        refreshAuthState();
        // The refresh runs only when canSubmitAuth allows it; both outcomes redraw the UI, and an
        // approved result also switches the button label and requests the push URL.
        if (AuthStateManager.getInstance().canSubmitAuth()) {
            AuthStateManager.getInstance().refreshStateAsync(getRoom(), new AuthStateManager.AuthStateCallback() {
                @Override
                public void onResult(int state) {
                    refreshAuthState();
                    if (state == AuthStateManager.AUTHENTICATE_PASS) {
                        // The callback arrives asynchronously, so the view and the room are
                        // checked before use.
                        if (startLiveView != null) {
                            startLiveView.setText(com.galmeto.bang.R.string.push_preview_get_url);
                        }
                        if (getRoom() != null) {
                            getRoom().requestPushUrl();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    refreshAuthState();
                }
            }, false);
        }
    }

    /**
     * Adds nothing to the base class view creation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        markStarted();
    }

    @Override
    protected int getLayoutId() {
        return com.galmeto.bang.R.layout.fragment_push_preview;
    }


    /**
     * After a share app returns, pendingStart triggers the deferred start once; clearing the flag
     * afterwards keeps later resumes from starting the stream again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingStart) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            startLive();
            pendingStart = false;
        }
    }

    /**
     * Binds the preview views from rootView and attaches their listeners; it must run after
     * rootView exists and before refreshAuthState.
     */
    private void initViews() {
        cameraSwitchView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivCameraSwitch);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_view);
        closeView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivClose);
        posterView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivPoster);
        changePosterView = (TextView) rootView.findViewById(com.galmeto.bang.R.id.tvChangePoster);
        startLiveView = (TextView) rootView.findViewById(com.galmeto.bang.R.id.tvStartLive);
        warningTipView = (TextView) rootView.findViewById(com.galmeto.bang.R.id.tvWarningTip);

        themeContainer = (FrameLayout) rootView.findViewById(com.galmeto.bang.R.id.flTheme);
        themeEdit = (EditTextWithoutEnter) rootView.findViewById(com.galmeto.bang.R.id.etTheme);
        // nextInt(5) yields 0 to 4, so the looked-up name runs from push_preview_theme_0 to
        // push_preview_theme_4; for example, 3 gives push_preview_theme_3.
        defaultTheme = AppInfo.getStringByName("push_preview_theme_" + new Random().nextInt(5));
        themeEdit.setHint(defaultTheme);
        // Returning true consumes an Enter key event; a null event, as sent by an IME action
        // button, or any other key returns false and gets default handling.
        themeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //禁止换行符等符号
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        // Switching cameras is delegated to the room and does nothing while the room is null.
        cameraSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_changecamera));
                    getRoom().switchCamera();
                }
            }
        });

        // Closing leaves the whole room, not just this fragment.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_close));
                    getRoom().exitRoom();
                }
            }
        });

        // Opens the keyboard once, one second after the views are wired; taps on the edit field or
        // its container open it again.
        themeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 1000);

        themeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard();
            }
        });

        themeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard();
            }
        });

        // The poster image and the change-poster link both open the same picker; the link also
        // records an action first.
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPosterPicker();
            }
        });

        changePosterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_changepic));
                }
                showPosterPicker();
            }
        });

        // Start flow, in order: hide the keyboard, require a network (type 0 aborts with a
        // no-network toast), load the word filter, check approval, choose the theme, reject
        // filtered words, send the theme, share, then start now or defer.
        startLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null) {
                    CommonUtil.hideSoftInput(getRoom(), themeEdit);
                    if (CommonUtil.getNetworkType(getRoom()) == 0) {
                        CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.kk_error_no_network);
                        return;
                    }

                    // The sensitive-word filter is loaded lazily on the first start tap, from the
                    // words.dict asset.
                    if (!SensitiveWordFilter.isInitialized()) {
                        try {
                            SensitiveWordFilter.init(getRoom().getAssets().open("words.dict"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // When approval is missing, the tap only opens AuthGuideActivity, and nothing
                    // is shared or started.
                    if (AuthStateManager.getInstance().isNotApproved()) {
                        Intent intent = new Intent(getRoom(), AuthGuideActivity.class);
                        getRoom().startActivity(intent);
                    } else {
                        String theme;
                        // Whitespace-only input such as "   " trims to empty and falls back to
                        // defaultTheme; otherwise the trimmed text is used.
                        if (themeEdit.getText().toString().trim().isEmpty()) {
                            theme = defaultTheme;
                        } else {
                            if (getRoom() != null) {
                                com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_talk));
                            }
                            theme = themeEdit.getText().toString().trim();
                        }
                        // The filter masks hits with '*' and reports the matched words; any
                        // non-empty result blocks the start with a toast and sends nothing.
                        String contain = SensitiveWordFilter.filter(theme, '*').getMatchedWords();
                        if (null != contain && contain.length() > 0) {
                            CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.bang_error_contain_bad_word);
                        } else {
                            // The theme is sent to the server before any share or start, and its
                            // result is not awaited.
                            updateRoomTheme(theme);

                            // The share payload carries type 1, the user id, the actor's nickname
                            // as channel, the theme as source, and the user's poster, or a fixed
                            // image URL when no poster is stored.
                            ShareContent shareContent = new ShareContent();
                            shareContent.setType(1);
                            shareContent.setId(SettingManager.getInstance().getLoginResult().getUserId());
                            shareContent.setChannel(getActorInfo().getNickname());
                            if (TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getPoster())){
                                shareContent.setImageUrl("https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=2532148635,2939577737&fm=23&gp=0.jpg");
                            } else {
                                shareContent.setImageUrl(SettingManager.getInstance().getLoginResult().getPoster());
                            }
                            shareContent.setSource(theme);

                            //weibo 是否选中 与其他三个平台不同 没有回调，点一次算选中 直接分享。
                            if (weiboView.isSelected()) {
                                if (getRoom() != null) {
                                    com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_share));
                                }
                                ShareHelper.shareToWeibo(shareContent, null);
                            }

                            // The four toggles below are mutually exclusive, so at most one share
                            // branch runs; with none selected, the stream starts at once, while
                            // Weibo alone never defers it.
                            if (!wxCircleView.isSelected() && !wxFriendView.isSelected() &&
                                    !qqView.isSelected() && !qzoneView.isSelected()) {
                                startLive();
                            } else {
                                // Set before the share is launched so that the return to this
                                // screen, handled in onResume, starts the stream.
                                pendingStart = true;
                                if (wxCircleView.isSelected()) {
                                    if (getRoom() != null) {
                                        com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_share));
                                    }
                                    ShareHelper.shareToWechatMoments(shareContent, PushPreviewFragment2.this);
                                    // Covers the screen while the share app opens; onResume
                                    // dismisses it.
                                    loadingDialog.show();
                                }

                                if (wxFriendView.isSelected()) {
                                    if (getRoom() != null) {
                                        com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_share));
                                    }
                                    ShareHelper.shareToWechat(shareContent, PushPreviewFragment2.this);
                                    loadingDialog.show();
                                }

                                //qq
                                if (qqView.isSelected()) {
                                    if (getRoom() != null) {
                                        com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_share));
                                    }
                                    ShareHelper.shareToQQ(shareContent, PushPreviewFragment2.this);
                                    loadingDialog.show();
                                }

                                //qzone
                                if (qzoneView.isSelected()) {
                                    if (getRoom() != null) {
                                        com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_share));
                                    }
                                    ShareHelper.shareToQZone(shareContent, PushPreviewFragment2.this);
                                    loadingDialog.show();
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Records the start action, then asks the room to start pushing with screenType.
     */
    private void startLive() {
        if (getRoom() != null) {
            com.f.a.c_2.a(getRoom(), getResString(R.string.umeng_action_start_stream_start));
        }
        getRoom().startPush(screenType);
    }

    /**
     * Binds the five share toggles. The WeChat Moments, WeChat friend, QQ and QZone toggles form a
     * group where selecting one clears the other three, and tapping a selected one clears it, so
     * zero or one is selected; Weibo toggles on its own.
     */
    private void initShareButtons() {
        wxCircleView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivWXCircle);
        wxFriendView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivWXFriend);
        qqView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivQQ);
        qzoneView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivQZone);
        weiboView = (ImageView) rootView.findViewById(com.galmeto.bang.R.id.ivWeibo);
        wxCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxCircleView.isSelected()) {
                    wxCircleView.setSelected(false);
                } else {
                    wxCircleView.setSelected(true);
                    wxFriendView.setSelected(false);
                    qqView.setSelected(false);
                    qzoneView.setSelected(false);
                }
            }
        });

        wxFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxFriendView.isSelected()) {
                    wxFriendView.setSelected(false);
                } else {
                    wxFriendView.setSelected(true);
                    wxCircleView.setSelected(false);
                    qqView.setSelected(false);
                    qzoneView.setSelected(false);
                }
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqView.isSelected()) {
                    qqView.setSelected(false);
                } else {
                    qqView.setSelected(true);
                    wxCircleView.setSelected(false);
                    wxFriendView.setSelected(false);
                    qzoneView.setSelected(false);
                }
            }
        });

        qzoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qzoneView.isSelected()) {
                    qzoneView.setSelected(false);
                } else {
                    qzoneView.setSelected(true);
                    wxCircleView.setSelected(false);
                    wxFriendView.setSelected(false);
                    qqView.setSelected(false);
                }
            }
        });

        weiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An authorized Weibo platform flips the toggle directly; otherwise authorization
                // starts with this fragment as listener, and the toggle is set later by
                // onComplete, onError or onCancel.
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (platform.isAuthValid()) {
                    if (weiboView.isSelected()) {
                        weiboView.setSelected(false);
                    } else {
                        weiboView.setSelected(true);
                    }
                } else {
                    // Marks this authorization as pending so that the shared listener callbacks,
                    // which share calls also receive, change the Weibo toggle only for it.
                    awaitingAuth = true;
                    platform.setPlatformActionListener(PushPreviewFragment2.this);
                    platform.SSOSetting(platform.isClientValid() ? false : true);
                    platform.authorize();
                }
            }
        });

        // Without a valid WeChat client both WeChat toggles are hidden; otherwise Moments starts
        // preselected, so a plain start tap shares there and defers the stream.
        if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
            wxCircleView.setVisibility(View.GONE);
            wxFriendView.setVisibility(View.GONE);
        } else {
            wxCircleView.setSelected(true);
        }
        // Only QZone is hidden when the QQ client is invalid; the QQ toggle stays visible.
        if (!ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
            qzoneView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the soft keyboard for the theme field, then after 500 ms moves focus from the
     * container to the field and makes the field focusable.
     */
    private void showSoftKeyboard() {
        if (getRoom() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getRoom().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(themeEdit, 0);
            posterView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    themeContainer.clearFocus();
                    themeEdit.setFocusable(true);
                    themeEdit.setFocusableInTouchMode(true);
                    themeEdit.requestFocus();
                }
            }, 500);
        }
    }

    /**
     * Draws the poster area and start button from the stored poster and AuthStateManager's state.
     * With a poster, the state picks the label, the tip and whether start is enabled. Without one,
     * the add-poster image and poster-first tip are shown and start is always disabled, whatever
     * the state.
     */
    private void refreshAuthState() {
        TraceLog.log("updateAuthStateUI");
        String poster = SettingManager.getInstance().getLoginResult().getPoster();
        if (poster != null && !poster.isEmpty()) {
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            changePosterView.setVisibility(View.VISIBLE);
            // Loads the poster thumbnail through the application context, showing the placeholder
            // until it arrives.
            Glide.with(Framework.getApplication()).
                    load(SettingManager.getInstance().getLoginResult().getPosterThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .into(posterView);
            if (AuthStateManager.getInstance().getState() == AuthStateManager.STATUS_ERROR) {
                warningTipView.setVisibility(View.INVISIBLE);
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
                startLiveView.setEnabled(true);
            } else if (AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATE_PASS) {
                warningTipView.setVisibility(View.INVISIBLE);
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_get_url);
                startLiveView.setEnabled(false);
            } else if (AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATING) {
                warningTipView.setVisibility(View.VISIBLE);
                warningTipView.setText(com.galmeto.bang.R.string.kk_plugin_apply_state_applying_tip);
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_authorizing);
                startLiveView.setEnabled(false);
            } else if (AuthStateManager.getInstance().getState() == -1) {
                warningTipView.setVisibility(View.INVISIBLE);
                startLiveView.setEnabled(false);
                showAuthRefusedDialog();
            } else {
                warningTipView.setVisibility(View.INVISIBLE);
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
                startLiveView.setEnabled(true);
            }
        } else {
            changePosterView.setVisibility(View.GONE);
            posterView.setImageResource(com.galmeto.bang.R.drawable.bang_push_add_poster);
            posterView.setScaleType(ImageView.ScaleType.CENTER);
            warningTipView.setVisibility(View.VISIBLE);
            warningTipView.setText(com.galmeto.bang.R.string.push_preview_poster_first);
            if (AuthStateManager.getInstance().getState() == AuthStateManager.STATUS_ERROR) {
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
            } else if (AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATE_PASS) {
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
            } else if (AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATING) {
                // While authentication is pending, its applying tip replaces the poster-first tip
                // set just above.
                warningTipView.setVisibility(View.VISIBLE);
                warningTipView.setText(com.galmeto.bang.R.string.kk_plugin_apply_state_applying_tip);
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_authorizing);
            } else if (AuthStateManager.getInstance().getState() == -1) {
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
                showAuthRefusedDialog();
            } else {
                startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
            }
            startLiveView.setEnabled(false);
        }
    }


    /**
     * Builds the refusal message from the base text plus the reject reason on a new line when one
     * exists; for example, reason "X" gives the base text, a line break, then "X". The dialog
     * cannot be dismissed, so the user must either exit the room or open AuthGuideActivity to
     * retry.
     */
    private void showAuthRefusedDialog() {
        String reason = getResString(com.galmeto.bang.R.string.push_preview_authorize_refuse);
        if (AuthStateManager.getInstance().getRejectReason() != null &&
                !AuthStateManager.getInstance().getRejectReason().isEmpty()) {
            reason += ("\n" + AuthStateManager.getInstance().getRejectReason());
        }
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getRoom());
        builder.setMessage(reason);
        builder.setNegativeButtonRes(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getRoom().exitRoom();
            }
        });
        builder.setPositiveButton(com.galmeto.bang.R.string.push_preview_authorize_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getRoom(), AuthGuideActivity.class);
                getContext().startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Sends the theme to the server; both callbacks are empty, so neither success nor failure
     * changes the screen or blocks the start.
     */
    private void updateRoomTheme(final String theme) {
        ApiClient.enqueue(RequestBuilder.changeRoomTheme(theme), new ResultCallback<BaseBean>(BaseBean.class) {
            @Override
            protected void onSuccessData(Response response, BaseBean resBean) {

            }

            @Override
            protected void handleError(Throwable t, int code) {

            }
        });
    }

    /**
     * Checks an SD card, a login token and a network in that order, each failing with its own
     * toast, then offers a camera or gallery menu that dismisses itself after a choice.
     */
    private void showPosterPicker() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToastRes(getRoom(), R.string.kk_no_sdcard);
            return;
        }
        if (SettingManager.getInstance().getLoginResult().getToken() == null) {
            CommonUtil.showToastRes(getRoom(), R.string.kk_login_not_yet);
            return;
        }
        if (CommonUtil.getNetworkType(getRoom()) == 0) {
            CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.kk_error_no_network);
            return;
        }
        final ContextMenu menu = new ContextMenu(getRoom());
        menu.addItem(R.string.kk_take_photo_camera,
                com.galmeto.bang.R.color.kk_game_text_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                        menu.dismiss();
                    }
                }).addItem(
                R.string.kk_selsect_photo_grallery, com.galmeto.bang.R.color.kk_game_text_black,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pickFromGallery();
                        menu.dismiss();
                    }
                }).show();
    }

    /**
     * Points the camera app at a new timestamped file through EXTRA_OUTPUT, so the result is read
     * from captureFile rather than from the returned intent; a missing camera app is caught and
     * the tap does nothing.
     */
    private void takePhoto() {
        TraceLog.traceAction("pickCameraAvatar");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureFile = new File(cameraDir, createImageFileName());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds IMG_ plus the current time as yyyy_MM_dd_HH_mm_ss plus .jpg; the resolution is one
     * second, so captures within the same second map to the same name.
     */
    private String createImageFileName() {
        final Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return "IMG_" + dateFormat.format(date) + ".jpg";
    }

    /**
     * Below API 19 it uses ACTION_GET_CONTENT, from 19 on ACTION_PICK over external images; both
     * go through a chooser and return under galleryRequestCode.
     */
    private void pickFromGallery() {
        TraceLog.traceAction("pickGalleryAvatar");
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), galleryRequestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), galleryRequestCode);
        }
    }

    @Override
    public int getRoomKey() {
        return 3;
    }

    /**
     * A new handler bound to this fragment is created on each call.
     */
    @Override
    public RoomMessageCallback getMessageCallback() {
        return new RoomMessageHandler(this);
    }

    @Override
    public void onResumeUi() {
    }

    @Override
    public void onTypeChanged(int targetType) {
    }

    @Override
    public void onPauseUi() {
    }

    /**
     * Room info has arrived; uploadPoster checks this flag to decide how to re-enable the start
     * button.
     */
    @Override
    public void onRoomInfoUi() {
        canStart = true;
    }

    /**
     * Posts to the start button's UI thread to relabel and enable it and focus the theme field,
     * lifting the disabled get-URL state set when approval arrives.
     */
    @Override
    public void onRoomEntered() {
        super.onRoomEntered();
        if (startLiveView != null) {
            startLiveView.post(new Runnable() {
                @Override
                public void run() {
                    startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
                    startLiveView.setEnabled(true);
                    themeEdit.requestFocus();
                }
            });
        }
    }

    @Override
    public boolean isUiFullScreen() {
        return false;
    }

    @Override
    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams layoutParams) {
        return null;
    }

    @Override
    public void onReceiver(EventWrapper.MessageEvent event) {
        switch (event.message.getMsgType()) {
            case -65529:
                // This message type runs refreshAuthState again, and on approval asks for the
                // push URL as the first refresh does; all other types are ignored.
                refreshAuthState();
                // The approval check runs after the redraw, so the button already shows the
                // get-URL label when the request is made.
                if (AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATE_PASS && getRoom() != null) {
                    getRoom().requestPushUrl();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. The gallery branch turns the returned Uri into a file
     * path; the camera branch checks that the camera app actually wrote captureFile. Either path
     * is then uploaded, and missing data ends with a file-not-found toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case galleryRequestCode:
                    if (data != null && data.getData() != null) {
                        Uri originalUri = data.getData();
                        String filePath = AppUtils.getPathFromUri(getRoom(), originalUri);
                        uploadPoster(filePath);
                    } else {
                        CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.kk_error_file_not_found);
                        return;
                    }
                    break;
                case cameraRequestCode:
                    if (captureFile == null || !captureFile.exists()) {
                        CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.kk_error_file_not_found);
                        return;
                    }
                    String capturePath = AppUtils.getPathFromUri(getRoom(), Uri.fromFile(captureFile));
                    uploadPoster(capturePath);
                    break;
            }
        }
    }

    /**
     * Queues the upload and then shows the progress dialog. On success the dialog closes and the
     * uploaded uri is stored as the login poster, so later redraws and share payloads use it; the
     * view updates are posted to the UI thread. On failure the dialog closes and a toast is shown.
     */
    private void uploadPoster(String filePath) {
        UploadTask task = new UploadTask(filePath, 15);
        UploadManager.getInstance().upload(task, new UploadCallback() {
            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(String uri, String thumbUrl, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                SettingManager.getInstance().getLoginResult().setPoster(uri);
                startLiveView.post(new Runnable() {
                    @Override
                    public void run() {
                        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        warningTipView.setVisibility(View.INVISIBLE);
                        // With room info already present the button is just enabled; otherwise the
                        // auth state is redrawn and a push URL requested.
                        if (canStart) {
                            startLiveView.setEnabled(true);
                            startLiveView.setText(com.galmeto.bang.R.string.push_preview_start);
                        } else {
                            refreshAuthState();
                            if (getRoom() != null) {
                                getRoom().requestPushUrl();
                            }
                        }
                        Glide.with(Framework.getApplication())
                                .load(thumbUrl)
                                .placeholder(R.drawable.placeholder)
                                .into(posterView);
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonUtil.showToastRes(getRoom(), com.galmeto.bang.R.string.main_apply_new_photo_upload_failed);
            }
        });
        progressDialog.show();
    }

    /**
     * Listener callbacks are moved onto the UI thread. The Weibo toggle is selected only when a
     * Weibo authorization is pending, and the flag is cleared so later share completions leave it
     * alone.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        Log.e("----", "----- onComplete ");
        if (getRoom() != null) {
            getRoom().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (awaitingAuth && weiboView != null) {
                        weiboView.setSelected(true);
                        awaitingAuth = false;
                    }
                }
            });
        }

    }

    /**
     * A failed pending Weibo authorization leaves the toggle unselected and clears the pending
     * flag.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.e("----", "----- onError ");
        if (getRoom() != null) {
            getRoom().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (awaitingAuth && weiboView != null) {
                        weiboView.setSelected(false);
                        awaitingAuth = false;
                    }
                }
            });
        }
    }

    /**
     * A cancelled pending Weibo authorization is handled the same way as a failure.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        Log.e("----", "----- onCancel ");
        if (getRoom() != null) {
            getRoom().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (awaitingAuth && weiboView != null) {
                        weiboView.setSelected(false);
                        awaitingAuth = false;
                    }
                }
            });
        }
    }

    /**
     * When the share target's client is not valid, a toast names the missing app for Wechat or
     * WechatMoments, QZone and SinaWeibo; other platforms get no message.
     */
    @Override
    public void onClientChecked(boolean clientValid, Platform platform) {
        if (!clientValid) {
            if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                CommonUtil.showToast(getRoom(), getResString(R.string.bang_room_share_weixin_none));
            }

            if (QZone.NAME.equals(platform.getName())) {
                CommonUtil.showToast(getRoom(), getResString(R.string.bang_room_share_qq_none));
            }

            if (SinaWeibo.NAME.equals(platform.getName())) {
                CommonUtil.showToast(getRoom(), getResString(R.string.bang_room_share_weibo_none));
            }
        }
    }
}
