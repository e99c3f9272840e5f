/*
 * Sets up process-wide services when the app starts: it records itself in a static field, starts
 * Firebase and, on API 26 and above, creates the app's notification channel. The Volley queue and
 * the analytics tracker are created lazily on first use and then reused, and WorkManager reads its
 * configuration from getWorkManagerConfiguration. Code without a Context reaches all of these
 * through getInstance.
 */
package com.zaltedex.nursing_examination_app.dbhelper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.zaltedex.nursing_examination_app.R;

/**
 * The application object, reachable from code that has no context of its own: the Volley queue,
 * the analytics tracker, the notification channel and WorkManager's configuration. It starts
 * Firebase, whose own start-up provider is not merged into the manifest.
 */
public class AppController extends Application implements Configuration.Provider {

    /**
     * Assigned in onCreate, so it is set before any activity or service of the process runs.
     */
    private static AppController instance;
    private RequestQueue requestQueue;
    private Tracker tracker;

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        // Notification channels exist only from API 26 (O); creating a channel whose id is already
        // registered does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(getString(R.string.CHANNEL_ID), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * The queue is created on the first request and reused after that, so all requests share one
     * queue bound to the application context.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Synchronized so that two threads asking at once still get a single tracker, created from the
     * tracking id in resources.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Returns the default configuration, built anew on each call.
        return new Configuration.Builder().build();
    }
}
