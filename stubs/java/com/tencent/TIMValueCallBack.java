// Stand-in for Tencent IM SDK (classic) TIMValueCallBack.
package com.tencent;

public interface TIMValueCallBack<T> {

	void onError(int code, String desc);

	void onSuccess(T t);
}
