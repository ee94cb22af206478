/*
 * A start-of-stream preview page that inflates fragment_push_preview in a non-full-screen room. It
 * handles room messages through a RoomMessageHandler built around the fragment. markStarted is
 * called twice: once from onCreate through initPreview, and again in onActivityCreated.
 */
package com.galmeto.bang.push;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.push.message.RoomMessageHandler;
import com.galmeto.bang.push.room.BasePushRoomFragment;

public class PushPreviewFragment extends BasePushRoomFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPreview();
    }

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
        return R.layout.fragment_push_preview;
    }

    private void initPreview() {
        markStarted();
    }

    @Override
    public int getRoomKey() {
        return 2;
    }

    @Override
    public RoomMessageCallback getMessageCallback() {
        return new RoomMessageHandler(this);
    }

    @Override
    public boolean isUiFullScreen() {
        return false;
    }
}
