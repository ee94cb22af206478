// Stand-in for Tencent IM SDK (classic) TIMMessage: a received message with one element.
package com.tencent;

public class TIMMessage {

	private static long nextId = 1;

	private final TIMConversation conversation;
	private final TIMElem element;
	private final long timestamp = System.currentTimeMillis() / 1000;
	private final long uniqueId;

	TIMMessage(TIMConversation conversation, TIMElem element) {
		this.conversation = conversation;
		this.element = element;
		synchronized (TIMMessage.class) {
			uniqueId = nextId++;
		}
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	/**
	 * Always false here; the SDK returns true for messages the signed-in user sent.
	 */
	public boolean isSelf() {
		return false;
	}

	public long timestamp() {
		return timestamp;
	}

	public int getElementCount() {
		return 1;
	}

	public TIMElem getElement(int i) {
		return i == 0 ? element : null;
	}

	public TIMMessageStatus status() {
		return TIMMessageStatus.SendSucc;
	}

	public long getMsgUniqueId() {
		return uniqueId;
	}
}
