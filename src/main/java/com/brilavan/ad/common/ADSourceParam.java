/*
 * Carries the app id handed to the ad manager's init.
 */
package com.brilavan.ad.common;

public class ADSourceParam {
    private String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
