// Stand-in for Tencent IM SDK (classic) TIMLogLevel.
package com.tencent;

public enum TIMLogLevel {
	DEBUG
}
