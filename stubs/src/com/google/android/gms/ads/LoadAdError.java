/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt: no ad ever fills, so
 * the app's no-ad paths run.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
