/*
 * Downloads questions and inserts them into the SQLite "questions" table, then updates stored
 * progress markers and shows a notification. doWork sets up the shared mpd field used by
 * saveQuestions, posts the fetch to the main looper so LiveData can be observed, and blocks on a
 * one-slot queue until handleFetchedQuestions offers success or retry. startQuestionFetch builds
 * its own MyPersonalData, which the fetch and its callback use. Any exception raised in doWork
 * ends the work as failure.
 */
package com.zaltedex.nursing_examination_app.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.quiz.QuestionsViewModel;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MyQuWorker extends Worker {

    MyPersonalData mpd;
    SharedPreferences preferences;
    /**
     * Size of the most recent fetched list, used for the log and the notification text.
     */
    private int questionCount;
    private final BlockingQueue<Result> result = new ArrayBlockingQueue<>(1);

    public MyQuWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The fetch is posted to the main looper; the result waits until the questions are saved,
        // and a failed fetch is retried.
        try {
            mpd = new MyPersonalData(getApplicationContext());
            mpd.logDebug("MyQuWorker started");
            preferences = mpd.getPrefs();

            startQuestionFetch();

            mpd.logDebug("WorkerA completed successfully");
            // Blocks until the main-thread callback offers a result; an interrupt while waiting
            // lands in the catch below and is reported as failure, not retry.
            return result.take();
        } catch (Exception e) {
            mpd.logDebug("WorkerA encountered an error: " + e.getMessage());
            return Result.failure();
        }
    }

    private void startQuestionFetch() {
        MyPersonalData mpd = new MyPersonalData(getApplicationContext());
        QuestionsViewModel qvm = new QuestionsViewModel();

        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(() -> fetchQuestions(qvm, mpd));
    }

    private void fetchQuestions(QuestionsViewModel qvm, MyPersonalData mpd) {
        // The observer is never removed, so every later emission of this LiveData also runs
        // handleFetchedQuestions.
        qvm.fetchQuestions(mpd.getMaxQuestionId(), mpd.getRequestKey()).observeForever(values -> {
            handleFetchedQuestions(mpd, values);
        });
    }

    private void handleFetchedQuestions(MyPersonalData mpd, List<QuestionsModel> questionsModelList) {
        // A failed fetch (null) stores nothing.
        if (questionsModelList == null) {
            result.offer(Result.retry());
            return;
        }
        // An empty list gives 0: saveQuestions inserts nothing, no notification is shown, and the
        // result is still success.
        questionCount = questionsModelList.size();
        mpd.logDebug("updateqcount: " + questionCount);

        saveQuestions(questionsModelList);

        // parseInt needs the stored "maxidnow" string to be a decimal integer.
        int maximumIDQuestions = Integer.parseInt(mpd.getString("maxidnow"));
        // The markers move only forward: with "maxidnow" stored as 120 and getMaxQuestionId
        // reporting 150, "lastqunum" becomes "120", "maxidnow" becomes "150" and the update time
        // is recorded.
        if (maximumIDQuestions < mpd.getMaxQuestionId()) {
            mpd.logDebug("maximumIDQuestions: " + maximumIDQuestions + " maxidnow: " + mpd.getMaxQuestionId());
            mpd.saveString("lastqunum", String.valueOf(maximumIDQuestions));
            mpd.saveString("maxidnow", String.valueOf(mpd.getMaxQuestionId()));
            mpd.saveString("lastupdatetime", String.valueOf(new Date().getTime()));
        }

        if (questionCount > 0) {
            mpd.logDebug("Show notification for : " + questionCount);
            // Show notification once all questions are saved and updates are done
            mpd.showNotification("Nursing Exam App updated",
                    "New " + questionCount + " questions added.", "home");
        }
        result.offer(Result.success());
    }

    public void saveQuestions(List<QuestionsModel> questionsModelList) {
        // Uses the mpd field set in doWork, not the instance passed to the fetch callback.
        SQLiteDatabase db = mpd.openDatabase();

        // Null or empty input opens the database but writes nothing.
        if (questionsModelList != null && !questionsModelList.isEmpty()) {
            for (int i = 0; i < questionsModelList.size(); i++) {
                QuestionsModel loopQuestionsModel = questionsModelList.get(i);

                ContentValues values = new ContentValues();
                // Every column is Base64-decoded through mpd before storage, and new rows always
                // start with status 0.
                values.put("_id", mpd.decodeBase64(loopQuestionsModel.getId()));
                values.put("question", mpd.decodeBase64(loopQuestionsModel.getQuestion()));
                values.put("opta", mpd.decodeBase64(loopQuestionsModel.getOptA()));
                values.put("optb", mpd.decodeBase64(loopQuestionsModel.getOptB()));
                values.put("optc", mpd.decodeBase64(loopQuestionsModel.getOptC()));
                values.put("optd", mpd.decodeBase64(loopQuestionsModel.getOptD()));
                values.put("ans", mpd.decodeBase64(loopQuestionsModel.getAnswer()));
                values.put("catid", mpd.decodeBase64(loopQuestionsModel.getCatId()));
                values.put("explanation", mpd.decodeBase64(loopQuestionsModel.getExplanation()));
                values.put("img", mpd.decodeBase64(loopQuestionsModel.getQuestionImage()));
                values.put("yourans", mpd.decodeBase64(loopQuestionsModel.getYourAnswer()));
                values.put("status", 0);

                try {
                    // insertOrThrow raises on a constraint violation such as an existing _id;
                    // catching it per row logs it and lets the rest of the list still be inserted.
                    db.insertOrThrow("questions", null, values);
                } catch (SQLiteConstraintException e) {
                    mpd.logDebug("Constraint violation: " + e.getMessage());
                }
            }
        }
    }
}
