package com.galmeto.bang.framework.api;

/**
 * Error codes reported for authorization and third-party sharing failures.
 */
public final class ErrorCodes2 
{
	// 授权关联过程中的错误用80080001
	public static int errorCodeAuth = 80080001;
	// 第三方分享过程中的错误用80080002
	public static int errorCodeShare = 80080002;
}
