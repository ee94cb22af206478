// Stand-in for Getui push SDK internals (obfuscated state enum) that com/igexin/push/e/g.java compiles against.
package com.igexin.push.core;

public enum d_2 {
	active
}
