/*
 * Shows a room actor's avatar, shortened nickname, follow button and network speed label.
 * updateActor stores the actor and posts message 2 to the view's Handler, whose handleMessage
 * calls updateSimpleInfo to fill the views and decide whether the follow button shows. Tapping the
 * follow button plays a frame animation, waits for the sum of its frame durations, hides the
 * button and sends the follow request. A success code of 0 records the id in SettingManager and
 * notifies followSuccessListener. resetState and destroy clear the actor and drop pending handler
 * work; the child views are looked up in onFinishInflate, so methods that touch them need
 * inflation to have finished.
 */
package com.galmeto.bang.room.vert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.view.pull2refresh.util.LoadingDialog;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CircleImageView;
import com.galmeto.bang.framework.widget.NameCardDialog;
import com.galmeto.basic.ws.util.Log;

import retrofit2.Response;

/**
 * 主播信息预览
 */
public class ActorInfoView extends RelativeLayout {
    private final String tag = ActorInfoView.class.getSimpleName();

    private ActorInfoBean actor;
    private Handler handler;
    private CircleImageView avatarView;
    private TextView nickView;
    private ImageView attentionButton;
    private ActionListener actionListener;
    private int type;
    private boolean shown;
    private Context context;
    private long actorId;

    /**
     * 网速显示
     */
    private TextView speedView;
    private int speedNormalColor = Color.parseColor("#ffffff");
    private int speedAlertColor = Color.parseColor("#f64b4b");
    private AnimationDrawable attentionAnimation;

