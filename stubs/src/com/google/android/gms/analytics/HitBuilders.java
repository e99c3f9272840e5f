/*
 * Stand-in for Google Analytics (play-services-analytics-impl, not served), which is not rebuilt:
 * hits are built as the real library builds them and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
