// Stand-in for Getui push SDK internals (obfuscated connection callback) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.e;

interface a_2 {

	int onASNLConnected(String a, String b, String key, long time);

	void onASNLNetworkConnected();
}
