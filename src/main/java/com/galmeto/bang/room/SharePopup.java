/*
 * Builds the share popup for a room screenshot. The constructor fixes one ShareContent from the
 * actor and the image path. createView inflates the layout once and wires a click listener for
 * each share target, plus close handlers. The PopupContent methods give the popup its size,
 * animation and background. Each share listener passes the same shareContent and authListener to
 * ShareHelper, then dismisses roomPopup if one was given. authListener forwards results to
 * shareListener, reading the field when the callback arrives, so it only needs to be set before a
 * result comes back.
 */
package com.galmeto.bang.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.share.content.ShareAuthListener;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.share.content.ShareHelper;
import com.galmeto.bang.framework.ui.view.popup.PopupContent;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.ui.view.popup.SharePopup.ShareListener;
import com.galmeto.bang.framework.util.CommonUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class SharePopup implements PopupContent {

    private View shareView;

    private Context context;

    private String imagePath;

    private ActorInfoBean actorInfo;

    private ShareContent shareContent;

    private ShareAuthListener authListener;

    private RoomPopup roomPopup;

    /**
     * actor must be non-null, since its nickname and actor id are read here. The nickname becomes
     * the share channel and imagePath becomes the image URL.
     */
    public SharePopup(Context context, ActorInfoBean actor, String imagePath, RoomPopup roomPopup) {
        this.imagePath = imagePath;
        this.actorInfo = actor;
        this.context = context;
        shareContent = new ShareContent();
        shareContent.setType(2);
        shareContent.setChannel(this.actorInfo.getNickname());
        shareContent.setImageUrl(this.imagePath);
        shareContent.setId(this.actorInfo.getActorId());

        authListener = new ShareAuthListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                if (shareListener != null) {
                    shareListener.onShareSuccess(platform);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (shareListener != null) {
                    shareListener.onShareError(platform);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (shareListener != null) {
                    shareListener.onShareCancel(platform);
                }
            }

            @Override
            public void onClientChecked(boolean clientCheckResult, Platform platform) {
                // Wechat and WechatMoments share one toast. A platform matching none of the three
                // names gets no toast.
                if (!clientCheckResult) {// 客户端未安装
                    if (Wechat.NAME.equals(platform.getName())
                            || WechatMoments.NAME.equals(platform.getName())) {
                        CommonUtil.showToast(SharePopup.this.context, SharePopup.this.context
                                .getString(R.string.bang_room_share_weixin_none));
                    }
                    if (QZone.NAME.equals(platform.getName())) {
                        CommonUtil.showToast(SharePopup.this.context, SharePopup.this.context
                                .getString(R.string.bang_room_share_qq_none));
                    }
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        CommonUtil.showToast(SharePopup.this.context, SharePopup.this.context
                                .getString(R.string.bang_room_share_weibo_none));
                    }
                }
            }
        };

        this.roomPopup = roomPopup;

    }


    /**
     * These listener fields are initialised before the constructor body runs, but they read
     * shareContent and authListener only on click, when both are set.
     */
    private View.OnClickListener weixinCircleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dismiss follows the share call at once, without waiting for its result.
            ShareHelper.shareToWechatMoments(shareContent, authListener);
            if (roomPopup != null) {
                roomPopup.dismiss();
            }
        }
    };

    private View.OnClickListener qqShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.shareToQQ(shareContent, authListener);
            if (roomPopup != null) {
                roomPopup.dismiss();
            }
        }
    };

    private View.OnClickListener qZoneShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.shareToQZone(shareContent, authListener);
            if (roomPopup != null) {
                roomPopup.dismiss();
            }

        }
    };

    private View.OnClickListener weiboShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.shareToWeibo(shareContent, authListener);
            if (roomPopup != null) {
                roomPopup.dismiss();
            }
        }
    };

    private View.OnClickListener weixinFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.shareToWechat(shareContent, authListener);
            if (roomPopup != null) {
                roomPopup.dismiss();
            }
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCloseClicked();
        }
    };


    /**
     * Package-private and possibly null; each auth callback tests it before use.
     */
    ShareListener shareListener;

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public View createView() {
        // The view is built once; later calls return the same instance with its listeners already
        // bound.
        if (shareView != null) {
            return shareView;
        }

        // Inflated with no parent, so the layout root's own layout params are not applied.
        shareView = LayoutInflater.from(context).inflate(
                R.layout.kk_bang_screenshot_layout, null);
        shareView.setFocusable(true);

        shareView.findViewById(R.id.weixin_share_friend).setOnClickListener(
                weixinFriendListener);
        shareView.findViewById(R.id.weixin_share_circle).setOnClickListener(
                weixinCircleListener);
        shareView.findViewById(R.id.qq_share).setOnClickListener(
                qqShareListener);
        shareView.findViewById(R.id.qqZone_share).setOnClickListener(
                qZoneShareListener);
        shareView.findViewById(R.id.weibo_share).setOnClickListener(
                weiboShareListener);
        // Taps on the backdrop close the popup, as does the cancel button below.
        shareView.findViewById(R.id.bang_screenshot_layout)
                .setOnClickListener(closeListener);
        shareView.findViewById(R.id.cancel_btn).setOnClickListener(
                closeListener);

        ImageView screenshotView = (ImageView) shareView
                .findViewById(R.id.bang_screenshot_pic);

        // decodeScreenshot gives null for a missing file, and BitmapFactory gives null for data it
        // cannot decode; either way the image view is left empty.
        Bitmap bitmap = decodeScreenshot(imagePath);
        screenshotView.setImageBitmap(bitmap);

        // 拦截图片上的点击，不触发关闭
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return shareView;
    }


    /**
     * Empty hook called by the default closeListener; it does nothing unless overridden.
     */
    public void onCloseClicked() {

    }

    /**
     * Must run before createView to take effect, because createView binds the field's current
     * value to the backdrop and cancel views.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onRelease() {

    }

    /**
     * Both offsets are 0, so the popup content is placed with no shift.
     */
    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getTouchOffset() {
        return 0;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * With a navigation bar, for example longSide 1920 and statusBarHeight 72, the height is 1848
     * px. With no navigation bar it is MATCH_PARENT.
     */
    @Override
    public int getHeight() {
        //虚拟键的时候设置高度填充虚拟键上面的部分
        return AppEnvironment.navigationBarHeight > 0
                ? AppEnvironment.longSide - AppEnvironment.statusBarHeight
                : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    /**
     * Returns null when the file cannot be opened; the exception is only printed.
     */
    private Bitmap decodeScreenshot(String imagePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(
                    imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_80);
    }

}
