// Stand-in for Tencent IM SDK (classic) TIMManager: login, one conversation store per signed-in user, incoming messages injected by a run or test.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

	private static final TIMManager instance = new TIMManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Map<String, TIMConversation>> stores = new HashMap<String, Map<String, TIMConversation>>();
	private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
	private String user = "";

	public static TIMManager getInstance() {
		return instance;
	}

	/**
	 * The listener is dropped, so no forced-offline or signature-expiry notice ever reaches it.
	 */
	public void setUserStatusListener(TIMUserStatusListener listener) {
	}

	public void disableRecentContact() {
	}

	public void setLogLevel(TIMLogLevel level) {
	}

	public void init(Context context) {
	}

	public void disableAutoReport() {
	}

	/**
	 * sdkAppId and userSig are never checked and the callback only ever gets onSuccess, whereas
	 * the Tencent IM SDK verifies the signature and can report failure through onError.
	 */
	public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
		synchronized (this) {
			this.user = user.getIdentifier();
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** The identifier of the signed-in user, "" before any login. */
	public synchronized String getLoginUser() {
		return user;
	}

	public synchronized void addMessageListener(TIMMessageListener listener) {
		listeners.add(listener);
	}

	private Map<String, TIMConversation> store() {
		Map<String, TIMConversation> store = stores.get(user);
		if (store == null) {
			store = new LinkedHashMap<String, TIMConversation>();
			stores.put(user, store);
		}
		return store;
	}

	public synchronized List<TIMConversation> getConversionList() {
		return new ArrayList<TIMConversation>(store().values());
	}

	public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
		TIMConversation conversation = store().get(type + "/" + peer);
		if (conversation == null) {
			conversation = new TIMConversation(type, peer);
			store().put(type + "/" + peer, conversation);
		}
		return conversation;
	}

	/** Run/test call: a text message from peer to the signed-in user. */
	public TIMMessage receiveText(String peer, String text) {
		return receive(peer, new TIMTextElem(text));
	}

	/** Run/test call: an image message (already uploaded, at url) from peer to the signed-in user. */
	public TIMMessage receiveImage(String peer, String url, int width, int height) {
		return receive(peer, new TIMImageElem(url, width, height));
	}

	/** Run/test call: a custom message (raw payload) from peer to the signed-in user. */
	public TIMMessage receiveCustom(String peer, byte[] data) {
		return receive(peer, new TIMCustomElem(data));
	}

	/** Run/test call: a voice message from peer (its element carries no content here). */
	public TIMMessage receiveSound(String peer) {
		return receive(peer, new TIMElem() {
			@Override
			public TIMElemType getType() {
				return TIMElemType.Sound;
			}
		});
	}

	private TIMMessage receive(String peer, TIMElem elem) {
		TIMConversation conversation = getConversation(TIMConversationType.C2C, peer);
		final TIMMessage msg = new TIMMessage(conversation, elem);
		conversation.add(msg);
		final List<TIMMessageListener> targets;
		synchronized (this) {
			targets = new ArrayList<TIMMessageListener>(listeners);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				for (TIMMessageListener listener : targets) {
					if (listener.onNewMessages(Collections.singletonList(msg))) {
						break;
					}
				}
			}
		});
		return msg;
	}
}
