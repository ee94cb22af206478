// Stand-in for Tencent IM SDK (classic) TIMCallBack.
package com.tencent;

public interface TIMCallBack {

	void onError(int code, String desc);

	void onSuccess();
}
