/*
 * Wires the landscape room's bottom bar. The return button calls the fragment delegate's
 * onRoomEnter, and the chat button gets whatever listener the owner passes in.
 */
package com.galmeto.bang.room.landscape;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.bang.R;

/**
 * 底部bar
 *
 */
public class BottomBar {

    protected LandscapeRoomFragment fragment;
    protected View rootView;

    //返回按钮
    private ImageView returnButton = null;
    //聊天按钮
    private ImageView chatButton = null;

    public BottomBar(LandscapeRoomFragment parent, View view) {
        fragment = parent;
        rootView = view;

        returnButton = (ImageView) view.findViewById(R.id.return_btn);
        chatButton = (ImageView) view.findViewById(R.id.chat_btn);
        // returnClickListener is a field initialiser, so it is already set when the constructor
        // body reaches this line.
        returnButton.setOnClickListener(returnClickListener);
    }


    public void setChatClickListener(View.OnClickListener chatClickListener) {
        // Does nothing if the layout has no chat button.
        if (chatButton != null) {
            chatButton.setOnClickListener(chatClickListener);
        }
    }

    private View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.getDelegate().onRoomEnter();
        }
    };
}
