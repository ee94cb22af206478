// Stand-in for the WeChat SDK message (ShareSDK 2.x cn.sharesdk.wechat.utils.WXMediaMessage).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
