// Stand-in for Getui push SDK internals (obfuscated message record) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.d.c;

public class n {

	public long a;
}
