/*
 * A bottom-anchored, screen-wide dialog with mirror, microphone and camera-switch buttons. Each
 * tap is forwarded to the SettingsListener when one was given. The owner reports the resulting
 * states back through setMicOn and setMirrorOn, which restyle the matching button.
 */
package com.galmeto.bang.push;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmeto.bang.R;

public class PushSettingDialog extends Dialog {
    private Context context;
    /**
     * May be null, in which case taps do nothing.
     */
    private SettingsListener listener;
    private TextView micView, mirrorView, switchCameraView;

    public interface SettingsListener {
        void onMirrorClick();
        void onSwitchCameraClick();
        void onMicClick();
    }

    public PushSettingDialog(Context context, SettingsListener listener) {
        super(context, R.style.transparentDialogTheme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_dialog_push_setting);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The width is set from the display's pixel width so the dialog spans the screen, while
        // the BOTTOM gravity pins it to the lower edge.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.popupAnimation);
        // These views exist only after onCreate, which runs the first time the dialog is shown.
        mirrorView = (TextView) findViewById(R.id.tvMirror);
        micView = (TextView) findViewById(R.id.tvMic);
        switchCameraView = (TextView) findViewById(R.id.tvSwitchCamera);
        mirrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMirrorClick();
            }
        });
        micView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMicClick();
            }
        });
        switchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSwitchCameraClick();
            }
        });
    }

    /**
     * Before the dialog has been created micView is null and the call is ignored. The update is
     * posted to the view, so it may be called from any thread and takes effect on the UI thread.
     */
    public void setMicOn(final boolean on) {
        if (micView != null) micView.post(new Runnable() {
            @Override
            public void run() {
                // On shows the normal icon with black text; off shows the disabled icon with grey
                // text.
                if (on) {
                    micView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bang_btn_push_setting_mic, 0, 0);
                    micView.setTextColor(0xff000000);
                } else {
                    micView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bang_push_mic_disable, 0, 0);
                    micView.setTextColor(0xffc5c5c5);
                }
            }
        });
    }

    /**
     * Same rules as setMicOn: ignored before onCreate, and posted to the view's thread.
     */
    public void setMirrorOn(final boolean on) {
        if (mirrorView != null) mirrorView.post(new Runnable() {
            @Override
            public void run() {
                if(on){
                    mirrorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bang_btn_push_setting_mirror, 0, 0);
                    mirrorView.setTextColor(0xff000000);
                }else {
                    mirrorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bang_push_mirror_disable, 0, 0);
                    mirrorView.setTextColor(0xffc5c5c5);
                }
            }
        });
    }
}
