/*
 * Holds process-wide settings and session state in one instance that init() creates from a Context
 * and getInstance() returns afterward. Session values such as the login result, token, session id
 * and followed user ids live only in fields. Device and app values are read lazily from the
 * private "setting" preferences and cached in fields, and their setters write both the field and
 * the file. Config is downloaded on every init() call, and logout() also clears the remembered
 * sign-in platform through PlatformAuth.
 */
package com.galmeto.bang.framework.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeto.bang.framework.bean.FollowIdsBean;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.config.AppConfig;
import com.galmeto.bang.framework.config.ConfigDownloader;
import com.galmeto.bang.framework.exception.CallOrderException;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.basic.ws.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SettingManager {

    private Context context;
    private SharedPreferences preferences;
    
	private static SettingManager instance=null;
	private static boolean initialized = false;
		
	
	private LoginResultBean loginResult;
	private AppConfig appConfig;
	private String deviceUid;
	/**
	 * Followed user ids are kept as decimal strings, so every lookup converts a long with
	 * String.valueOf; for example, 42 is stored as "42".
	 */
	private Set<String> followIds = new HashSet<String>();
	private boolean loggedIn;
	private String token;
	private String sessionId;
	private String activeCode;

	// === app settings
	private int apkVerCode = -1;
	/**
	 * -1 marks a value not yet read from preferences, so the getter loads it once; a missing key
	 * loads as 0, which then stays cached and is not reread.
	 */
	private int deviceId = -1;
	
	private final String prefName = "setting";	

	
	/**
	 * Creates the instance only on the first call; later calls keep it but still start a new
	 * config download each time.
	 */
	public static void init(Context ctx) {
		if (ctx == null) {
			throw new NullPointerException("ctx null");
		}
		if (!initialized) {
			instance = new SettingManager(ctx);
			initialized = true;
		}
		new ConfigDownloader(ctx).fetch();
	}
	
	/**
	 * Throws CallOrderException until init() has created the instance.
	 */
	public static SettingManager getInstance() {

		if (null == instance) {
			throw new CallOrderException("init()", SettingManager.class);
		}
		
		return instance;
	}

	private SettingManager(Context ctx) {
		this.context = ctx;
		preferences = ctx.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
		// The listener only logs the key of each changed preference.
		preferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
				Log.v("Setting", "onSharedPreferenceChanged==>" + key);
			}
		});
	}

	/**
	 * Clears the token, session id and followed ids, and forgets the last sign-in platform;
	 * loginResult keeps its last value.
	 */
	public void logout(){
		this.loggedIn = false;
		this.token = null;
		this.sessionId = null;
		this.followIds.clear();
		// reset last authorized platform
		PlatformAuth.rememberPlatform(null);
	}
	
	public boolean isLoggedIn(){
		return loggedIn;
	}
	
	/**
	 * A user counts as followed only if the decimal form of its id was added or loaded.
	 */
	public synchronized boolean isFollowing(long userId){

		if(followIds.size() <= 0) {
			return false;
		}
		
		return followIds.contains(String.valueOf(userId));
	}
	
	public String getDeviceUid(){
		// The id is read from preferences only once. If nothing non-empty is stored, a new id from
		// CommonUtil is generated and saved so that later runs reuse it.
		if (deviceUid == null) {
			deviceUid = getString("deviceUid");
			if (TextUtils.isEmpty(deviceUid)) {
				deviceUid = CommonUtil.getDeviceId(context);
				saveString("deviceUid", deviceUid);
			}
		}
		return deviceUid;
	}
	
	/**
	 * Replaces the whole followed set from a comma-separated list; for example, "12,34" gives
	 * {"12","34"}. A null list leaves the set empty, but the bean itself must not be null.
	 */
	public void loadFollowIds(FollowIdsBean bean){

		followIds.clear();

		if(bean.getList() == null) return;

		String[] ids = bean.getList().split(",");

		for(String id : ids){
			followIds.add(id);
		}
	}

	public synchronized void addFollowId(long userId){
		followIds.add(String.valueOf(userId));
	}

	public synchronized void removeFollowId(long userId){
		followIds.remove(String.valueOf(userId));
	}
	
	
	public LoginResultBean getLoginResult() {
		return loginResult;
	}

	public String getToken(){
		return this.token;
	}
	
	/**
	 * Read from the "setting" preferences under "phoneNumber"; "" when never stored.
	 */
	public String getPhoneNumber(){
		return getString("phoneNumber");
	}

	public String getSessionId(){
		return this.sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setLoginResult(LoginResultBean loginResult) {
		this.loginResult = loginResult;
		// A null result leaves loggedIn unchanged, and only logout() clears it.
		if (loginResult != null) {
			this.loggedIn = true;
		}
	}

	
	
	public int getApkVerCode() {
		if (apkVerCode == -1) {
			apkVerCode = getInt("apkVerCode");
		}
		return apkVerCode;
	}

	public void setApkVerCode(int apkVerCode) {
		this.apkVerCode = apkVerCode;
		saveInt("apkVerCode", apkVerCode);
	}

	public int getDeviceId() {
		if (deviceId == -1) {
			deviceId = getInt("deviceid");
		}
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
		saveInt("deviceid", deviceId);
	}

	public	String getActiveCode() {
		// Because getString returns "" for a missing key, an absent code is cached as "" and not
		// reread.
		if (activeCode == null) {
			activeCode = getString("activeCode");
		}
		return activeCode;
	}

	public void setActiveCode(String aActiveCode) {
		this.activeCode = aActiveCode;
		saveString("activeCode", aActiveCode);
	}

	
	public void saveString(String key, String value){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(key, value);
		// commit() writes to storage before returning, so a read that follows sees the new value.
		editor.commit();
	}

	public void saveInt(String key, int value){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void saveBoolean(String key, boolean value){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void saveLong(String key, long value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public long getLong(String key, long defaultValue) {
		return this.preferences.getLong(key, defaultValue);
	}
	
	
	public String getString(String key){
		// A missing key reads as "" here and as 0 in getInt.
		return this.preferences.getString(key, "");
	}

	public int getInt(String key){
		return this.preferences.getInt(key, 0);
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public void setAppConfig(AppConfig cfg) {
		this.appConfig = cfg;
	}
}
