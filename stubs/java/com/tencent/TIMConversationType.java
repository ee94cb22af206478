// Stand-in for Tencent IM SDK (classic) TIMConversationType.
package com.tencent;

public enum TIMConversationType {
	C2C, System
}
