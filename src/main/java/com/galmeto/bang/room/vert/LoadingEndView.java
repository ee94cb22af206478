/*
 * Drives the vertical room's loading screen: a blurred background thumbnail, the loading layout
 * and an end-of-video panel inflated on first use from a ViewStub. dispatchMessage handles what
 * codes 16, 17 and 19 to 23 and passes any other code to RoomLoadingView. The rootView,
 * loadingLayout, extraView, extraViewStub, bufferPercent, context and fragment fields come from
 * the superclass. Once inflated, the end panel is reused and only shown or hidden.
 */
package com.galmeto.bang.room.vert;

import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.room.BaseRoomFragment;
import com.galmeto.bang.room.RoomLoadingView;
import com.galmeto.basic.ws.util.Log;

public class LoadingEndView extends RoomLoadingView {
    private final String tag = LoadingEndView.class.getSimpleName();
    private TextView endMessageView;
    private ImageView loadingThumb;
    private ImageView loadingIcon;

    /**
     * The loading icon is hidden from construction on; only the thumbnail and loading layout are
     * shown.
     */
    public LoadingEndView(BaseRoomFragment fragment, View rootView, ViewStub extraStub) {
        super(fragment, rootView, extraStub);
        loadingThumb = ((ImageView) rootView.findViewById(R.id.loading_thumb));
        loadingIcon = ((ImageView) rootView.findViewById(R.id.loading_icon));
        loadingIcon.setVisibility(View.GONE);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        Log.v(tag, "handleMessage " + msg.what);
        // Any code not matched below falls through to the superclass handler.
        boolean handled = false;
        switch (msg.what) {
            // Message 16 hides the background thumb and the loading view without checking the
            // buffer percent.
            case 16:
                hideLoadingThumb();
                rootView.setVisibility(View.GONE);
                handled = true;
                break;
            case 20:
                Log.i(tag, "handle MSG_SET_LOADING_PERCENT : " + bufferPercent + " -> " + msg.arg1);
                bufferPercent = msg.arg1;
                // Values outside 1..100 count as 0, so the thumb hides only at exactly 100.
                int percent = 0;
                if (bufferPercent > 0 && bufferPercent <= 100) {
                    percent = bufferPercent;
                }
                if (percent >= 100) {
                    hideLoadingThumb();
                }
                handled = true;
                break;
            case 17:
                Log.i(tag, "handle MSG_SET_LOADING_TXT");
                // Once video is playing, a late loading message (a socket reconnect) must not cover it.
                if (!fragment.getDelegate().isActive())
                    rootView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                handled = true;
                break;
            // Codes 19 and 21 both show the end panel with the end-of-video text, inflating it the
            // first time.
            case 19:
            case 21:
                inflateEndView();
                extraView.setVisibility(View.VISIBLE);
                endMessageView.setText(R.string.kk_bang_room_end_video);
                handled = true;
                break;
            case 22:
                // If the end panel was never inflated there is nothing to hide; endMessageView is
                // set with extraView, so it is non-null here.
                if (extraView != null) {
                    extraView.setVisibility(View.GONE);
                    endMessageView.setText("");
                }
                handled = true;
                break;
            case 23:
                // msg.obj must be the thumbnail URL as a String; another type throws
                // ClassCastException.
                loadThumb((String) msg.obj);
                handled = true;
                break;
        }
        if (!handled) {
            super.dispatchMessage(msg);
        }
    }

    /**
     * ViewStub.inflate may only be called once, so the null check under the lock keeps a second
     * call from inflating again.
     */
    private synchronized void inflateEndView() {
        if (extraView == null) {
            extraView = extraViewStub.inflate();
            endMessageView = (TextView) extraView.findViewById(R.id.kk_room_end_video_msg);
            bindViews(extraView);
        }
    }

    @Override
    protected void bindViews(View endView) {
        Log.v(tag, "onEndViewModify");
    }

    public void setEndMessage(int resId) {
        inflateEndView();
        // Lets callers show any text resource in the end panel, inflating and revealing it as
        // needed.
        if (!extraView.isShown()) {
            extraView.setVisibility(View.VISIBLE);
        }
        endMessageView.setText(resId);
    }

    @Override
    public void init(long roomId) {
        // Starting a new room hides an end panel left from the previous one.
        super.init(roomId);
        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }
    }

    private void loadThumb(String url) {
        loadingThumb.setVisibility(View.VISIBLE);
        // Glide loads the URL and blurs it with BlurTransformation before showing it in the thumb.
        Glide.with(context).load(url).dontAnimate().transform(new BlurTransformation(context)).into(loadingThumb);

    }

    /**
     * 隐藏背景图
     */
    private void hideLoadingThumb() {
        // The 750 ms fade starts only when the thumb is currently shown on screen.
        if (loadingThumb.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
            anim.setDuration(750);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            loadingThumb.startAnimation(anim);
        }
        loadingThumb.setVisibility(View.GONE);
    }

    @Override
    protected int getBackgroundRes() {
        return 0;
    }

}
