package com.zaltedex.nursing_examination_app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.dbhelper.AppController;

import java.util.List;

/**
 * The app's shared helpers: preferences, the app's database and lists kept as JSON.
 */
public class MyPersonalData {

    private static final String TAG = "NursingExam";
    private static final int DB_VERSION = 1;
    private static Database database;

    final Context context;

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

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public SharedPreferences getPrefs() {
        return context.getApplicationContext().getSharedPreferences(context.getString(R.string.app_name) + "_prefs", 0);
    }

    /**
     * An absent key reads as "".
     */
    public String getString2(String key) {
        return getPrefs().getString(key, "");
    }

    public void saveString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void saveArrayList(List list, String key) {
        saveString(key, new Gson().toJson(list));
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
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
