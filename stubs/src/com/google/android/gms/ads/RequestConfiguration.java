/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt: no ad ever fills, so
 * the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
