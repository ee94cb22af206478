package com.galmeto.bang.framework.api;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.util.AppInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the error code class ,which define all the error that can be handled with a
 * meaningful description
 * 
 */
public final class ErrorCodes {
	static Logger logger = LoggerFactory.getLogger("ErrorCode");

	/**
	 * get the error message for describe the error. they will shown to user when
	 * the request has some error
	 * 
	 * @param errorCode
	 *            the error code
	 * @return the error describe string
	 */
	public static String getErrorMessage(int errorCode) {

		String strErr = "";

		switch (errorCode) {
		case 30010008:
			strErr = AppInfo.getString(R.string.error_bind_ver);
			break;

		case 30010012:
			strErr = AppInfo.getString(R.string.bang_bind_has_error);
			break;
		case 30010013:
			strErr = AppInfo.getString(R.string.bang_bind_type_error);
			break;
		case 30040003:
			strErr = AppInfo.getString(R.string.error_bind_phone_min);
			break;
		case 30040004:
			strErr = AppInfo.getString(R.string.error_bind_phone_day);
			break;
		case 30040005:
			strErr = AppInfo.getString(R.string.error_bind_try);
			break;
		case 30020003:
			strErr = AppInfo.getString(R.string.error_nickname_exist);
			break;
		case 30050002:
			strErr = AppInfo.getString(R.string.bang_auth_isapplying);
			break;
		case 30050003:
			strErr = AppInfo.getString(R.string.bang_auth_hasapplyed);
			break;
		case 30050004:
			strErr = AppInfo.getString(R.string.bang_auth_identify_hasapplyed);
			break;

		// Unmapped codes are logged and shown as the generic unknown-error text plus the code,
		// e.g. "<text>:30010099"; strErr is still empty here, so += just assigns.
		default:
			logger.error("ErrorCode", "unknow error=>" + errorCode);
			strErr += AppInfo.getString(R.string.bang_error_unknow) + ":" + errorCode;
		}
		return strErr;
	}
	
	public static boolean isSuccess(BaseBean baseBean) {
		// Success needs a non-null bean whose tag code is exactly "00000000"; a null bean or a
		// null tag counts as failure.
		return baseBean != null && "00000000".equals(baseBean.getTagCode());
	}

	// 授权关联过程中的错误用80080001
	public static int errorCodeAuth = 80080001;
	// 第三方分享过程中的错误用80080002
	public static int errorCodeShare = 80080002;
}
