// Stand-in for SLF4J's LoggerFactory under the obfuscated package org.b; hands on to slf4j-api.
package org.b;

public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
