package com.zaltedex.nursing_examination_app.dbhelper;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class AppController extends Application {

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
