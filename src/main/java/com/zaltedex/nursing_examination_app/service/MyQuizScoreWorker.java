/*
 * Syncs the current user's quiz scores from the server into the SQLite "quizscore" table. The user
 * id is read from stored user info, the LiveData fetch is observed on the main looper, and doWork
 * blocks on a one-slot queue until onScoresLoaded saves the scores and offers success, or retry
 * when the list is null. Each score is matched on category and quiz id: an existing row is
 * updated, otherwise a new one is inserted. A "data_action" refresh broadcast follows about 500 ms
 * after each callback.
 */
package com.zaltedex.nursing_examination_app.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.quiz.QuizScoreModel;
import com.zaltedex.nursing_examination_app.quiz.QuizScoreViewModel;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MyQuizScoreWorker extends Worker {

    private final MyPersonalData mpd;
    private final BlockingQueue<Result> result = new ArrayBlockingQueue<>(1);

    public MyQuizScoreWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Built once in the constructor and shared by every method, including the main-thread
        // callbacks.
        mpd = new MyPersonalData(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        startScoreSync();
        // The result waits until the scores are saved; a failed fetch is retried.
        try {
            return result.take();
        } catch (InterruptedException e) {
            return Result.retry();
        }
    }

    private void startScoreSync() {
        // At least one entry must be stored under "allusersdata"; otherwise this throws before
        // anything is posted.
        String currentUserId = mpd.getUserInfoList("allusersdata").get(0).getId();
        mpd.logDebug("usercurrentid: " + currentUserId);

        QuizScoreViewModel qsvm = new QuizScoreViewModel();
        new Handler(getApplicationContext().getMainLooper()).post(() ->
                fetchScores(qsvm, currentUserId)
        );
    }

    private void fetchScores(QuizScoreViewModel qsvm, String currentUserId) {
        // The observer is never removed, so each later emission saves the scores again.
        qsvm.getQuizScores(currentUserId, mpd.getRequestKey()).observeForever(quizScoreModelList ->
                onScoresLoaded(currentUserId, quizScoreModelList)
        );
    }

    private void onScoresLoaded(String currentUserId, List<QuizScoreModel> quizScoreModelList) {
        int itemCount = 0;
        // An empty list saves nothing and logs a count of 0, yet still counts as success below.
        if (quizScoreModelList != null && !quizScoreModelList.isEmpty()) {
            try {
                itemCount = quizScoreModelList.size();

                saveScores(quizScoreModelList);
            } catch (Exception ignored) {

            }
        }

        mpd.logDebug("Updated Scores for id : " + currentUserId + " is " + itemCount);

        scheduleRefresh();
        result.offer(quizScoreModelList != null ? Result.success() : Result.retry());
    }

    private void scheduleRefresh() {
        new Handler().postDelayed(this::sendRefreshBroadcast, 500);
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("data_action");
        intent.putExtra("refresh", "yes");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void saveScores(List<QuizScoreModel> quizScoreModelList) {
        SQLiteDatabase db = mpd.openDatabase();

        if (quizScoreModelList != null && !quizScoreModelList.isEmpty()) {
            for (int i = 0; i < quizScoreModelList.size(); i++) {
                QuizScoreModel loopQuizScoreModel = quizScoreModelList.get(i);

                ContentValues values = new ContentValues();

                mpd.logDebug(mpd.decodeBase64(loopQuizScoreModel.getRealQuizId()) + " " +
                                mpd.decodeBase64(loopQuizScoreModel.getCatId()) + " " +
                                mpd.decodeBase64(loopQuizScoreModel.getScore()) + " " +
                                mpd.decodeBase64(loopQuizScoreModel.getDate())
                        );

                String checkRealQuizID = mpd.decodeBase64(loopQuizScoreModel.getRealQuizId());
                String checkCatId = mpd.decodeBase64(loopQuizScoreModel.getCatId());

                // An empty decoded id becomes 0; a non-numeric one throws NumberFormatException,
                // which onScoresLoaded swallows.
                int realQuizId = !checkRealQuizID.isEmpty() ? Integer.parseInt(checkRealQuizID) : 0;
                int catId = !checkCatId.isEmpty() ? Integer.parseInt(checkCatId) : 0;

                // The stored columns hold the decoded strings; the parsed ints serve only to build
                // the match conditions.
                values.put("realquizid", mpd.decodeBase64(loopQuizScoreModel.getRealQuizId()));
                values.put("catid", mpd.decodeBase64(loopQuizScoreModel.getCatId()));
                values.put("score", mpd.decodeBase64(loopQuizScoreModel.getScore()));
                values.put("datequiz", mpd.decodeBase64(loopQuizScoreModel.getDate()));

                // Both ids are ints, so concatenating them needs no quoting; catId 4 and
                // realQuizId 17 give "quizscore.catid=4 AND realquizid=17".
                Cursor scoreCountCursor = db.rawQuery("SELECT COUNT(_id), quizscore._id  FROM quizscore WHERE quizscore.catid=" + catId + " AND realquizid="+realQuizId,null);
                // COUNT always returns exactly one row, so moveToFirst succeeds and the count is 0
                // when nothing matches.
                scoreCountCursor.moveToFirst();
                int scoreCount = scoreCountCursor.getInt(0);
                scoreCountCursor.close();

                if (scoreCount > 0) {
                    // Overwrites every row with the same quiz and category with the fetched score
                    // and date.
                    db.update("quizscore", values, "realquizid=" + realQuizId + " AND catid=" + catId, null);
                } else {
                    db.insert("quizscore", null, values);
                }
            }
        }
    }
}
