/*
 * Runs a one-shot fetch of basic info each time the service is started. `fetchBasicData` builds
 * the store and observes the view model's result. `saveBasicData` writes a non-null list with a
 * millisecond timestamp. `broadcastRefresh` then runs half a second later. It sends a
 * `data_action` intent with `refresh=yes` both as a global broadcast and through
 * `LocalBroadcastManager`, then stops the service.
 */
package com.zaltedex.nursing_examination_app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltedex.nursing_examination_app.activity.BasicInfoViewModel;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.util.Date;
import java.util.List;

public class MyBasicInfoService extends Service {


    MyPersonalData store;

    private void saveBasicData(List list) {
        // A failed fetch keeps the stored list.
        if (list == null) {
            stopSelf();
            return;
        }
        // The list is saved under the key the pages screen reads, which carries the database
        // version.
        store.saveArrayList(list, "basicdata_" + store.getDbVersion());
        // The save time is kept as epoch milliseconds in string form.
        store.saveString("basicdatatime", "" + new Date().getTime());
        scheduleBroadcast();
    }

    private void broadcastRefresh() {
        Intent intent = new Intent("data_action");
        intent.putExtra("refresh", "yes");
        sendBroadcast(intent);
        // The same intent goes out both ways, so receivers registered globally or locally both
        // hear it.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The one-shot fetch is done.
        stopSelf();
    }

    public void fetchBasicData() {
        // The store must exist before the observer fires, since `saveBasicData` writes through it.
        store = new MyPersonalData(getApplicationContext());
        new BasicInfoViewModel().fetchBasicInfo("").observeForever(this::saveBasicData);
    }

    public void scheduleBroadcast(){
        // `Handler()` binds to the calling thread's looper; here that is the main thread, where
        // LiveData observers run.
        new Handler().postDelayed(this::broadcastRefresh, 500L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchBasicData();
        return super.onStartCommand(intent, flags, startId);
    }



}
