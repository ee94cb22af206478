// Stand-in for Getui push SDK internals (obfuscated global state) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.core;

public class g {

	public static boolean l;
}
