/*
 * Lets one JVM system property redirect every URL passed through url. When the property is unset,
 * nothing changes. It is read on each call, so a change takes effect at the next call.
 */
package com.galmeto.bang.framework.config;

/**
 * The one setting that points the hosts the code names at a replacement server on this machine:
 * the JVM system property "bang.server", e.g. "http://127.0.0.1:9292" (no trailing slash).
 */
public class ServerSetting {

    /**
     * Unset, returns the code's own url unchanged; set, swaps the url's scheme and host for the
     * setting and keeps its path.
     */
    public static String url(String own) {
        String server = System.getProperty("bang.server");
        return server == null ? own : own.replaceFirst("^https?://[^/]*", server);
    }
}
