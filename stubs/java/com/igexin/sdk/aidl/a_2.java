// Stand-in for Getui push SDK internals (obfuscated AIDL stub) that com/igexin/push/e/g.java compiles against.
package com.igexin.sdk.aidl;

import android.os.IBinder;

public class a_2 {

	public static Object a(IBinder binder) {
		return binder;
	}
}
