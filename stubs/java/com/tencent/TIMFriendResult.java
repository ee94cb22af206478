// Stand-in for Tencent IM SDK (classic) TIMFriendResult (type only).
package com.tencent;

public class TIMFriendResult {
}
