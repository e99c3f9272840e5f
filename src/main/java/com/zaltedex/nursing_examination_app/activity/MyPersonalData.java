package com.zaltedex.nursing_examination_app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.dbhelper.AppController;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;
import com.zaltedex.nursing_examination_app.signin.UserInfoAddModel;
import com.zaltedex.nursing_examination_app.updates.PagesListActivity;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's shared helpers: preferences, the app's database, lists kept as JSON, Base64, HTML
 * text, read-aloud, ads, favourites, dialogs and navigation.
 */
public class MyPersonalData {

    private static final String TAG = "NursingExam";
    private static final int DB_VERSION = 1;
    private static Database database;

    final Context context;
    TextToSpeech speech;

    public MyPersonalData(Context context) {
        this.context = context;
    }

    /**
     * The server's address is a setting of the app's resources.
     */
    public static String getBaseUrl() {
        return AppController.getInstance().getString(R.string.base_url);
    }

    public static String getDatabaseName() {
        return "nursingexam.db";
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Names this app's data set to the server.
     */
    public String getRequestKey() {
        return getQuizName();
    }

    /**
     * The same key, where a request names it the token or the database.
     */
    public String getToken() {
        return getQuizName();
    }

    public static String getQuizName() {
        return AppController.getInstance().getString(R.string.request_key);
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Marks where a screen's part of the log starts.
     */
    public void resetLog() {
        logDebug("---- " + context.getClass().getSimpleName());
    }

    public SharedPreferences getPrefs() {
        return context.getApplicationContext().getSharedPreferences(context.getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as "".
     */
    public String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public void saveString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void saveArrayList(List list, String key) {
        saveString(key, new Gson().toJson(list));
    }

    /**
     * An absent key reads as an empty list.
     */
    public <T> ArrayList<T> getList(String key, Class<T> type) {
        ArrayList<T> list = new Gson().fromJson(getString(key), TypeToken.getParameterized(ArrayList.class, type).getType());
        return list == null ? new ArrayList<>() : list;
    }

    public ArrayList<String> getStringList(String key) {
        return getList(key, String.class);
    }

    public ArrayList<QuestionsModel> getQuestionsList(String key) {
        return getList(key, QuestionsModel.class);
    }

    public ArrayList<UserInfoAddModel> getUserInfoList(String key) {
        return getList(key, UserInfoAddModel.class);
    }

    public int getDbVersion() {
        return DB_VERSION;
    }

    /**
     * null or text that is not Base64 decodes to "".
     */
    public String decodeBase64(String value) {
        try {
            return value == null ? "" : new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public CharSequence fromHtmlText(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public String formatNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * Milliseconds from one "yyyy-MM-dd HH:mm:ss" time to another; 0 when either is not such a
     * time.
     */
    public long millisBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String formatRange(String start, String end) {
        return start + " to " + end;
    }

    /**
     * The option labels of a test in the app's language (1: English).
     */
    public void fillAnswers(List options, int languageCode) {
        Collections.addAll(options, "A", "B", "C", "D");
    }

    public String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    public boolean isNetworkConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Keeps the screen on while a quiz screen shows.
     */
    public void initScreen() {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Puts a banner for the ad unit into the container.
     */
    public void showAd(Activity activity, ViewGroup container, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A new read-aloud engine that reads the text once it is ready; the speak button is selected
     * while it reads. The engine before it is shut down.
     */
    public TextToSpeech initTextToSpeech(String text, View speakButton) {
        if (speech != null) {
            speech.shutdown();
        }
        speech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                speech.setLanguage(Locale.US);
                speech.speak(text, TextToSpeech.QUEUE_ADD, null, "read");
                speakButton.setSelected(true);
            }
        });
        return speech;
    }

    /**
     * The speak button stops the reading, or reads the text again.
     */
    public TextToSpeech toggleTts(String text, View speakButton) {
        if (speakButton.isSelected() && speech != null) {
            speech.stop();
            speakButton.setSelected(false);
            return speech;
        }
        return initTextToSpeech(text, speakButton);
    }

    /**
     * An empty text hides the view.
     */
    public void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the image into the view, or hides the view when there is none: an empty link or the
     * given no-image value.
     */
    public void loadImage(String link, ImageView view, String noImage) {
        if (link == null || link.isEmpty() || link.equals(noImage)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            Glide.with(context).load(link).placeholder(R.drawable.imageplaceholder).into(view);
        }
    }

    /**
     * Status "1" is a bookmarked question.
     */
    public void setStatusText(String status, TextView bookmark) {
        bookmark.setText("1".equals(status) ? R.string.bookmarked : R.string.bookmark);
    }

    /**
     * A local "data_action" broadcast with the value under the key, sent from the main thread.
     */
    public void postBroadcastOnMain(String value, String key, Context target) {
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(target)
                .sendBroadcast(new Intent("data_action").putExtra(key, value)));
    }

    /**
     * Status "1" is a favourite; anything else, null included, is not.
     */
    public int setStatusLabel(String status, TextView favoriteButton) {
        int state = "1".equals(status) ? 1 : 0;
        favoriteButton.setText(state == 1 ? R.string.favourite_on : R.string.favourite_off);
        return state;
    }

    /**
     * Each toggle adds a favorites row with the new status; the newest row of an item counts.
     */
    public int toggleFavorite(int state, TextView favoriteButton, String id, String contype) {
        int newState = state == 1 ? 0 : 1;
        ContentValues values = new ContentValues();
        values.put("contype", contype);
        values.put("qunum", id);
        values.put("userid", getString("currentuserid"));
        values.put("status", newState);
        values.put("dated", formatNow("yyyy-MM-dd HH:mm:ss"));
        openDatabase().insert("favorites", null, values);
        return setStatusLabel(String.valueOf(newState), favoriteButton);
    }

    /**
     * A dialog under the button's label that shows the subject and sends what the user writes
     * about it to the server.
     */
    public void showEditDialog(String subject, String type, TextView button) {
        EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(button.getText())
                .setMessage(subject)
                .setView(input)
                .setPositiveButton(R.string.send, (dialog, which) -> ApiClient.getClient().create(ApiInterface.class)
                        .addQuery(getString("currentuserid"), type, subject, input.getText().toString())
                        .enqueue(new ToastCallback(R.string.sent)))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Sends a finished quiz to the server, which keeps it for the leaderboard and the score sync.
     */
    public void submitQuizResult(String email, int realQuizId, String score, List answers, int userId, int catId,
                                 Activity activity, String lessonId, int timeTaken, int quizType) {
        ApiClient.getClient().create(ApiInterface.class)
                .addQuizResult(email, String.valueOf(userId), String.valueOf(catId), String.valueOf(realQuizId), score,
                        new Gson().toJson(answers), lessonId, String.valueOf(timeTaken), String.valueOf(quizType))
                .enqueue(new ToastCallback(0));
    }

    /**
     * Sends the answers of an online test; the server scores them for the toppers and the recent
     * tests.
     */
    public void submitTestResult(String testId, List answers) {
        ApiClient.getClient().create(ApiInterface.class)
                .addTestResult(getString("currentuserid"), testId, new Gson().toJson(answers))
                .enqueue(new ToastCallback(0));
    }

    /**
     * Shows the message once the server has answered (none for 0), and that there is no
     * connection when it could not be reached.
     */
    class ToastCallback implements Callback<ResponseBody> {
        final int message;

        ToastCallback(int message) {
            this.message = message;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (message != 0) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Toast.makeText(context, R.string.nointernet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The menu items every screen shares.
     */
    public void onMenuItemSelected(int id) {
        if (id == R.id.about) {
            context.startActivity(new Intent(context, AboutActivity.class).putExtra("page", "about"));
        } else if (id == R.id.contact) {
            contactUs();
        } else if (id == R.id.apps) {
            openMoreApps();
        } else if (id == R.id.action_notes) {
            openNotes();
        } else if (id == R.id.opennotification) {
            openMainActivity();
        }
    }

    public void contactUs() {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)));
    }

    public void openMoreApps() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_url))));
    }

    public void openMainActivity() {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public void openNotes() {
        context.startActivity(new Intent(context, PagesListActivity.class));
    }

    /**
     * A run of a sync worker, queued once under its class name: while one waits or runs, another
     * start adds none.
     */
    public void startWorker(Class<? extends ListenableWorker> worker) {
        WorkManager.getInstance(context).enqueueUniqueWork(worker.getSimpleName(), ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(worker));
    }

    /**
     * The highest question id stored, 0 without questions.
     */
    public int getMaxQuestionId() {
        try (Cursor max = openDatabase().rawQuery("SELECT MAX(_id) FROM questions", null)) {
            return max.moveToFirst() ? max.getInt(0) : 0;
        }
    }

    public boolean tableExists(SQLiteDatabase db, String table) {
        try (Cursor found = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return found.getCount() > 0;
        }
    }

    /**
     * A notification on the app's channel that opens the home screen.
     */
    public void showNotification(String title, String message, String screen) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("screen", screen);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.CHANNEL_ID))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(title.hashCode(), notification.build());
    }

    /**
     * One open database for the application.
     */
    public SQLiteDatabase openDatabase() {
        synchronized (MyPersonalData.class) {
            if (database == null || database.application != context.getApplicationContext()) {
                database = new Database(context.getApplicationContext());
            }
        }
        return database.getWritableDatabase();
    }

    static class Database extends SQLiteOpenHelper {

        final Context application;

        Database(Context application) {
            super(application, MyPersonalData.getDatabaseName(), null, DB_VERSION);
            this.application = application;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE questions (_id INTEGER PRIMARY KEY, question TEXT, opta TEXT, optb TEXT, optc TEXT, optd TEXT, ans TEXT, catid INTEGER, status INTEGER DEFAULT 0, likedqu INTEGER DEFAULT 0, upinfo TEXT, explanation TEXT, qudate TEXT, img TEXT, yourans TEXT)");
            db.execSQL("CREATE TABLE subjects (_id INTEGER PRIMARY KEY, subjectname TEXT)");
            db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, catname TEXT, subjectid INTEGER, stage INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE IF NOT EXISTS favorites (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, contype TEXT, qunum INTEGER, userid TEXT, status INTEGER DEFAULT 1, dated TEXT)");
            db.execSQL("CREATE TABLE voice (_id INTEGER PRIMARY KEY, status INTEGER)");
            db.execSQL("CREATE TABLE quizscore (_id INTEGER PRIMARY KEY AUTOINCREMENT, realquizid INTEGER, catid INTEGER, score INTEGER, datequiz TEXT)");
            db.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, link TEXT, type TEXT, dated TEXT)");

            String[] subjects = {"Fundamentals of Nursing", "Medical-Surgical Nursing", "Pharmacology"};
            for (int i = 0; i < subjects.length; i++) {
                ContentValues subject = new ContentValues();
                subject.put("_id", i + 1);
                subject.put("subjectname", subjects[i]);
                db.insert("subjects", null, subject);
            }
            String[] categories = {"Basic Nursing Care", "Infection Control", "Cardiovascular Nursing", "Drug Calculations"};
            int[] subjectOf = {1, 1, 2, 3};
            for (int i = 0; i < categories.length; i++) {
                ContentValues category = new ContentValues();
                category.put("_id", i + 1);
                category.put("catname", categories[i]);
                category.put("subjectid", subjectOf[i]);
                db.insert("category", null, category);
            }
            ContentValues voice = new ContentValues();
            voice.put("_id", 1);
            voice.put("status", 1);
            db.insert("voice", null, voice);
            // The question sync reads the highest id it has seen from here.
            new MyPersonalData(application).saveString("maxidnow", "0");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
