// Stand-in for Tencent IM SDK (classic) TIMGroupCacheInfo (type only).
package com.tencent;

public class TIMGroupCacheInfo {
}
