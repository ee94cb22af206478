/*
 * Reuses the vertical full-screen room for a poster screen. It moves the container down and shows
 * a blurred actor poster once room info arrives.
 */
package com.galmeto.bang.room.landscape;

import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.room.vert.BlurTransformation;
import com.galmeto.bang.room.vert.VertFullRoomFragment;

/**
 * 海报界面
 *
 */

public class LandscapeRoomPoster extends VertFullRoomFragment {

    protected void initViews() {
        super.initViews();
    }


    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams containerLayoutParams) {
        // A value of 0 removes the ALIGN_PARENT_TOP rule, so the 114 dp top margin positions the
        // container.
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        containerLayoutParams.topMargin = CommonUtil.dp2px(getRoom(), 114.0F);
        return containerLayoutParams;
    }

    @Override
    public void onRoomInfoUi() {
        super.onRoomInfoUi();
        // 加载模糊处理后的海报
        Glide.with(getRoom()).load(getActorInfo().getPoster()).dontAnimate().transform(new BlurTransformation(getRoom())).into(getRoom().getPosterView());

    }
}
