/*
 * Shows a long, centered Toast whose custom view has a message text and an icon from the
 * bang_room_toast layout. Each call inflates a new layout and builds a new Toast.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.bang.framework.R;

/**
 * 用于在房间内显示 Toast.
 */
public class ToastHelper {

    /**
     * These static fields are overwritten on every call and keep the views of the most recent
     * toast.
     */
    private static TextView messageView;
    private static ImageView iconView;

    public static void show(Context context, String message, int icon) {
        View layout = LayoutInflater.from(context).inflate(R.layout.bang_room_toast, null);

        messageView = (TextView) layout.findViewById(R.id.toast_message);
        iconView = (ImageView) layout.findViewById(R.id.toast_img);
        messageView.setText(message);
        // The icon is a drawable resource id.
        iconView.setImageResource(icon);

        // A custom view is set here, so the text and icon come from the inflated layout rather
        // than from Toast.makeText.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
