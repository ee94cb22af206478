// Stand-in for Tencent IM SDK (classic) TIMFriendshipManager: the black list is empty and removals succeed.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {

	private static final TIMFriendshipManager instance = new TIMFriendshipManager();

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	public void getBlackList(final TIMValueCallBack<List<String>> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new ArrayList<String>());
			}
		});
	}

	/**
	 * users is ignored and the result list is empty; the SDK returns one result per user.
	 */
	public void delBlackList(List<String> users, final TIMValueCallBack<List<TIMFriendResult>> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new ArrayList<TIMFriendResult>());
			}
		});
	}
}
