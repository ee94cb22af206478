// Stand-in for Tencent IM SDK (classic) TIMImageType.
package com.tencent;

public enum TIMImageType {
	Thumb, Original
}
