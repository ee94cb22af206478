/*
 * Builds the JSON request bodies sent to the service, one static method per operation, each
 * returning the object as a string. Every body starts from baseRequest's platform, app id and
 * channel fields and adds a numeric FuncTag that selects the operation. Most bodies also add the
 * token and userId, read from SettingManager's stored login result at call time. Five builders
 * also carry an sv field. For it, a signing string of key:value pairs in case-insensitive
 * alphabetical key order is built alongside the JSON, ending in the last key and a bare colon, and
 * passed with that last value to EncodeString.EncodeMD5. A JSONException is printed and the partly
 * filled object is still returned.
 */
package com.galmeto.bang.framework.api;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.galmeto.bang.framework.bean.DeviceInfo;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.config.Endpoint;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.basic.ws.util.Log;
import com.galmeto.engine.utils.EncodeString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * the class which used to build the request string that will send to the
 * service , every request string has the field "FuncTag" which selects the
 * action, some of them also carry "sv", the verify code to check its legal
 * 
 */
public final class RequestBuilder {

	// common param: platform = 2, appId, channel

	private static JSONObject baseRequest() {
		// A fresh object is made on each call, so builders can add fields without affecting each
		// other. The channel 'c' is converted with Integer.valueOf from ChannelConfig.channel, and
		// the same conversion feeds every signing string below.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("platform", 2);
			jsonObject.put("a", 10);//移动应用的appId 10
			jsonObject.put("c", Integer.valueOf(ChannelConfig.channel));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// double escape quotes
	private static String escapeQuotes(String content) {
		// Removes every space character and passes null through as null. The register and
		// device-info builders apply it before building both the signing string and the JSON, so
		// the two carry the same value.
		return content != null ? content.replaceAll("\"", "\\\"").replaceAll(
				" ", "") : null;
	}

	public static String getBangPage(int start, int count) {

		JSONObject jsonObject = baseRequest();

		try {
			// start and count are passed through unchecked, and no token or userId is added.
			jsonObject.put("FuncTag", 80010001);
			jsonObject.put("start", start);
			jsonObject.put("count", count);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String getUserBangPage(int start, int count) {

		JSONObject jsonObject = baseRequest();

		try {
			// Same paging fields as getBangPage under FuncTag 80010003, plus the stored token and
			// userId.
			jsonObject.put("FuncTag", 80010003);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("start", start);
			jsonObject.put("count", count);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String searchBang(String keyWord) {

		JSONObject jsonObject = baseRequest();

		try {
			jsonObject.put("FuncTag", 80010002);
			// A null keyWord makes JSONObject.put remove the key, so the body then has no keyword
			// field at all.
			jsonObject.put("keyword", keyWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String getBangTypes() {

		JSONObject jsonObject = baseRequest();

		try {
			jsonObject.put("FuncTag", 80010004);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 查询房间状态
	 * 
	 * @param roomId
	 */
	public static String getRoomStatus(int roomId) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80050002);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 获取认证状态
	 */
	public static String getAuthStatus() {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80040004);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 绑定第三方平台
	 * @param uuid
	 * @param bindNickname
	 */
	public static String bindThirdAccount(String uuid, String bindNickname) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80040007);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("uuid", uuid);
			jsonObject.put("nickname", bindNickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 解除第三方平台账号绑定
	 */
	public static String unbindAccount(int type) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80040008);
			jsonObject.put("type", type);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * 更新平台绑定信息
	 * @param uuid
	 * @param nickname
	 */
	public static String updateThirdAccount(String uuid,String nickname){
		
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80040009);
			jsonObject.put("token", SettingManager.getInstance().getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
			jsonObject.put("uuid", uuid);
			jsonObject.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}

	/**
	 * 获取绑定信息
	 */
	public static String getBindStatus() {

		JSONObject jsonObject = baseRequest();

		try {
			jsonObject.put("FuncTag", 80040010);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	/**
	 * 绑定手机号
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param verifyNum
	 *            验证码
	 */
	public static String bindPhone(String phoneNum, String verifyNum) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80040005);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("phoneNum", phoneNum);
			jsonObject.put("verifyCode", verifyNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	/**
	 * 更换手机号
	 * 
	 * @param phoneNum
	 *            新手机号
	 * @param verifyNum
	 *            验证码
	 */
	public static String changePhone(String phoneNum, String verifyNum) {

		JSONObject jsonObject = baseRequest();
		try {
			// This body is identical to bindPhone's apart from FuncTag 80040006; the two differ
			// only in the tag.
			jsonObject.put("FuncTag", 80040006);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("phoneNum", phoneNum);
			jsonObject.put("verifyCode", verifyNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	/**
	 * 发送验证码
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param smsType
	 *            短信类型
	 */
	public static String sendSmsCode(String phoneNum, int smsType) {
		// userId is written as a bare key because it is the last signed field. Its value is not in
		// the string and goes to EncodeMD5 as the second argument instead.
		String userId = "userId:";
		String channelStr = "c:" + Integer.valueOf(ChannelConfig.channel);
		String phoneStr = "phoneNum:" + phoneNum;
		String typeStr = "smsType:" + smsType;
		String tokenStr = "token:"
				+ SettingManager.getInstance().getLoginResult().getToken();
		// The signed order is a, c, FuncTag, phoneNum, platform, smsType, token, userId. For
		// example it reads
		// a:10c:<channel>FuncTag:80070001phoneNum:<phone>platform:2smsType:1token:<token>userId:
		// before hashing.
		StringBuilder requestSb = new StringBuilder();
		requestSb.append("a:10");// 移动应用的appId 10
		requestSb.append(channelStr);
		requestSb.append("FuncTag:80070001");
		requestSb.append(phoneStr);
		requestSb.append("platform:2");
		requestSb.append(typeStr);
		requestSb.append(tokenStr);
		requestSb.append(userId);
		String sv = EncodeString.EncodeMD5(requestSb.toString(), String
				.valueOf(SettingManager.getInstance().getLoginResult()
						.getUserId()));

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80070001);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("phoneNum", phoneNum);
			jsonObject.put("smsType", smsType);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("sv", sv);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 验证验证码
	 * 
	 * @param verifyNum
	 *            验证码
	 * @param smsType
	 *            短信类型
	 */
	public static String verifySmsCode(String phoneNum, String verifyNum,
			int smsType) {
		String channelStr = "c:" + Integer.valueOf(ChannelConfig.channel);
		String phoneStr = "phoneNum:" + phoneNum;
		String typeStr = "smsType:" + smsType;
		String tokenStr = "token:"
				+ SettingManager.getInstance().getLoginResult().getToken();
		String userId = "userId:"
				+ SettingManager.getInstance().getLoginResult().getUserId();
		StringBuilder requestSb = new StringBuilder();
		requestSb.append("a:10");// 移动应用的appId 10
		requestSb.append(channelStr);
		requestSb.append("FuncTag:80070003");
		requestSb.append(phoneStr);
		requestSb.append("platform:2");
		requestSb.append(typeStr);
		requestSb.append(tokenStr);
		requestSb.append(userId);
		// Here userId is signed with its value and verifyCode is the trailing bare key, so
		// verifyNum is the second EncodeMD5 argument. The order is a, c, FuncTag, phoneNum,
		// platform, smsType, token, userId, verifyCode.
		requestSb.append("verifyCode:");
		String sv = EncodeString.EncodeMD5(requestSb.toString(), verifyNum);

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80070003);
			jsonObject.put("verifyCode", verifyNum);
			jsonObject.put("phoneNum", phoneNum);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("smsType", smsType);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("sv", sv);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * 查询认证信息
	 */
	public static String getAuthInfo(){
		
		JSONObject jsonObject = baseRequest();
		try {
			// The FuncTag is read from ErrorCodes.errorCodeAuth (80080001). That field is public,
			// static and non-final, so reassigning it changes this request.
			jsonObject.put("FuncTag", ErrorCodes.errorCodeAuth);
			jsonObject.put("token", SettingManager.getInstance().getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}
	
	/**
	 * 提交认证信息
	 * @param identityNumber
	 * @param realName
	 * @param fronturl
	 * @param handurl
	 */
	public static String submitIdentity(String identityNumber,String realName,String fronturl,String handurl){
		
		JSONObject jsonObject = baseRequest();
		try {
			// The FuncTag is read from ErrorCodes.errorCodeShare (80080002), a public non-final
			// static, so reassigning it changes this request.
			jsonObject.put("FuncTag", ErrorCodes.errorCodeShare);
			jsonObject.put("token", SettingManager.getInstance().getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
			jsonObject.put("identityNumber", identityNumber);
			jsonObject.put("realName", realName);
			jsonObject.put("identityPictureFront", fronturl);
			jsonObject.put("identityPictureOnHand", handurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}

	public static String getFollowList(int start) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020005);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("start", start);
			// count is fixed at 10 whatever the caller wants; only start varies. getFansList below
			// does the same under FuncTag 80020004.
			jsonObject.put("count", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String getFansList(int start) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020004);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("start", start);
			jsonObject.put("count", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 修改用户信息
	 * 
	 * @param userInfo
	 *            需要更改的用户信息
	 * @param field
	 *            1:头像,2:昵称,3:城市,4:个性签名
	 */
	public static String updateUserInfo(LoginResultBean userInfo, int field) {
		JSONObject jsonObject = baseRequest();
		try {
			// Only the one attribute selected by field is added. For 2, the nickname is sent only
			// if it is non-empty and differs from the stored login nickname, so renaming to the
			// current name gives a body with no nickname. A field value outside 1..4 adds nothing,
			// leaving just FuncTag, token and userId.
			switch (field) {
			case 1:
				jsonObject.put("photo", userInfo.getPortrait());
				break;
			case 2:
				if (!TextUtils.isEmpty(userInfo.getNickname())
						&& !userInfo.getNickname().equals(
								SettingManager.getInstance().getLoginResult()
										.getNickname())) {
					jsonObject.put("nickname",
							escapeQuotes(userInfo.getNickname()));
				}
				break;
			case 3:
				jsonObject.put("cityId", userInfo.getCityId());
				break;
			case 4:
				// A null introduce stays null through escapeQuotes, and put then leaves the key
				// out.
				jsonObject.put("introduce",
						escapeQuotes(userInfo.getIntroduce()));
				break;
			default:
				break;
			}

			jsonObject.put("FuncTag", 80020006);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getUserInfo(long userId) {
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020001);
			// userId here is the argument, not the logged-in user, and no token is sent.
			jsonObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String followUser(long followedUserId) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020002);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			// The logged-in user goes under userId and the target under followedId; unfollowUser
			// uses canceledId for its target.
			jsonObject.put("followedId", followedUserId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	public static String unfollowUser(long unfollowedUserId) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020003);
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("canceledId", unfollowedUserId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	public static String submitFeedback(String feedBack) {

		JSONObject jsonObject = baseRequest();

		try {
			jsonObject.put("FuncTag", 80070002);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("content", feedBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	public static String reportContent(String shareUrl, int reportID) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020007);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			// reportID is sent under type and the shared link under url.
			jsonObject.put("type", reportID);
			jsonObject.put("url", shareUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	// thirdLogin or register
	public static String buildThirdLoginRequest(Platform plat) {
		String ret = null;

		// loginType is the platform code from PlatformAuth. Only code 20 adds a unionid, which is
		// read from the platform's stored data, URL-encoded in UTF-8 and passed through
		// EncodeUserNameAndPassword with a unionid= prefix.
		int loginType = PlatformAuth.getPlatformCode(plat);
		String unionid = null;
		if (loginType == 20) {
			String id = plat.getDb().get("unionid");
			try {
				unionid = EncodeString
						.EncodeUserNameAndPassword("unionid="
								+ URLEncoder.encode(id, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// sv=EncodeMD5 （[a:xxx]+[c:xxx]+[deviceUId:xxx]+[FuncTag:xxx]+[loginType:xxx]+[platform:xxx]+[uuid:xxx]）
		StringBuilder needMd5 = new StringBuilder();
		Log.d("TAG", "logintype = " + loginType);
		// The signed order is a, c, deviceUId, FuncTag, loginType, platform, the optional unionid,
		// then a bare uuid:. The encoded uuid built in the try block is the second EncodeMD5
		// argument.
		needMd5.append("a:10"); //移动应用的appId 10
		needMd5.append("c:" + Integer.valueOf(ChannelConfig.channel));
		needMd5.append("deviceUId:" + SettingManager.getInstance().getDeviceUid());
		needMd5.append("FuncTag:" + "80040003");
		needMd5.append("loginType:" + loginType);
		needMd5.append("platform:2");
		if (loginType == 20)
			needMd5.append("unionid:" + unionid);
		needMd5.append("uuid:");

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("deviceUId", SettingManager.getInstance()
					.getDeviceUid());
			jsonObject.put("FuncTag", 80040003);
			jsonObject.put("loginType", loginType);

			if (loginType == 20)
				jsonObject.put("unionid", unionid);

			// uuid is the platform user id, URL-encoded and prefixed with uuid=, then encoded. It
			// is built inside the try, so a failure here reaches the general handler.
			String uuid = EncodeString.EncodeUserNameAndPassword("uuid="
					+ URLEncoder.encode(plat.getDb().getUserId(), "UTF-8"));
			String sv = EncodeString.EncodeMD5(needMd5.toString(), uuid);
			jsonObject.put("uuid", uuid);
			jsonObject.put("sv", sv);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}

		ret = jsonObject.toString();
		return ret;
	}

	public static String buildThirdRegisterRequest(Platform plat) {
		String ret = null;
		String nickName = null;
		int deviceId = 0;
		int platform = PlatformAuth.getPlatformCode(plat);
		String unionid = null;
		int gender = PlatformAuth.getGender(plat);

		// The local device id, the escaped platform user name and any stored activation code feed
		// both the signing string and the JSON below.
		deviceId = SettingManager.getInstance().getDeviceId();
		nickName = plat.getDb().getUserName();
		nickName = escapeQuotes(nickName);
		String activeCode = SettingManager.getInstance().getActiveCode();

		String did = String.valueOf(deviceId);

		if (platform == 20) {
			String id = plat.getDb().get("unionid");
			try {
				unionid = EncodeString
						.EncodeUserNameAndPassword("unionid="
								+ URLEncoder.encode(id, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// sv 由按字段名排序拼接的各字段计算，a、c 在前，uuid 在最后
		StringBuilder needMd5 = new StringBuilder();
		needMd5.append("a:10");//移动应用的appId 10
		if (!TextUtils.isEmpty(activeCode)) {
			needMd5.append("activeCode:" + activeCode);
		}
		needMd5.append("c:" + Integer.valueOf(ChannelConfig.channel));
		// did is the decimal form of an int and is never empty, so deviceId is always signed and
		// sent, including 0. activeCode, by contrast, appears in both places only when non-empty.
		if (!TextUtils.isEmpty(did))
			needMd5.append("deviceId:" + did);
		needMd5.append("deviceUId:" + SettingManager.getInstance().getDeviceUid());
		needMd5.append("FuncTag:" + "80040002");
		needMd5.append("gender:" + gender);
		needMd5.append("nickname:" + nickName);
		needMd5.append("openPlatform:" + platform);
		needMd5.append("platform:2");
		needMd5.append("portrait:" + plat.getDb().getUserIcon());
		// Each value appended here is the same one put into the JSON below: the platform token as
		// sessionId, the user icon as portrait and the escaped name as nickname. Editing one side
		// means editing the other, or sv is computed over different data than is sent.
		needMd5.append("sessionId:" + plat.getDb().getToken());
		if (platform == 20)
			needMd5.append("unionid:" + unionid);
		needMd5.append("uuid:");

		JSONObject jsonObject = baseRequest();

		try {
			if (!TextUtils.isEmpty(activeCode)) {
				jsonObject.put("activeCode", activeCode);
			}
			jsonObject.put("FuncTag", 80040002);
			jsonObject.put("gender", gender);
			if (!TextUtils.isEmpty(did))
				jsonObject.put("deviceId", did);
			jsonObject.put("deviceUId", SettingManager.getInstance().getDeviceUid());
			jsonObject.put("nickname", nickName);
			jsonObject.put("openPlatform", platform);
			jsonObject.put("portrait", plat.getDb().getUserIcon());
			jsonObject.put("sessionId", plat.getDb().getToken());

			if (platform == 20)
				jsonObject.put("unionid", unionid);

			// uuid is uuid= plus the platform user id, passed through EncodeUserNameAndPassword.
			// The result is both sent and used as the second EncodeMD5 argument.
			String uuid = EncodeString.EncodeUserNameAndPassword("uuid="
					+ plat.getDb().getUserId());
			String sv = EncodeString.EncodeMD5(needMd5.toString(), uuid);
			jsonObject.put("uuid", uuid);
			jsonObject.put("sv", sv);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// As in the login builder, a non-JSON exception in the try makes the method return
			// null.
			e.printStackTrace();
			return ret;
		}

		ret = jsonObject.toString();
		return ret;
	}

	public static String getUserStats() {
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020008);
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getRoomDetail(long roomId) {
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80050001);
			jsonObject.put("roomId", roomId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String buildDeviceInfoRequest(Context context) {

		JSONObject jsonObject = baseRequest();

		// DeviceInfo gathers the device fields from the Context. The model has its spaces stripped
		// before either the signing string or the JSON uses it.
		DeviceInfo info = new DeviceInfo(context);

		info.model = escapeQuotes(info.model);

		// The signed order is a, appVersion, c, deviceUId, FuncTag, imei, mac, model, osRelease,
		// osType, platform, screenHeight, then a bare screenWidth:, whose value is the second
		// EncodeMD5 argument.
		StringBuilder needMd5 = new StringBuilder();
		needMd5.append("a:10"); // 移动应用的
		needMd5.append("appVersion:" + info.appVersion);
		needMd5.append("c:" + Integer.valueOf(ChannelConfig.channel));
		needMd5.append("deviceUId:" + info.deviceUid);
		needMd5.append("FuncTag:" + "80040001");
		needMd5.append("imei:" + info.imei);
		needMd5.append("mac:" + info.mac);
		needMd5.append("model:" + info.model);
		needMd5.append("osRelease:" + info.osRelease);
		needMd5.append("osType:" + info.osType);
		needMd5.append("platform:2");
		needMd5.append("screenHeight:" + info.screenHeight);
		needMd5.append("screenWidth:");
		try {

			jsonObject.put("appVersion", info.appVersion);
			jsonObject.put("deviceUId", info.deviceUid);
			jsonObject.put("FuncTag", 80040001);
			jsonObject.put("imei", info.imei);
			jsonObject.put("mac", info.mac);
			jsonObject.put("model", info.model);
			jsonObject.put("osRelease", info.osRelease);
			jsonObject.put("osType", info.osType);
			jsonObject.put("screenHeight", info.screenHeight);
			jsonObject.put("screenWidth", info.screenWidth);

			String sv = EncodeString.EncodeMD5(needMd5.toString(),
					info.screenWidth);
			jsonObject.put("sv", sv);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String changeRoomTheme(String theme) {
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80050004);
			// roomId is filled with the logged-in user's id rather than taken from a parameter.
			jsonObject.put("roomId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("userId", SettingManager.getInstance()
					.getLoginResult().getUserId());
			jsonObject.put("token", SettingManager.getInstance()
					.getLoginResult().getToken());
			jsonObject.put("roomTheme", theme);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 获取帮播帮助页uel
	 */
	public static String getHelpUrl() {
		// This returns a URL, not a JSON body. userId and token are appended after '?', so the
		// endpoint URL must carry no query string of its own or the result gets two.
		StringBuilder url = new StringBuilder(
				Endpoint.BANG_H5_HELP_URL.getUrl());
		// The token is appended as is, without URL encoding.
		url.append("?userId=").append(
				SettingManager.getInstance().getLoginResult().getUserId());
		url.append("&token=").append(
				SettingManager.getInstance().getLoginResult().getToken());
		return url.toString();
	}
	
	/**
	 * 获取主播详情
	 * @param userId 主播id
	 */
	public static String getActorDetail(long userId) {

		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80020009);
			// The id argument is sent as actorId, with no login fields.
			jsonObject.put("actorId", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}
	
	/**
	 * 删除视频
	 * @param videoIds 视频id
	 */
	public static String deleteVideos(String videoIds){
		
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag",  80020010);
			jsonObject.put("token", SettingManager
					.getInstance().getLoginResult().getToken());
			jsonObject.put("userId", SettingManager
					.getInstance().getLoginResult().getUserId());
			// videoIds is sent as one string, exactly as the caller formatted it.
			jsonObject.put("videoIds" , videoIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
		
	}
	
	/**
	 * 上报push clientId
	 * @param clientId
	 */
	public static String reportPushClientId(String clientId){
		
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80070004);
			jsonObject.put("token", SettingManager.getInstance().getLoginResult().getToken());
			jsonObject.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
			// clientId is sent under the key gtClientId together with the stored token and userId.
			jsonObject.put("gtClientId", clientId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 获取版本检测信息
	 */
	public static String checkVersion(Context context){
		
		JSONObject jsonObject = baseRequest();
		try {
			jsonObject.put("FuncTag", 80070006);
			// versionCode comes from CommonUtil.getVersionCode. userId is included although no
			// token is.
			jsonObject.put("versionCode", CommonUtil.getVersionCode(context));
			jsonObject.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}
}
