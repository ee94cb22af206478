// Stand-in for Getui push SDK internals (obfuscated connection manager) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.e;

import com.igexin.push.core.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class c_2 {

	d_2 b;
	final Map<String, Object> g_3 = new HashMap<String, Object>();
	final Map<String, Object> h_3 = new HashMap<String, Object>();

	static List<String> access$2000(c_2 manager, String key) {
		return new ArrayList<String>();
	}
}
