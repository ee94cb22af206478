// Stand-in for the WeChat SDK app-extend media object (ShareSDK 2.x cn.sharesdk.wechat.utils.WXAppExtendObject).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
