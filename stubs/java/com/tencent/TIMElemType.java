// Stand-in for Tencent IM SDK (classic) TIMElemType.
package com.tencent;

public enum TIMElemType {
	Text, Face, Image, Custom, Sound
}
