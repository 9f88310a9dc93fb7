// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.unified.base;

/** Fetch timeout, orientation, refresh interval and video policy are kept as given; the stand-in does not act on them. */
public class AdParams {
    private final String positionId;
    private int fetchTimeout, splashOrientation, refreshIntervalSeconds, nativeExpressWidth, nativeExpressHeight, videoPolicy;
    private String appTitle, appDesc;

    private AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public static class Builder {
        private final AdParams params;

        public Builder(String positionId) {
            params = new AdParams(positionId);
        }

        public Builder setFetchTimeout(int ms) {
            params.fetchTimeout = ms;
            return this;
        }

        public Builder setAppTitle(String title) {
            params.appTitle = title;
            return this;
        }

        public Builder setAppDesc(String desc) {
            params.appDesc = desc;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setSplashOrientation(int orientation) {
            params.splashOrientation = orientation;
            return this;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            params.refreshIntervalSeconds = seconds;
            return this;
        }

        public Builder setNativeExpressWidth(int dp) {
            params.nativeExpressWidth = dp;
            return this;
        }

        public Builder setNativeExpressHegiht(int dp) {
            params.nativeExpressHeight = dp;
            return this;
        }

        public Builder setVideoPolicy(int policy) {
            params.videoPolicy = policy;
            return this;
        }

        public AdParams build() {
            return params;
        }
    }
}
