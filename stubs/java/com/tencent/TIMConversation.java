// Stand-in for Tencent IM SDK (classic) TIMConversation: one conversation of the signed-in user's store.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

	private final TIMConversationType type;
	private final String peer;
	private final List<TIMMessage> messages = new ArrayList<TIMMessage>();
	private long unread;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	public String getIdentifer() {
		return peer;
	}

	public synchronized long getUnreadMessageNum() {
		return unread;
	}

	public synchronized void setReadMessage() {
		unread = 0;
	}

	synchronized void add(TIMMessage msg) {
		messages.add(msg);
		unread++;
	}

	/** Newest first, older than last (all when null), at most count; called back later on the main looper. */
	public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callback) {
		final List<TIMMessage> page = new ArrayList<TIMMessage>();
		synchronized (this) {
			int end = last == null ? messages.size() : messages.indexOf(last);
			for (int i = end - 1; i >= 0 && page.size() < count; i--) {
				page.add(messages.get(i));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(page);
			}
		});
	}

	/**
	 * Always false, and getDraft always null, here; the SDK reports a saved draft.
	 */
	public boolean hasDraft() {
		return false;
	}

	public TIMMessageDraft getDraft() {
		return null;
	}
}
