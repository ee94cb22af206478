package com.galmeto.bang.room.landscape;

import android.widget.RelativeLayout;

import com.b.a.d.d.a.d_2;
import com.b.a.g_2;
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


    /**
     * A value of 0 removes the parent-top rule. The container then sits 114 dp from the top, e.g.
     * 342 px at density 3.
     */
    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams containerLayoutParams) {
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        containerLayoutParams.topMargin = CommonUtil.dp2px(getRoom(), 114.0F);
        return containerLayoutParams;
    }

    @Override
    public void onRoomInfoUi() {
        super.onRoomInfoUi();
        // 加载模糊处理后的海报
        g_2.a(getRoom()).a(getActorInfo().getPoster()).h().a(new d_2[]{new BlurTransformation(getRoom())}).a(getRoom().getPosterView());

    }
}
