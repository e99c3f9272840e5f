/*
 * Pulls questions changed since a stored date and rewrites the matching rows of the SQLite
 * "questions" table. The cut-off is the stored "datedupdate" string, or the app's datedu resource
 * when that is empty. doWork blocks on a one-slot queue while the fetch is observed on the main
 * looper; onQuestionsUpdated applies the changes, stores today's date as the next cut-off, and
 * offers success, or retry on null. After each callback a "data_action" broadcast carrying the
 * updated count follows about 500 ms later.
 */
package com.zaltedex.nursing_examination_app.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.quiz.QuestionsUpdatedViewModel;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MyUpdateQuWorker extends Worker {

    MyPersonalData mpd;
    private final BlockingQueue<Result> result = new ArrayBlockingQueue<>(1);

    public MyUpdateQuWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        mpd = new MyPersonalData(getApplicationContext());
        mpd.logDebug("MyUpdateQuWorker started");
        startUpdate();
        // The result waits until the questions are updated; a failed fetch is retried.
        try {
            return result.take();
        } catch (InterruptedException e) {
            return Result.retry();
        }
    }

    private void startUpdate() {
        // Replaces the instance created in doWork; later callbacks use this one.
        mpd = new MyPersonalData(getApplicationContext());
        QuestionsUpdatedViewModel qcuvm = new QuestionsUpdatedViewModel();
        Handler handler = new Handler(getApplicationContext().getMainLooper());

        String datedupdate = mpd.getString("datedupdate");
        // An empty stored date falls back to the bundled resource, so the first run has a cut-off.
        String finalDatedupdate = datedupdate.isEmpty() ? getApplicationContext().getString(R.string.datedu) : datedupdate;

        mpd.logDebug("finalDatedupdate: " + finalDatedupdate);

        // observeForever must run on the main thread, hence the post.
        handler.post(() -> fetchUpdatedQuestions(qcuvm, finalDatedupdate));
    }

    private void fetchUpdatedQuestions(QuestionsUpdatedViewModel qcuvm, String finalDatedupdate) {
        qcuvm.fetchUpdated(finalDatedupdate, mpd.getRequestKey()).observeForever(this::onQuestionsUpdated);
    }

    private void onQuestionsUpdated(List<QuestionsModel> questionsModelList) {
        int itemCount = 0;
        if (questionsModelList != null && !questionsModelList.isEmpty()) {
            itemCount = questionsModelList.size();

            updateQuestions(questionsModelList);

            // The per-version "freshinstall" marker is set to "ok" only after a non-empty update.
            mpd.saveString("freshinstall" + mpd.getDbVersion(), "ok");

            if (!questionsModelList.isEmpty()) {
                mpd.logDebug(mpd.formatNow("yyyyMMdd"));
                // Stored as an eight-digit year-month-day string and used as the cut-off on the
                // next run.
                mpd.saveString("datedupdate", mpd.formatNow("yyyyMMdd"));
            }

            mpd.logDebug("Updated questions: " + itemCount);
        } else {
            mpd.logDebug("No questions");
        }

        scheduleUpdateBroadcast(itemCount);
        // An empty list is success; only a null list, the failed fetch, asks for a retry.
        result.offer(questionsModelList != null ? Result.success() : Result.retry());
    }

    private void scheduleUpdateBroadcast(int itemCount) {
        // Handler() binds to the current looper, which is the main one inside the observer
        // callback.
        new Handler().postDelayed(() -> sendUpdateBroadcast(itemCount), 500);
    }

    private void sendUpdateBroadcast(int itemCount) {
        Intent intent = new Intent("data_action");
        intent.putExtra("updated_qu_broadcast", "yes");
        // Receivers get 0 when the list was empty or the fetch failed.
        intent.putExtra("updateqcount", itemCount);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void updateQuestions(List<QuestionsModel> questionsModelList) {
        SQLiteDatabase db = mpd.openDatabase();

        if (questionsModelList != null && !questionsModelList.isEmpty()) {
            for (int i = 0; i < questionsModelList.size(); i++) {
                QuestionsModel loopQuestionsModel = questionsModelList.get(i);

                ContentValues values = new ContentValues();
                // Only _id and catid are Base64-decoded here; the other columns are stored exactly
                // as received.
                values.put("_id", mpd.decodeBase64(loopQuestionsModel.getId()));
                values.put("question", loopQuestionsModel.getQuestion());
                values.put("opta", loopQuestionsModel.getOptA());
                values.put("optb", loopQuestionsModel.getOptB());
                values.put("optc", loopQuestionsModel.getOptC());
                values.put("optd", loopQuestionsModel.getOptD());
                values.put("ans", loopQuestionsModel.getAnswer());
                values.put("catid", mpd.decodeBase64(loopQuestionsModel.getCatId()));
                values.put("explanation", loopQuestionsModel.getExplanation());
                values.put("img", loopQuestionsModel.getQuestionImage());
                values.put("yourans", loopQuestionsModel.getYourAnswer());
                values.put("status", 0);

                try {
                    // Rows are matched by decoded _id, so questions absent locally are not
                    // created; update just affects zero rows for them.
                    db.update("questions", values, "_id=?", new String[]{mpd.decodeBase64(loopQuestionsModel.getId())});
                } catch (SQLiteConstraintException e) {
                    mpd.logDebug("Constraint violation: " + e.getMessage());
                }
            }
        }
    }
}
