// Stand-in for Tencent IM SDK (classic) TIMMessageListener.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

	boolean onNewMessages(List<TIMMessage> msgs);
}
