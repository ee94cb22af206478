/*
 * Sends ShareContent to Sina Weibo, Wechat, Wechat Moments, QQ and QZone through ShareSDK. Each
 * share method first rebuilds the content with buildContent, which takes the text from the share
 * title in AppConfig and the link from the room id. It then maps that content to ShareParams by
 * type and hands off to doShare or an inline equivalent. The listener hears whether the platform
 * client is valid before the share starts, then receives the share result, and SettingManager must
 * already be initialized and hold an AppConfig.
 */
package com.galmeto.bang.framework.share.content;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.config.AppConfig;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.config.Endpoint;
import com.galmeto.bang.framework.util.AppInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHelper {

	private static final Logger log = LoggerFactory.getLogger(ShareHelper.class);
	
	public static void shareToWeibo(ShareContent content, ShareAuthListener listener) {

		// Weibo text already ends with the room link, so no separate url is set.
		ShareContent shareContent = buildContent(SinaWeibo.NAME, content);

		Platform.ShareParams sp = new Platform.ShareParams();
		
		sp.setText(shareContent.getText());
		// type 2: local image
		if (shareContent.getType() == 2)
			sp.setImagePath(shareContent.getImageUrl());
		else 
			sp.setImageUrl(shareContent.getImageUrl());
		
		doShare(SinaWeibo.NAME, sp, listener);
	}

	public static void shareWeiboSso(ShareContent content, ShareAuthListener listener) {

		ShareContent shareContent = buildContent(SinaWeibo.NAME, content);

		Platform.ShareParams sp = new Platform.ShareParams();
		
		sp.setText(shareContent.getText());
		if (shareContent.getType() == 2) {
			sp.setImagePath(shareContent.getImageUrl());
		}
		else { 
			sp.setImageUrl(shareContent.getImageUrl());
		}
		
		
		// Works like doShare, except that SSO is always enabled here instead of following
		// ChannelConfig.debug.
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (listener != null) {
			listener.onClientChecked(platform.isClientValid(), platform);
		}
		platform.setPlatformActionListener(listener);
		platform.SSOSetting(true);
		platform.share(sp);
	}
	
	public static void shareToWechat(ShareContent content, ShareAuthListener listener) {

		ShareContent shareContent = buildContent(Wechat.NAME, content);
		
		Platform.ShareParams sp = new Platform.ShareParams();
		
		// type 1: link
		if (shareContent.getType() == 1) {
			
			sp.setShareType(4);
			sp.setTitle(shareContent.getText());
			sp.setText(shareContent.getDescription());
			sp.setImageUrl(shareContent.getImageUrl());
			sp.setUrl(shareContent.getUrl());
		}

		if (shareContent.getType() == 2) {
			
			sp.setShareType(2);
			sp.setImagePath(shareContent.getImageUrl());
		}
		
		// A type other than 1 or 2 sets no title, text, image or share type, so the params go out
		// empty.
		doShare(Wechat.NAME, sp, listener);
	}
	
	public static void shareToWechatMoments(ShareContent content, ShareAuthListener listener) {

		ShareContent shareContent = buildContent(WechatMoments.NAME, content);
		
		Platform.ShareParams sp = new Platform.ShareParams();
		
		if (shareContent.getType() == 1) {
			
			sp.setShareType(4);
			sp.setTitle(shareContent.getText());
			sp.setText(shareContent.getDescription());
			sp.setImageUrl(shareContent.getImageUrl());
			sp.setUrl(shareContent.getUrl());
		}

		if (shareContent.getType() == 2) {
			
			sp.setShareType(2);
			sp.setImagePath(shareContent.getImageUrl());
		}
		
		doShare(WechatMoments.NAME, sp, listener);
	}
	
	public static void shareToQQ(ShareContent shareContent, ShareAuthListener listener) {
		ShareContent content = buildContent(QQ.NAME, shareContent);
		
		Platform.ShareParams sp = new Platform.ShareParams();
		// Any type other than 2 is sent as a titled link, with the room url as the title url and
		// the source as the text.
		if (content.getType() == 2)
			sp.setImagePath(content.getImageUrl());
		else {
			sp.setTitle(content.getText());
			sp.setTitleUrl(content.getUrl());
			sp.setText(content.getDescription());
			sp.setImageUrl(content.getImageUrl());
		}
		doShare(QQ.NAME, sp, listener);
	}
	
	public static void shareToQZone(ShareContent shareContent, ShareAuthListener listener) {
		ShareContent content = buildContent(QZone.NAME, shareContent);
		
		Platform.ShareParams sp = new Platform.ShareParams();
		if (content.getType() == 2)
			sp.setImagePath(content.getImageUrl());
		else { 
			sp.setTitle(content.getText());
			sp.setTitleUrl(content.getUrl());
			// QZone text is always empty, even for link shares.
			sp.setText((""));
			sp.setImageUrl(content.getImageUrl());
		}
		sp.setSite(AppInfo.getAppName());
		sp.setSiteUrl(SettingManager.getInstance().getAppConfig().getRoomShareSiteUrl());
		doShare(QZone.NAME, sp, listener);
	}
	
	/**
	 * The listener may be null; then no client check is reported and the platform gets a null
	 * listener.
	 */
	private static void doShare(String platformName, Platform.ShareParams sp, ShareAuthListener listener) {
		Platform platform = ShareSDK.getPlatform(platformName);
		if (listener != null) {
			listener.onClientChecked(platform.isClientValid(), platform);
		}
		platform.setPlatformActionListener(listener);
		platform.SSOSetting(ChannelConfig.debug);
		platform.share(sp);
	}
	
	public static String getShareUrl(long roomId) {
		// For example, roomId 42 gives the H5 share endpoint url followed by "?roomId=42".
		return Endpoint.BANG_H5_SHARE_URL.getUrl() + "?roomId=" + roomId;
	}
	
	/**
	 * Both Wechat targets share one builder and both QQ targets share another, and an unknown name
	 * yields null text. The channel argument becomes the name that is inserted into the share
	 * title.
	 */
	public static String getPlatformShareText(String platformName, long id, String channel, String source) {

		String text = null;
		
		if (SinaWeibo.NAME.equals(platformName)) {
			text = buildWeiboText(id, channel, source);
		} else if (Wechat.NAME.equals(platformName)) {
			text = buildWechatText(id,source,channel);
		} else if (WechatMoments.NAME.equals(platformName)) {
			text = buildWechatText(id,source,channel);
		} else if (QQ.NAME.equals(platformName)) {
			text = buildQqText(id,source,channel);
		} else if (QZone.NAME.equals(platformName)) {
			text = buildQqText(id,source,channel);
		}
		
		return text;
	}
	
	public static ShareContent buildContent(String platformName, ShareContent shareContent) {
		ShareContent content = new ShareContent();

		// The text depends on the platform, the description is the raw source and the url is
		// always the room link; id, channel and source are not copied onto the result.
		content.setText(getPlatformShareText(platformName, shareContent.getId(), shareContent.getChannel(), shareContent.getSource()));
		content.setDescription(shareContent.getSource());
		content.setImageUrl(shareContent.getImageUrl());
		content.setType(shareContent.getType());
		content.setUrl(getShareUrl(shareContent.getId()));
		return content;
	}
	
	private static String buildWeiboText(long roomId, String name, String source) {
		AppConfig ac = SettingManager.getInstance().getAppConfig();
		String shareUrl = getShareUrl(roomId);
		if (shareUrl.isEmpty()) {
			return null;
		}
		// The share title is a format string that takes the channel name, and the link is appended
		// after it; for example, title "Join %s " with channel "Live" gives "Join Live " followed
		// by the link.
		return String.format(ac.getShareTitle(), name) + shareUrl;
	}
	
	private static String buildQqText(long roomId, String source, String name) {
		String shareUrl = getShareUrl(roomId);
		if (shareUrl.isEmpty()) {
			return "";
		}
		AppConfig ac = SettingManager.getInstance().getAppConfig();
		// QQ and Wechat text leave out the link because the link goes into the url fields of the
		// params; QQ returns "" where the other builders return null.
		return String.format(ac.getShareTitle(), name);
	}
	
	private static String buildWechatText(long roomId, String source, String name) {
		String shareUrl = getShareUrl(roomId);
		if (shareUrl.isEmpty()) {
			return null;
		}
		AppConfig ac = SettingManager.getInstance().getAppConfig();
		return String.format(ac.getShareTitle(), name);
	}

}
