/*
 * Stand-in for Google Analytics (play-services-analytics-impl, not served), which is not rebuilt:
 * hits are built as the real library builds them and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
