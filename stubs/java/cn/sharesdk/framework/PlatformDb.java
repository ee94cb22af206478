// Stand-in for ShareSDK 2.x PlatformDb: the authorized account of one platform, kept in the app's SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	private SharedPreferences prefs() {
		return ShareSDK.context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
	}

	void save(String[] account) {
		long now = System.currentTimeMillis();
		prefs().edit().putString("userId", account[0]).putString("unionid", account[0])
				.putString("userName", account[1]).putString("userIcon", account[2])
				.putString("token", account[3]).putLong("expiresIn", EXPIRES_IN)
				.putLong("expiresTime", now + EXPIRES_IN * 1000).commit();
	}

	void clear() {
		prefs().edit().clear().commit();
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String get(String key) {
		return prefs().getString(key, null);
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getUserIcon() {
		return get("userIcon");
	}

	/**
	 * Nothing in this stub saves a gender, so this always gives null, while ShareSDK fills it from
	 * the platform's profile.
	 */
	public String getUserGender() {
		return get("gender");
	}

	public String getToken() {
		return prefs().getString("token", "");
	}

	public long getExpiresIn() {
		return prefs().getLong("expiresIn", 0);
	}

	public long getExpiresTime() {
		return prefs().getLong("expiresTime", 0);
	}
}
