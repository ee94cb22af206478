// Stand-in for Getui push SDK internals (obfuscated core singleton) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.core;

import com.igexin.push.d.c.n;

public class f_2 {

	private static final f_2 instance = new f_2();

	public static f_2 a() {
		return instance;
	}

	public f_2 g() {
		return this;
	}

	public void a(String key, n info, boolean flag) {
	}
}
