package com.galmeto.basic.ws;

public class WSConfig {
    public static boolean DEBUG = true;

    private static WSConfig instence;

    private WSConfig() {}
    /**
     * Created on first call and reused afterwards; the private constructor makes this the only way
     * to get one.
     */
    public static WSConfig getInstence() {
        if (instence == null) {
            instence = new WSConfig();
        }
        return instence;
    }

    private String protosFileName = "";

    public void setProtosFileName(String fileName) {
        protosFileName = fileName;
    }

    public String getProtosFileName() {
        return protosFileName;
    }

}
