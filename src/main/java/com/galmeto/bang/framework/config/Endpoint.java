/*
 * Pairs each server address or app id with a test value and a release value. getUrl picks one by
 * ChannelConfig.isRelease and passes it through ServerSetting.url.
 */
package com.galmeto.bang.framework.config;

public enum Endpoint {

    HTTP_SERVER("http://10.0.3.134:9292/server/","http://api.liveapp.example:8080/server/"),

    BANG_H5_SHARE_URL("http://10.0.0.82/" , "http://h5.liveapp.example/share"),
    BANG_H5_HELP_URL("http://10.0.0.82:1346/" , "http://h5.liveapp.example/helper/feedback/"),

    IM_APP_ID("YOUR_TEST_IM_APP_ID","YOUR_IM_APP_ID"),

    ;

    public String testUrl, releaseUrl;


    Endpoint(String test, String release) {
        this.testUrl = test;
        this.releaseUrl = release;
    }


    public String getUrl() {
        // isRelease starts true, so release values apply unless it is changed.
        return ServerSetting.url(ChannelConfig.isRelease ? releaseUrl : testUrl);
    }


}