    public ActorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A Handler built without a Looper binds to the looper of the thread that creates the
        // view, so updateSimpleInfo runs there; only what code 2 is acted on and other codes are
        // ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        ActorInfoBean actor1 = (ActorInfoBean) msg.obj;
                        if (actor1 != null) {
                            updateSimpleInfo(actor1);
                        }
                        break;
                }
            }
        };

    }
    public void hideAttentionButton() {
        if(attentionButton!=null) {
            attentionButton.setVisibility(GONE);
        }
    }

    public void showAttentionButton() {
        if(attentionButton!=null) {
            attentionButton.setVisibility(VISIBLE);
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 初始化头像，昵称，网络信息，关注按钮
     */
    private void initViews() {
        Log.v(tag, "init");
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        // This listener is set before the edit-mode check, so it exists in the layout editor too;
        // it passes the current actor, which is null before updateActor or after resetState and
        // destroy.
        findViewById(R.id.simple_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onActorClicked(actor);
                }
            }
        });


        // In the layout editor setup stops here, leaving nickView, attentionButton and speedView
        // null; hideAttentionButton, showAttentionButton and setSpeed check for that.
        if (isInEditMode()) {
            return;
        }
        avatarView.setDrawBackground(true);
        nickView = (TextView) findViewById(R.id.nick);
        attentionButton = (ImageView) findViewById(R.id.attention_btn);
        attentionButton.setVisibility(VISIBLE);
        attentionButton.setImageResource(R.drawable.bang_attention_start);
        attentionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.f.a.c_2.a(context, context.getString(R.string.umeng_action_room_follow));
                attentionButton.setImageResource(R.drawable.bang_room_attention_anim);
                attentionAnimation = (AnimationDrawable) attentionButton.getDrawable();
                attentionAnimation.start();
                // The delay is the whole animation length, e.g. 10 frames of 50 ms give a 500 ms
                // wait before the follow request.
                int durationTime = 0;
                for (int i = 0, len = attentionAnimation.getNumberOfFrames(); i < len; i++) {
                    durationTime += attentionAnimation.getDuration(i);
                }
                // 动画播放完后发起关注
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The button is hidden before the request goes out; handleError makes it
                        // visible again if the call fails.
                        ActorInfoView.this.attentionButton.setVisibility(GONE);
                        followActor();
                    }
                }, durationTime);
            }
        });


        speedView = (TextView) findViewById(R.id.netspeed);
        speedView.setVisibility(GONE);
    }

    public void followActor() {
        // With no actor set yet, a tap does nothing after the animation.
        if (actor != null) {
            requestFollow(actor.getActorId());
        }
    }

    private void requestFollow(final long userId) {
        ApiClient.enqueue(RequestBuilder.followUser(userId), new ResultCallback<BaseBean>(BaseBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, BaseBean data) {
                // The tag code is parsed as an int, so a non-numeric code throws here; 0 means
                // success and any other code is turned into a toast by ErrorCodes while the button
                // stays hidden.
                final int code = Integer.parseInt(data.getTagCode());

				if(code==0){
					attentionButton.setVisibility(View.GONE);
                    LoadingDialog.dismiss();
                    SettingManager.getInstance().addFollowId(userId);
                    if (followSuccessListener != null) {
                        followSuccessListener.onFollowChanged(userId);
                    }
                    // The animation is stopped and the first-frame image restored so the next time
                    // the button shows it starts from the beginning.
                    if (attentionAnimation != null) {
                            if (attentionAnimation.isRunning()) {
                                attentionAnimation.stop();
                            }
                        }
//                   初始化值
					attentionButton.setImageResource(R.drawable.bang_attention_start);
				}else{
                    CommonUtil.showToast(context, ErrorCodes.getErrorMessage(code));
                }
            }

            @Override
            protected void handleError(Throwable error, int code) {
                // A failed call brings the button back so the user can tap it again.
                attentionButton.setVisibility(VISIBLE);
            }
        });
    }

    public void setFollowSuccessListener(NameCardDialog.OnFollowChangeListener followSuccessListener) {
        this.followSuccessListener = followSuccessListener;
    }

    /**
     * Receives the followed user's id after a successful follow request.
     */
    NameCardDialog.OnFollowChangeListener followSuccessListener;

    public void setShown(boolean shown) {
        Log.v(tag, "onShow : " + shown);
        this.shown = shown;
    }

    /**
     * 设置事件监听
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The view stays invisible until the next updateActor; removing all handler callbacks drops a
     * queued message 2 and any delayed follow runnable, so a follow started for the previous actor
     * does not fire.
     */
    public synchronized void resetState(final int type, long actorId) {
        this.actorId= actorId;
        this.type = type;
        setVisibility(INVISIBLE);
        avatarView.setImageResource(R.drawable.bang_default_heand);
        actor = null;
        handler.removeCallbacksAndMessages(null);
        nickView.setText(null);
    }

    /**
     * 清除数据
     */
    public void destroy() {
        // Same clearing as resetState, but visibility, type and actorId are left as they were.
        Log.v(tag, "destroy ");
        avatarView.setImageResource(R.drawable.bang_default_heand);
        actor = null;
        handler.removeCallbacksAndMessages(null);
        nickView.setText(null);
    }

    /**
     * 设置主播数据
     *
     * @param actor
     */
    public synchronized void updateActor(ActorInfoBean actor) {
        // A null actor is ignored and the previous one is kept.
        Log.v(tag, "updateRoominfo " + actor);
        if (actor != null) {
            this.actor = actor;
            Message.obtain(handler, 2, actor).sendToTarget();
        }
    }

    private synchronized void updateSimpleInfo(ActorInfoBean actor) {
        Log.v(tag, "updateSimple " + actor);
        if (actor != null) {
            setVisibility(VISIBLE);
            // An empty portrait URL keeps whatever image is already shown, such as the default set
            // by resetState.
            if (!TextUtils.isEmpty(actor.getPortrait())) {
                Glide.with(context).load(actor.getPortrait()).dontAnimate().placeholder(R.drawable.bang_default_heand).into(avatarView);
            }
            String nickName = actor.getNickname();
            // Names over five characters are cut, e.g. "abcdefg" becomes "abcde..."; null or short
            // names pass through unchanged.
            if (!TextUtils.isEmpty(nickName) && nickName.length() > 5) {
                nickName = nickName.substring(0, 5) + "...";
            }

            nickView.setText(nickName);
            // Login is judged by a non-empty token in the stored login result.
            boolean hasLogin = !TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken());
            long id = actor.getActorId();
            // The button is hidden for yourself and for actors you already follow while logged in.
            boolean isSelf = id == SettingManager.getInstance().getLoginResult().getUserId();
            if (isSelf) {
                attentionButton.setVisibility(GONE);
            } else if (hasLogin && SettingManager.getInstance().isFollowing(id)) {
                attentionButton.setVisibility(GONE);
            } else {
                attentionButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置网络速度
     *
     * @param speed
     */
    public void setSpeed(final float speed) {
        if (speedView != null) {
            // Posting to speedView lets callers on any thread update the label, since the text is
            // set on the view's thread.
            speedView.post(new Runnable() {
                @Override
                public void run() {
                    // Rounds to one decimal, e.g. 3.46 becomes 34.6, rounds to 35, gives 3.5; a
                    // speed under 0.05 rounds to 0.0 and uses the alert color.
                    float value = Math.round(speed * 10) / 10.0f;
                    if (value > 0) {
                        speedView.setTextColor(speedNormalColor);
                    } else {
                        speedView.setTextColor(speedAlertColor);
                    }
                    speedView.setVisibility(VISIBLE);
                    speedView.setText(String.valueOf(value) + " KB/s");
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    private FollowListener followListener;
    private final int maxFollowLimit =2;

    /**
     * Notified when the avatar and name area is tapped.
     */
    public interface ActionListener {
        /**
         * 主播区域被点击
         *
         * @param actor
         */
        void onActorClicked(ActorInfoBean actor);
    }

    public interface FollowListener {
    }
}
