/*
 * Builds the body of a share popup: a grid of six entries (five share targets and copy link) plus
 * a cancel button, full width, wrapped in height, on a transparent background with no offsets.
 * Tapping a cell marks the tapped view, runs cancelListener, then starts that target's share
 * through ShareHelper with this object as the second argument. The ShareAuthListener methods
 * forward success, error and cancel to an optional ShareListener, and show a toast when a needed
 * client is not installed. The copy-link cell instead puts the share URL on the clipboard and
 * shows a toast.
 */
package com.galmeto.bang.framework.ui.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.f.a.c_2;
import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.share.content.ShareAuthListener;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.share.content.ShareHelper;
import com.galmeto.bang.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePopup implements ShareAuthListener, PopupContent {

	private String tag = SharePopup.class.getSimpleName();

	protected Context context;
	protected View contentView;
	protected ShareContent shareContent;
	/**
	 * Every share cell calls this without a null check, and createView() binds it to the cancel
	 * button on first build, so set it before createView() and before any tap.
	 */
	protected OnClickListener cancelListener;
	private boolean useSixColumns = false;

	public SharePopup(Context context, ShareContent shareContent, boolean useSixColumns) {
		this.context = context;
		this.shareContent = shareContent;
		this.useSixColumns = useSixColumns;
	}

	protected OnClickListener qqListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				// Marking the tapped cell makes ShareAdapter.getView() rebuild it; cancelListener
				// then runs before the share starts.
				v.setTag(false);
			}
			cancelListener.onClick(v);
			shareToQQ();
		}
	};

	protected void shareToQQ() {
		ShareHelper.shareToQQ(shareContent, this);
		c_2.a(context, context.getString(R.string.umeng_action_room_share), "onQQShare");
	}

	protected OnClickListener weiboListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(false);
			}
			cancelListener.onClick(v);
			shareToSina();
		}
	};

	protected void shareToSina() {
		c_2.a(context, context.getString(R.string.umeng_action_room_share), "onSinaShare");
		ShareHelper.shareToWeibo(shareContent, this);
	}

	protected OnClickListener weixinCircleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(false);
			}
			cancelListener.onClick(v);
			shareToWeixinCircle();
		}
	};

	protected void shareToWeixinCircle() {
		c_2.a(context, context.getString(R.string.umeng_action_room_share), "onWeixinCircleShare");
		ShareHelper.shareToWechatMoments(shareContent, this);
	}

	protected OnClickListener weixinListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(false);
			}
			cancelListener.onClick(v);
			shareToWeixin();
		}
	};

	protected void shareToWeixin() {
		ShareHelper.shareToWechat(shareContent, this);
		c_2.a(context, context.getString(R.string.umeng_action_room_share), "onWeixinShare");
	}

	protected OnClickListener qzoneListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(false);
			}
			cancelListener.onClick(v);
			shareToQZone();
		}
	};

	protected void shareToQZone() {
		ShareHelper.shareToQZone(shareContent, this);
		c_2.a(context, context.getString(R.string.umeng_action_room_share), "onQZoneShare");
	}

	protected OnClickListener copyLinkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				v.setTag(false);
			}
			cancelListener.onClick(v);
			copyLink();
			// The toast follows the copy in every case, since copyLink() reports no result.
			CommonUtil.showToastRes(context, R.string.kk_room_share_quick_link_copy_success);
		}
	};

	protected void copyLink() {
		// The clipboard gets the URL ShareHelper builds from the content's id, not the share
		// content itself.
		CommonUtil.copyToClipboard(context, ShareHelper.getShareUrl(shareContent.getId()));
	}

	@Override
	public View createView() {
		// The view is cached, so later calls, such as each RoomPopup.setContent() with this
		// object, return the same view with its bindings from the first build.
		if (contentView != null) {
			return contentView;
		}
		contentView = LayoutInflater.from(context).inflate(R.layout.kk_common_room_new_pop_share_layout, null);
		contentView.setFocusable(true);

		GridView gridView = (GridView) contentView.findViewById(R.id.pop_share_gridview);
		// With six entries, six columns give one row and three columns give two rows.
		if (useSixColumns) {
			gridView.setNumColumns(6);
		} else {
			gridView.setNumColumns(3);
		}
		// Grid order follows list order.
		List<ShareItem> shareItems = buildShareItems();
		gridView.setAdapter(new ShareAdapter(context, shareItems));

		// Binds the cancelListener held now; a later setCancelListener() changes what the share
		// cells call, but not this button on the cached view.
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(cancelListener);

		return contentView;
	}

	/**
	 * Each entry pairs an icon, a label, a string key and the listener its grid cell delegates to.
	 */
	private List<ShareItem> buildShareItems() {
		List<ShareItem> items = new ArrayList<ShareItem>();
		items.add(new ShareItem(R.drawable.kk_share_weixin_friend, R.string.kk_room_share_weixin_friend,
				"share_wechat", weixinListener));
		items.add(new ShareItem(R.drawable.kk_share_weixin_circle, R.string.kk_room_share_weixin_circle,
				"share_wechat_moment", weixinCircleListener));
		items.add(new ShareItem(R.drawable.kk_share_qq, R.string.kk_room_share_qq, "share_qq", qqListener));
		items.add(new ShareItem(R.drawable.kk_share_qqkj, R.string.kk_room_share_qqkj, "share_qzone", qzoneListener));
		items.add(new ShareItem(R.drawable.kk_share_weibo, R.string.kk_room_share_weibo, "share_weibo", weiboListener));

		items.add(new ShareItem(R.drawable.kk_share_quick_link, R.string.kk_room_share_quick_link, "share_copy",
				copyLinkListener));
		return items;
	}

	public void setCancelListener(OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onRelease() {

	}

	@Override
	public int getYOffset() {
		// Both offsets are zero, so the window sits exactly at the requested gravity and RoomPopup
		// forwards touch y unchanged.
		return 0;
	}

	@Override
	public int getTouchOffset() {
		return 0;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupShareAnimation;
	}

	@Override
	public Drawable getBackground() {
		// Makes a new transparent drawable on each call; RoomPopup sets it as the window
		// background.
		return new ColorDrawable(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public int getWidth() {
		// Full width, with height fitting the grid and the cancel button.
		return RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		// Only success is reported; the action code and result map are not passed on.
		if (shareListener != null) {
			shareListener.onShareSuccess(platform);
		}
	}

	@Override
	public void onClientChecked(boolean isInstalled, Platform platform) {
		// Tell the user which client is missing
		if (!isInstalled) {
			if(Wechat.NAME.equals(platform.getName()) ||
					WechatMoments.NAME.equals(platform.getName())){
				CommonUtil.showToast(context, context.getString(R.string.bang_room_share_weixin_none));
			}
			if(QZone.NAME.equals(platform.getName())){
				CommonUtil.showToast(context, context.getString(R.string.bang_room_share_qq_none));
			}
			if(SinaWeibo.NAME.equals(platform.getName())){
				CommonUtil.showToast(context, context.getString(R.string.bang_room_share_weibo_none));
			}
		}
	}


	/**
	 * Holds one grid cell's icon and label resources and its click listener; ShareAdapter reads
	 * these through the getters.
	 */
	public class ShareItem {
		private int iconRes;

		private int textRes;

		private OnClickListener clickListener;

		private String shareKey;

		public ShareItem(int iconRes, int textRes, String shareKey, OnClickListener clickListener) {
			this.iconRes = iconRes;
			this.textRes = textRes;
			this.shareKey = shareKey;
			this.clickListener = clickListener;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getTextRes() {
			return textRes;
		}

		public OnClickListener getClickListener() {
			return clickListener;
		}
	}

	class ShareAdapter extends BaseAdapter {
		private Context context;
		private List<ShareItem> items;

		public ShareAdapter(Context context, List<ShareItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int idx) {
			// Returns null for a null or empty list; otherwise idx must lie in 0..size-1.
			return items == null || items.size() <= 0 ? null : items.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			// The position doubles as the id.
			return idx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShareItem item = (ShareItem) getItem(position);
			ViewHolder holder = null;
			// A tapped cell's tag is set to false by its listener, so such a cell is built anew.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = View.inflate(context, R.layout.kk_common_room_new_pop_share_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.kk_share_item_icon);
				holder.description = (TextView) convertView.findViewById(R.id.kk_share_item_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(item.getIconRes());
			holder.description.setText(context.getResources().getString(item.getTextRes()));
			// A new listener on each bind ties a recycled cell to the item now at this position,
			// not the one it showed first.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.getClickListener().onClick(v);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView icon;
			private TextView description;
		}

	}

	/**
	 * While this is null, share outcomes are dropped; set it before sharing to receive them.
	 */
	ShareListener shareListener;

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}


	/**
	 * One method per forwarded outcome, from onComplete, onError and onCancel.
	 */
	public interface ShareListener{

		void onShareSuccess(Platform platform);

		void onShareError(Platform platform);

		void onShareCancel(Platform platform);

	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// The error code and throwable are dropped; the listener gets only the platform.
		if (shareListener != null) {
			shareListener.onShareError(platform);
		}
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// As with errors, only the platform is passed on.
		if (shareListener != null) {
			shareListener.onShareCancel(platform);
		}
	}

}
