/*
 * Runs as a WorkManager task that fetches basic info and stores it through MyPersonalData. doWork
 * runs off the main thread, so it posts the LiveData observation to the main looper and then
 * blocks on a one-slot queue until saveBasicInfo offers a result. On success the list is saved
 * under a key that includes the database version, and a fetch timestamp is stored. A local
 * "data_action" broadcast asking for a refresh follows about 500 ms later.
 */
package com.zaltedex.nursing_examination_app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zaltedex.nursing_examination_app.activity.BasicInfoViewModel;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MyBasicInfoWorker extends Worker {
    /**
     * With capacity one, offer never blocks the main-thread callback; it returns false if a result
     * is already waiting.
     */
    private final BlockingQueue<Result> result = new ArrayBlockingQueue<>(1);

    public MyBasicInfoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The load is posted to the main looper; the result waits until the list is saved, and a
        // failed fetch is retried.
        startBasicInfoLoad();
        try {
            return result.take();
        } catch (InterruptedException e) {
            return Result.retry();
        }
    }

    private void startBasicInfoLoad() {
        MyPersonalData mpd = new MyPersonalData(getApplicationContext());
        BasicInfoViewModel bivm = new BasicInfoViewModel();

        // observeForever must be called on the main thread, which is why the load is posted to the
        // main looper instead of run here.
        new Handler(getApplicationContext().getMainLooper()).post(() -> loadBasicInfo(bivm, mpd));
    }

    private void loadBasicInfo(BasicInfoViewModel bivm, MyPersonalData mpd) {
        bivm.fetchBasicInfo("").observeForever(basicInfoList ->
                saveBasicInfo(mpd, basicInfoList)
        );
    }

    private void saveBasicInfo(MyPersonalData mpd, List basicInfoList) {
        // A failed fetch keeps the stored list.
        if (basicInfoList == null) {
            result.offer(Result.retry());
            return;
        }
        // The key follows the database version, e.g. a version of 3 gives "basicdata_3", so each
        // version keeps its own list.
        mpd.saveArrayList(basicInfoList, "basicdata_" + mpd.getDbVersion());
        // Stored as milliseconds since the epoch, written as a decimal string.
        mpd.saveString("basicdatatime", String.valueOf(new Date().getTime()));

        scheduleRefresh();
        result.offer(Result.success());
    }

    private void scheduleRefresh() {
        // Handler() with no argument binds to the current thread's looper; this runs inside the
        // observer on the main thread, so the broadcast is posted there.
        new Handler().postDelayed(this::sendRefreshBroadcast, 500);
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("data_action");
        intent.putExtra("refresh", "yes");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
