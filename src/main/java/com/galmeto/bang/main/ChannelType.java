/*
 * Ties each sub-channel id string to a numeric code and, for store channels, an AdRenderer that
 * shows and sizes that store's badge in an ImageView. fromChannelId picks the constant for an id,
 * and LoadingActivity draws the badge only when the build's channel settings agree with it.
 */
package com.galmeto.bang.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.util.CommonUtil;

public enum ChannelType {
	/**
	 * NONE and CHANNEL_INTERNAL_TEST share id "0". fromChannelId returns the first match in
	 * declaration order, so "0" always resolves to NONE.
	 */
	NONE(0,"0",null),
	CHANNEL_INTERNAL_TEST(1,"0",null),
	CHANNEL_INTERNAL_AUTOTEST(2,"109",null),
	CHANNEL_YINGYONGBAO(3,"90025", new AdRenderer() {
		@Override
		public void render(Activity activity,ImageView imageView) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.mipmap.bang_channel_icon_yingyongbao);
			// The cast needs the ImageView to sit in a RelativeLayout; any other parent throws
			// ClassCastException. Width and height are given in dp and converted to pixels for
			// this activity, so each badge keeps its own proportions, here 175 by 49 dp.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = CommonUtil.dp2px(activity, 175);
			params.height = CommonUtil.dp2px(activity, 49);
			imageView.setLayoutParams(params);
		}
	}),
	CHANNEL_BAIDU(4,"90016", new AdRenderer() {
		@Override
		public void render(Activity activity,ImageView imageView) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.mipmap.bang_channel_icon_baidu);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = CommonUtil.dp2px(activity, 122);
			params.height = CommonUtil.dp2px(activity, 23);
			imageView.setLayoutParams(params);
		}
	}),
	CHANNEL_HUAWEI(5,"90029", new AdRenderer() {
		@Override
		public void render(Activity activity,ImageView imageView) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.mipmap.bang_channel_icon_huawei);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = CommonUtil.dp2px(activity, 144);
			params.height = CommonUtil.dp2px(activity, 23);
			imageView.setLayoutParams(params);
		}
	}),
	CHANNEL_360(6,"90014", new AdRenderer() {
		@Override
		public void render(Activity activity,ImageView imageView) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.mipmap.bang_channel_icon_360);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = CommonUtil.dp2px(activity, 139);
			params.height = CommonUtil.dp2px(activity, 26);
			imageView.setLayoutParams(params);
		}
	})
	;

	public int code;
	public String channelId;
	public AdRenderer adRenderer;
	ChannelType(int code, String channelId, AdRenderer adRenderer) {
		this.code = code;
		this.channelId = channelId;
		this.adRenderer = adRenderer;
	}

	public interface AdRenderer {
		public void render(Activity activity,ImageView imageView);
	}

	/**
	 * Returns NONE when no constant matches, including for a null id, because equals on a non-null
	 * id never matches null.
	 */
	public static ChannelType fromChannelId(String channelId) {
		for (ChannelType channelType : ChannelType.values()) {
			if (channelType.channelId.equals(channelId)) {
				return channelType;
			}
		}
		return ChannelType.NONE;
	}
}
