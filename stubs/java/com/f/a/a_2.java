// Stand-in for the obfuscated name of the UMeng analytics config: a(channel) = setChannel.
// Records nothing.
package com.f.a;

public class a_2 {

    public static void a(String channel) {
    }
}
