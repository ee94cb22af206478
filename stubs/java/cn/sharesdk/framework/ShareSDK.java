// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK): platforms by name; a run or test sets the platform account and the next outcome.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * Only these five platforms exist in this stub and any other name gives null, whereas ShareSDK
	 * provides every platform configured for the app.
	 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) platform = new SinaWeibo();
			else if (QQ.NAME.equals(name)) platform = new QQ();
			else if (QZone.NAME.equals(name)) platform = new QZone();
			else if (Wechat.NAME.equals(name)) platform = new Wechat();
			else if (WechatMoments.NAME.equals(name)) platform = new WechatMoments();
			else return null;
			platforms.put(name, platform);
		}
		return platform;
	}

	/** Run/test call: the account that authorize/showUser of this platform completes with (null userId: none). */
	public static void setAccount(String platformName, String userId, String nickname, String iconUrl, String token) {
		getPlatform(platformName).account = userId == null ? null : new String[] {userId, nickname, iconUrl, token};
	}

	/** Run/test call: the next action of this platform ends in onCancel. */
	public static void cancelNextAction(String platformName) {
		getPlatform(platformName).nextOutcome = Platform.OUTCOME_CANCEL;
	}

	/** Run/test call: the next action of this platform ends in onError with this throwable. */
	public static void failNextAction(String platformName, Throwable error) {
		getPlatform(platformName).nextOutcome = error;
	}

	/** Run/test call: whether the platform's client app counts as installed (default true). */
	public static void setClientValid(String platformName, boolean valid) {
		getPlatform(platformName).clientValid = valid;
	}

	/** Run/test call: the params of the last completed share on this platform, or null. */
	public static HashMap<String, Object> getLastShare(String platformName) {
		return getPlatform(platformName).lastShare;
	}
}
