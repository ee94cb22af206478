/*
 * Holds screen measurements and external-storage folder paths as public static fields shared
 * across the app. Loading the class creates the folder tree and an empty .nomedia marker in the
 * cache folder. The screen fields stay 0 until initScreenInfo runs, so getAdjustedLongSide gives
 * meaningful values only after that call.
 */
package com.galmeto.bang.framework.api;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galmeto.bang.framework.util.CommonUtil;

import java.io.File;
import java.io.IOException;

/**
 * sdcard目录定义，常量设置 : <br/>
 * 
 */
public class AppEnvironment {

	public static float density;

	/**
	 * 屏幕短边、长边
	 */
	public static int shortSide;
	public static int longSide;
	public static int navigationBarHeight;// 导航栏高度
	public static int softKeyHeight;// 软件导航键宽度
	public static int statusBarHeight;
	public static int measuredSysH;// system bar (status bar) height, set with statusBarHeight

	/**
	 * 根目录
	 */
	public static String rootDir = Environment.getExternalStorageDirectory()
			.toString() + "/meShow/Bang/";

	/**
	 * 缓存目录
	 */
	public static String cacheDir = rootDir + "cache" + "/";

	/**
	 * 插件保存目录
	 */
	public static String pluginDir = rootDir + "cache/plugins" + "/";
	
	public static String pictureDir = rootDir + "cache/picture" + "/";

	private static String noMediaFileName = ".nomedia";

	static {
		new File(rootDir).mkdirs();
		new File(cacheDir).mkdirs();
		new File(pluginDir).mkdirs();
		new File(pictureDir).mkdirs();
		try {
			new File(cacheDir + noMediaFileName).createNewFile();
		} catch (IOException e) {
			Log.e("TAG", "create dir failed , no sdcard?");
			e.printStackTrace();
		}
		density = 0;
	}

	public static int getAdjustedLongSide() {
		int targetParam = longSide;
		// 1920 comes back unchanged. Otherwise the navigation bar height is added only when the
		// sum ends in 0: 1794 with a 126 bar gives 1920, while 1280 with a 96 bar gives 1376, so
		// 1280 stays.
		if (longSide == 1920) {
			return longSide;
		}
		if (navigationBarHeight > 0
				&& (longSide + navigationBarHeight) % 10 == 0) {
			targetParam += navigationBarHeight;
		}
		return targetParam;
	}

	public static void initScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		// The side values ignore orientation: 1920x1080 and 1080x1920 both give shortSide 1080 and
		// longSide 1920.
		if (dm.widthPixels > dm.heightPixels) {
			AppEnvironment.shortSide = dm.heightPixels;
			AppEnvironment.longSide = dm.widthPixels;
		} else {
			AppEnvironment.shortSide = dm.widthPixels;
			AppEnvironment.longSide = dm.heightPixels;
		}
		AppEnvironment.navigationBarHeight = CommonUtil
				.getNavigationBarHeight(context); // 导航栏高度
		AppEnvironment.softKeyHeight = CommonUtil
				.getNavigationBarWidth(context);// 软件导航键宽度
		// The status bar height is fetched only while still 0, so repeat calls keep the first
		// non-zero height; measuredSysH copies it.
		if (statusBarHeight == 0 && context != null) {
			statusBarHeight = CommonUtil.getStatusBarHeight(context);
		}
		measuredSysH = statusBarHeight;
	}
}
