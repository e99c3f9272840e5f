/*
 * Checks the app's background sync against AppServer: the WorkManager workers, the older services
 * that do the same jobs, and FavoriteSenderService. Each test checks what ends up in
 * MyPersonalData's database and stored strings. Workers are built by constructor reference and run
 * through run, which calls doWork on a separate thread and waits for it. Since the work finishes
 * asynchronously, tests poll with Wait.until on a stored value or on the "data_action" local
 * broadcasts that setUp collects into broadcasts. query turns the first row of a SELECT into one
 * space-separated string so that several columns fit in one comparison.
 */
package com.zaltedex.nursing_examination_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.Wait;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.favorites.FavoriteSenderService;
import com.zaltedex.nursing_examination_app.quiz.QuizListActivityNew;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.updates.PagesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.function.BiFunction;

import appserver.AppServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    Application app;
    MyPersonalData data;
    AppServer server;
    /**
     * Filled by the receiver registered in setUp, in the order the broadcasts arrive; tests read
     * it only after Wait.until sees it non-empty.
     */
    final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        app = RuntimeEnvironment.getApplication();
        data = new MyPersonalData(app);
        data.openDatabase();
        // Every local broadcast with action "data_action" is recorded; workers use it to report
        // counts and refresh requests.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("data_action"));
    }

    /** Runs the worker on its own thread, as WorkManager does, and returns its result. */
    private Result run(BiFunction<Context, WorkerParameters, Worker> worker) throws Exception {
        // A random id, empty input and no tags. The executor Runnable::run runs tasks at once on
        // the calling thread, and the remaining collaborators are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
        // The worker is built here and its doWork becomes the FutureTask's body.
        FutureTask<Result> work = new FutureTask<>(worker.apply(app, params)::doWork);
        new Thread(work).start();
        Wait.until(work::isDone);
        // get() returns the worker's Result or rethrows its exception wrapped in
        // ExecutionException.
        return work.get();
    }

    /**
     * Only the first row is read; no rows gives "", and a NULL column is appended as "null".
     */
    private String query(String sql) {
        try (Cursor cursor = data.openDatabase().rawQuery(sql, null)) {
            StringBuilder row = new StringBuilder();
            if (!cursor.moveToFirst()) {
                return "";
            }
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            return row.toString();
        }
    }

    /**
     * The question text is stored raw, not Base64-encoded, with category 1; the other columns are
     * left unset.
     */
    private void question(int id, String text) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("catid", 1);
        row.put("question", text);
        data.openDatabase().insert("questions", null, row);
    }

    @Test
    public void newQuestionsAreStoredAndNotified() throws Exception {
        run(MyQuWorker::new);
        // maxidnow reaching 22 marks the download as done; the server offers 22 questions.
        Wait.until(() -> "22".equals(data.getString("maxidnow")));
        assertEquals("22", query("SELECT COUNT(*) FROM questions"));
        // Stored as the quiz reads it: the text encoded once, the answer letter followed by the id.
        assertEquals("Which position is best for a patient with difficulty breathing? b1 0 1",
                data.decodeBase64(query("SELECT question FROM questions WHERE _id=1")) + " "
                        + data.decodeBase64(query("SELECT ans FROM questions WHERE _id=1")) + " " + query("SELECT yourans, catid FROM questions WHERE _id=1"));
        // lastqunum is stored as "0" after the first download.
        assertEquals("0", data.getString("lastqunum"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification reports how many questions were added, here all 22.
        assertEquals("New 22 questions added.", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

        // Nothing newer: the maximum does not grow and lastqunum stays.
        run(MyQuWorker::new);
        // The looper is advanced a second so that anything the second run posts has run before the
        // values are compared.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("22 0", data.getString("maxidnow") + " " + data.getString("lastqunum"));
    }

    @Test
    public void changedQuestionsOverwriteOnlyStoredRows() throws Exception {
        // Only ids 11 and 21 exist locally before the update runs.
        question(11, "old");
        question(21, "old");
        run(MyUpdateQuWorker::new);
        Wait.until(() -> !broadcasts.isEmpty());
        // The server reports 22 changed questions, yet the table still holds 2 rows afterwards:
        // stored rows are overwritten and the other ids are not inserted.
        assertEquals(22, broadcasts.get(0).getIntExtra("updateqcount", -1));
        assertEquals("2", query("SELECT COUNT(*) FROM questions"));
        assertEquals("What is the most effective way to prevent infection spread?", data.decodeBase64(query("SELECT question FROM questions WHERE _id=11")));
        // The update also moves question 11 to category 2 and leaves yourans at 0.
        assertEquals("2 0", query("SELECT catid, yourans FROM questions WHERE _id=11"));
        assertEquals(data.formatNow("yyyyMMdd"), data.getString("datedupdate"));
        // The fresh-install flag is keyed by the database version.
        assertEquals("ok", data.getString("freshinstall" + data.getDbVersion()));
    }

    @Test
    public void quizScoresAreUpdatedOrInserted() throws Exception {
        // Only user 31 is listed, so the server's row for user 32 (category 3) is ignored.
        data.saveString("allusersdata", "[{\"id\":\"31\"}]");
        server.quizResults.add(Map.of("userid", "31", "catid", "1", "realquizid", "1", "score", "8", "dated", "02-03-2026"));
        server.quizResults.add(Map.of("userid", "31", "catid", "2", "realquizid", "1", "score", "6", "dated", "03-03-2026"));
        server.quizResults.add(Map.of("userid", "32", "catid", "3", "realquizid", "1", "score", "1", "dated", "03-03-2026"));
        // The existing score of 3 for category 1, quiz 1 is overwritten with 8; the category 2 row
        // is new, which gives 2 rows in total.
        ContentValues old = new ContentValues();
        old.put("catid", 1);
        old.put("realquizid", 1);
        old.put("score", 3);
        data.openDatabase().insert("quizscore", null, old);
        // Ten questions in category 1 make one quiz in the list opened below.
        for (int id = 1; id <= 10; id++) {
            question(id, "q");
        }
        // The list is opened before the worker runs, so the check below shows it reacting to the
        // refresh broadcast.
        ListView quizzes = Robolectric.buildActivity(QuizListActivityNew.class, new Intent(app, QuizListActivityNew.class).putExtra("catid", 1))
                .setup().get().findViewById(R.id.quizzes);
        run(MyQuizScoreWorker::new);
        Wait.until(() -> !broadcasts.isEmpty());
        assertEquals("yes", broadcasts.get(0).getStringExtra("refresh"));
        assertEquals("2 8 6 02-03-2026", query("SELECT COUNT(*), (SELECT score FROM quizscore WHERE catid=1), (SELECT score FROM quizscore WHERE catid=2), (SELECT datequiz FROM quizscore WHERE catid=1) FROM quizscore"));
        // The open quiz list redraws with the synced score.
        assertEquals("Quiz 1 (last score 8/10)", quizzes.getAdapter().getItem(0));
    }

    @Test
    public void basicInfoPagesAreStoredForTheNotes() throws Exception {
        // WorkManager keeps the first test's application for the process: this test's gets its own.
        Configuration configuration = new Configuration.Builder().build();
        // Replaces the process-wide WorkManager so that work queued by the activity runs with this
        // test's application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // Opening the notes queues the pages' sync, whose refresh shows them.
        ListView pages = Robolectric.buildActivity(PagesListActivity.class).setup().get().findViewById(R.id.pages);
        // The queued sync runs asynchronously, so the adapter is polled until both pages are
        // there.
        Wait.until(() -> pages.getAdapter().getCount() == 2);
        assertEquals("Exam pattern", ((Map) pages.getAdapter().getItem(0)).get("title"));

        // The worker reports success once the pages are saved.
        data.saveString("basicdata_" + data.getDbVersion(), "");
        // The stored pages were cleared just before, so the two counted next come from this run,
        // which must report success.
        assertEquals(Result.success(), run(MyBasicInfoWorker::new));
        assertEquals(2, data.getList("basicdata_" + data.getDbVersion(), Map.class).size());
    }

    /**
     * Each favourite row has contype "1", status 1, a fixed timestamp and the given user id.
     */
    private void favorite(int qunum, String user) {
        ContentValues row = new ContentValues();
        row.put("contype", "1");
        row.put("qunum", qunum);
        row.put("userid", user);
        row.put("status", 1);
        row.put("dated", "2026-03-02 10:00:00");
        data.openDatabase().insert("favorites", null, row);
    }

    @Test
    public void favouritesAreSentOnceAboveTheStoredId() throws Exception {
        // Uploads are counted from the server's size before the test, so only this test's
        // favourites are measured.
        int before = server.favorites.size();
        String user = server.register("nurse@example.org");
        favorite(4, user);
        favorite(9, user);
        Robolectric.buildService(FavoriteSenderService.class).create().startCommand(0, 1);
        // lastserverfavid becomes the local id of the last favourite sent: rows 1 and 2 give "2".
        Wait.until(() -> "2".equals(data.getString("lastserverfavid")));
        assertEquals(2, server.favorites.size() - before);
        // Fields are sent Base64-encoded; the second upload carries qunum 9.
        assertEquals(data.encodeBase64("9"), server.favorites.get(before + 1).get("qunum"));

        // Only row 3 lies above the stored id 2, so one more upload makes 3 in total, not 5.
        favorite(12, user);
        Robolectric.buildService(FavoriteSenderService.class).create().startCommand(0, 2);
        Wait.until(() -> "3".equals(data.getString("lastserverfavid")));
        assertEquals(3, server.favorites.size() - before);
        assertEquals(data.encodeBase64("3"), server.favorites.get(before + 2).get("id"));

        // A batch the server refuses keeps the stored id, so it goes again on the next start.
        favorite(15, "0");
        Robolectric.buildService(FavoriteSenderService.class).create().startCommand(0, 3);
        // The server refuses the batch, so no stored value changes that could be waited on. The
        // test instead waits until OkHttp has no call running, then drains the main looper so the
        // response callback has run.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        Wait.until(() -> calls.runningCallsCount() == 0);
        shadowOf(app.getMainLooper()).idle();
        assertEquals("3", data.getString("lastserverfavid"));
    }

    @Test
    public void olderServicesDoTheSameWorkWhenStarted() throws Exception {
        // onHandleIntent is called directly, with no intent, on the test thread.
        Robolectric.buildService(MyService.class).create().get().onHandleIntent(null);
        Wait.until(() -> "22".equals(data.getString("maxidnow")));
        assertEquals("Which vessel carries oxygenated blood from the lungs?", data.decodeBase64(query("SELECT question FROM questions WHERE _id=21")));

        // Question 21 is reset and the update stamp set to an earlier day, so the next run must
        // rewrite the row.
        data.openDatabase().execSQL("UPDATE questions SET question='old' WHERE _id=21");
        data.saveString("datedupdate", "20250101");
        Robolectric.buildService(MyUpdateQuService.class).create().get().onHandleIntent(null);
        Wait.until(() -> !"old".equals(query("SELECT question FROM questions WHERE _id=21")));
        assertEquals(data.formatNow("yyyyMMdd"), data.getString("datedupdate"));

        // User 33's result for category 4, quiz 2 is the one expected in quizscore.
        data.saveString("currentuserid", "33");
        server.quizResults.add(Map.of("userid", "33", "catid", "4", "realquizid", "2", "score", "7", "dated", "04-03-2026"));
        Robolectric.buildService(MyServiceScore.class).create().startCommand(0, 1);
        Wait.until(() -> "7".equals(query("SELECT score FROM quizscore WHERE catid=4 AND realquizid=2")));

        // The older basic-info service must also leave two pages under the versioned key.
        Robolectric.buildService(MyBasicInfoService.class).create().startCommand(0, 1);
        Wait.until(() -> data.getList("basicdata_" + data.getDbVersion(), Map.class).size() == 2);
    }
}
