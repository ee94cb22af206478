// Stand-in for Tencent IM SDK (classic) TIMMessageDraft (type only).
package com.tencent;

public class TIMMessageDraft {
}
