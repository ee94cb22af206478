/*
 * Wraps ShareSDK sign-in for QQ, Sina Weibo and Wechat and remembers which platform was used last.
 * The platform is saved as an int code in the "lastLogin" preferences under "platform".
 * getPlatformCode and getLastAuthedPlatform translate between platform and code, and a stored
 * platform is returned only while its saved token is unexpired. rememberPlatform(null), as logout
 * calls it, removes that platform's account and stores code 0.
 */
package com.galmeto.bang.framework.share.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.config.ChannelConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformAuth {

	private static Logger log = LoggerFactory.getLogger(PlatformAuth.class);
	
	public static void authorizeSinaWeibo(PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(platform, listener);
	}

	public static void authorizeWechat(final PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		authorize(platform, listener);
	}
	
	public static void authorizeQq(final PlatformActionListener listener) {
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		authorize(platform, listener);
	}
	
	/**
	 * A null platform does nothing. Wechat without a valid client reports onError with code -1 at
	 * once, while QQ and Weibo go ahead regardless. showUser(null) asks for the current user's
	 * profile, and the listener set just before it receives the outcome.
	 */
	private static void authorize(final Platform platform, final PlatformActionListener listener) {
		if (platform != null) {
			if (!platform.isClientValid() && Wechat.NAME.equals(platform.getName())) {
				listener.onError(platform, -1, null);
				return;
			}
			
			platform.setPlatformActionListener(listener);
			platform.SSOSetting(ChannelConfig.debug);
			platform.showUser(null);
		}
	}
	
	public static void logout(Platform platform) {
		if (platform != null)
			platform.removeAccount(true);
	}
	
	//20 : Wechat 1 QQ 2 SinaWeibo
	public static int getPlatformCode(Platform platform) {
		// Returns 0 for null or for any other platform, and getLastAuthedPlatform treats 0 as no
		// platform.
		int loginType = 0;
		if(platform != null){
			if(Wechat.NAME.equals(platform.getDb().getPlatformNname())){
				loginType = 20;
			}else if(QQ.NAME.equals(platform.getDb().getPlatformNname())){
				loginType = 1;
			}else if(SinaWeibo.NAME.equals(platform.getDb().getPlatformNname())){
				loginType = 2;
			}
		}
		
		return loginType;
	}
	
	public static int getGender(Platform platform) {
		// Only the exact gender string "m" maps to 1; anything else, including null, gives 0.
		return "m".equals(platform.getDb().getUserGender())  ?  1  : 0;		
	}
	
	public static Platform getLastAuthedPlatform() {
		Platform platform = null;
		SharedPreferences preference = Framework.getApplication().getApplicationContext().getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		// Yields 0 when nothing was saved, so the switch falls to default and null is returned.
		int loginType = preference.getInt("platform", 0);
		log.debug("getLastAuthedPlatform logintype = " + loginType);
		switch (loginType) {
		case 1:
			platform = ShareSDK.getPlatform(QQ.NAME);				
			break;

		case 2:
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);				
			break;

		case 20:
			platform = ShareSDK.getPlatform(Wechat.NAME);				
			break;

		default:			
			break;
		}
		
		if(platform == null)
			return platform;
		
		// A remembered platform whose token has lapsed is treated as not signed in.
		return  isPlatformValid(platform) ? platform : null;
	}
	
	public static void rememberPlatform(Platform platform) {
		log.debug("remeberPlatform " + platform);
		// Passing null first removes the account of the last still-valid platform, then stores
		// code 0 through getPlatformCode(null).
		if (platform == null) {
			Platform lastPlatform = getLastAuthedPlatform();
			if (lastPlatform != null)
				lastPlatform.removeAccount();			
		}
		SharedPreferences.Editor editor = Framework.getApplication().getApplicationContext().getSharedPreferences("lastLogin", Context.MODE_PRIVATE).edit();
		editor.putInt("platform", getPlatformCode(platform));
		editor.commit();
	}
	
	private static boolean isPlatformValid(Platform platform) {		
		boolean platformValie = false;
		log.debug("getToken : " + platform.getDb().getToken());
		log.debug("getExpiresIn : " + platform.getDb().getExpiresIn());
		log.debug("getExpiresTime : " + platform.getDb().getExpiresTime());
		log.debug("currentTimeMillis " + System.currentTimeMillis());
		PlatformDb db = platform.getDb();
		// Valid means a non-blank token, a positive expiry period and an expiry time later than
		// now in milliseconds; for example, an expiresTime 1000 ms ahead passes and any past time
		// fails.
		if(!TextUtils.isEmpty(db.getToken().trim()) && db.getExpiresIn() > 0 && db.getExpiresTime() > System.currentTimeMillis()){
			platformValie = true;
		}
		
		log.debug("platformValie " + platform.getName() + " : " + platformValie);		
		return platformValie;
	}
}
