// Stand-in for the obfuscated name of SLF4J's LoggerFactory: a = getLogger; hands on to the real
// slf4j-api.
package org.b;

public class c_2 {

    public static b_2 a(String name) {
        return new b_2(org.slf4j.LoggerFactory.getLogger(name));
    }

    public static b_2 a(Class<?> clazz) {
        return new b_2(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
