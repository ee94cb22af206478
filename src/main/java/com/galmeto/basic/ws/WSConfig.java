/*
 * Process-wide settings: a mutable DEBUG flag and a protos file name, reached through a lazily
 * created single instance. The name starts empty until it is set.
 */
package com.galmeto.basic.ws;

public class WSConfig {
    public static boolean DEBUG = true;

    private static WSConfig instance;

    private WSConfig() {}
    public static WSConfig getInstance() {
        if (instance == null) {
            instance = new WSConfig();
        }
        return instance;
    }

    private String protosFileName = "";

    public void setProtosFileName(String fileName) {
        protosFileName = fileName;
    }

    public String getProtosFileName() {
        return protosFileName;
    }

}
