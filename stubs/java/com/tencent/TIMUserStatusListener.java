// Stand-in for Tencent IM SDK (classic) TIMUserStatusListener.
package com.tencent;

public interface TIMUserStatusListener {

	void onForceOffline();

	void onUserSigExpired();
}
