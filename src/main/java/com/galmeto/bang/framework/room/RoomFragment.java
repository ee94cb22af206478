/*
 * Base fragment for one room screen, which RoomFragmentManager stores under a key derived from
 * getFragmentType(). It owns a RoomDelegate that routes lifecycle calls to the BaseRoom returned
 * by getRoom(), and tracks two flags: viewCreated, set once the activity is created and checked by
 * the broadcaster before forwarding events, and roomInfoInited, which gates socket reconnects in
 * the delegate. Room id, type, state and actor info are all read through getRoom(), which
 * subclasses supply.
 */
package com.galmeto.bang.framework.room;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.FrameworkUtils.BitFlags;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.framework.util.TraceLog;

public abstract class RoomFragment extends BaseFragment implements RoomEvents {
    public RoomPopup roomView;

    protected boolean roomInfoInited;

    private boolean viewCreated = false;

    /**
     * Built during construction, before any subclass fields are assigned, so an overriding
     * createDelegate must not depend on them.
     */
    public RoomDelegate delegate = createDelegate();

    public RoomDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset here and set again by notifyViewCreated, which also asks the delegate to refresh
        // and so retries any pending socket on the room.
        viewCreated = false;
        notifyViewCreated();
    }

    public RoomDelegate createDelegate() {
        return new DefaultRoomDelegate(this) {};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public BaseRoom getRoom() {
        return null;
    }

    public abstract int getFragmentType();

    public abstract RoomMessageCallback getMessageCallback();

    public int getRoomMode(int fragmentType) {
        // Masks this fragment's own type with 3 rather than the argument, e.g. type 10 gives 2 and
        // type 5 gives 1.
        return getFragmentType() & 3;
    }

    public void setRoomInfoInited(boolean roomInfoInited) {
        this.roomInfoInited = roomInfoInited;
    }

    public int getRoomType() {
        return getRoom().getRoomSource();
    }

    public int getRoomState() {
        return getRoom().getStreamType();
    }

    public long getRoomId() {
        return getRoom().getRoomId();
    }

    public ActorInfoBean getActorInfo() {
        return getRoom().getActorInfo();
    }

    public String getResourceString(int id) {
        return AppInfo.getString(id);
    }

    protected int getTopMargin() {
        return 0;
    }

    public void onKeyboardHide(int keyboardH, int visiableH) {
        TraceLog.log("onkeyboardhide +surfaceView height" + getSurfaceView().getHeight()+",visibleH="+visiableH);
    }

    @Override
    public void onRoomInfoUi() {
        if (roomInfoInited) {
            TraceLog.log("on room info inted get gift data");
        }
    }

    public boolean isRoomInfoInited() {
        return roomInfoInited;
    }

    @Override
    public boolean isUiFullScreen() {
        return false;
    }

    /**
     * 子fragment通知父fragment，view 被创建了
     */
    public void notifyViewCreated() {
        TraceLog.log("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
        viewCreated = true;
        getDelegate().onRoomRefresh();
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams lp) {
        // The incoming params are not used; a fresh match-parent layout aligned to the top is
        // built on each call.
        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // When the type flag check passes only the top margin is set; otherwise margins apply only
        // when the stream type is not 2.
        if (BitFlags.isBitTwoSet(getFragmentType())) {
            params.topMargin = getTopMargin();
        } else {
            if (getRoomState() != 2) {
                params.topMargin = getTopMargin();
                if (getRoomType() == 2 || getRoomType() == 9) {
                    // Bottom margin reserves shortSide * 9/16 below the top margin (3/4 for type
                    // 1), e.g. longSide 1920, measuredSysH 60, shortSide 1080, top 0 gives 1920 -
                    // 60 - 607.5 = 1252 after truncation.
                    params.bottomMargin = (int) (AppEnvironment.longSide - AppEnvironment.measuredSysH - AppEnvironment.shortSide * 9.0f / 16.0f - getTopMargin());
                } else if (getRoomType() == 1) {
                    params.bottomMargin = (int) (AppEnvironment.longSide - AppEnvironment.measuredSysH - AppEnvironment.shortSide * 3.0f / 4.0f - getTopMargin());
                }
            }
        }
        return params;
    }

    public Drawable getBackground() {
        return new ColorDrawable(0xFF000000);
    }

    public View getSurfaceView() {
        return getRoom().findViewById(getRoom().getVideoViewId());
    }
}
