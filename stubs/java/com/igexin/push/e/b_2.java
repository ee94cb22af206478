// Stand-in for Getui push SDK internals (obfuscated service connection record) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.e;

class b_2 {

	void a(Object service) {
	}

	String a() {
		return null;
	}

	String b() {
		return null;
	}

	a_2 c() {
		return null;
	}

	String e() {
		return null;
	}
}
