// Stand-in for Tencent IM SDK (classic) TIMMessageStatus.
package com.tencent;

public enum TIMMessageStatus {
	Invalid, HasDeleted, SendFail, Sending, SendSucc
}
