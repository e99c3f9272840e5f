/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not rebuilt: no ad ever fills, so
 * the app's no-ad paths run.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
