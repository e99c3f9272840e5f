/*
 * Stand-in for Google Analytics (play-services-analytics-impl, not served), which is not rebuilt:
 * hits are built as the real library builds them and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
