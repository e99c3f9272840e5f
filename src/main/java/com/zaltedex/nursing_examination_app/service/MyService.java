/*
 * Downloads new exam questions into the local SQLite `questions` table and announces them with a
 * notification. Each intent reads the `uid` from prefs, builds the store and calls
 * `fetchQuestions`. That opens the database and queues a Volley request keyed by the highest local
 * question id. The response arrives later in `saveQuestions`, which uses the same `database` and
 * `newCount` fields. It inserts each question, moves the `maxidnow`, `lastqunum` and
 * `lastupdatetime` markers forward when the maximum grew, and notifies when rows were added.
 */
package com.zaltedex.nursing_examination_app.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.dbhelper.AppController;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends IntentService {
    /**
     * Shared by `fetchQuestions`, which resets it, and `saveQuestions`, which resets it again and
     * counts the inserted rows.
     */
    private int newCount;


    String uid, userId;
    SharedPreferences prefs;
    /**
     * Opened in `fetchQuestions` before the request is queued, so it is set by the time
     * `saveQuestions` writes.
     */
    private SQLiteDatabase database;
    MyPersonalData store;

    public MyService()
    {
        super("MyService");
    }



    private void saveQuestions(JSONArray response) {

        try
        {
            String questionId, question, opta, optb, optc, optd, ans, category, exp, img, yourans;
            // The count is the number of rows inserted, so a JSON error partway through reports
            // only the rows stored before it.
            newCount = 0;



            for ( int i=0; i < response.length(); i++)
            {

                JSONObject jsonObject = (JSONObject) response.get(i);

                // Every key read here must be present; `getString` throws `JSONException` on a
                // missing one, which ends the loop.
                questionId = jsonObject.getString( "id" );

                question = jsonObject.getString( "question" );
                opta = jsonObject.getString("opta");
                optb = jsonObject.getString("optb");
                optc = jsonObject.getString("optc");
                optd = jsonObject.getString("optd");
                ans = jsonObject.getString("ans");

                category = jsonObject.getString("catid");

                exp = jsonObject.getString( "explanation" );
                img = jsonObject.getString( "img" );

                yourans = jsonObject.getString( "yourans" );

                ContentValues qValues = new ContentValues();
                qValues.put("_id", questionId);
                qValues.put("question", question);
                qValues.put("opta", opta);
                qValues.put("optb", optb);
                qValues.put("optc", optc);
                qValues.put("optd", optd);
                qValues.put("ans", ans);
                qValues.put("catid", category);
                // New rows start with status 0.
                qValues.put("status", 0);
                qValues.put("explanation", exp);
                qValues.put("img", img);
                qValues.put("yourans", yourans);


                // `insertOrThrow` throws `SQLException` when a row can't be inserted, for example
                // on an `_id` already stored; only `JSONException` is caught below.
                database.insertOrThrow("questions", null, qValues);
                newCount++;



            }
            // `maxidnow` must hold an integer string, or `parseInt` throws
            // `NumberFormatException`.
            int lastquidnum = Integer.parseInt(store.getString("maxidnow"));

            // Example: `maxidnow` is 120 and the store now reports a maximum of 135. Then
            // `lastqunum` becomes 120, `maxidnow` becomes 135 and `lastupdatetime` gets the
            // current milliseconds. If the maximum did not grow, all three stay as they were.
            if (lastquidnum<store.getMaxQuestionId())//MAX ID
            {
                store.saveString("lastqunum", ""+lastquidnum);
                store.saveString("maxidnow", ""+store.getMaxQuestionId());
                Date todayNow = new Date();
                store.saveString("lastupdatetime",""+todayNow.getTime());
            }
            }

        catch (JSONException e) {
            e.printStackTrace();
        }
        // The notification shows only when at least one row was inserted, including rows stored
        // before a JSON error.
        if (newCount>0)
            showNotification(newCount);
    }



    /**
     * A failed request is dropped: nothing is stored, counted or shown.
     */
    private static void onError(VolleyError error) {
    }

    @SuppressLint("SimpleDateFormat")
    private Integer fetchQuestions()
    {
        database = store.openDatabase();
        // The count is reset for this request; its response shows the notification.
        newCount = 0;
        // The query carries the local maximum id, so the request asks for questions by where the
        // table currently ends.
        String url = MyPersonalData.getBaseUrl()
                + "v4/v5_arrayofquenc.php"
                + "?qid="+ store.getMaxQuestionId();
        userId = uid;
        JsonArrayRequest req = new JsonArrayRequest(
                url,
                this::saveQuestions,
                MyService::onError);
        AppController.getInstance().addToRequestQueue(req);

        // The request is queued without waiting, so this returns the count as it stands at that
        // moment, not the number of rows the response will bring.
        return newCount;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void showNotification(Integer newCount) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        int FLAG = 0;
        // From Android 12 a `PendingIntent` must declare mutability, so `FLAG_IMMUTABLE` is used
        // there; older versions get `FLAG_ONE_SHOT`.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            intent = new Intent(this, com.zaltedex.nursing_examination_app.activity.MainActivity.class);
            FLAG = PendingIntent.FLAG_IMMUTABLE;

        } else{
            intent = new Intent(this, com.zaltedex.nursing_examination_app.activity.MainActivity.class);
            FLAG = PendingIntent.FLAG_ONE_SHOT;

        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, FLAG);

        NotificationCompat.Builder myNotification = new NotificationCompat.Builder(this, getString(R.string.CHANNEL_ID))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(getString(R.string.app_name) + " Updated")
                .setContentText("New " + newCount + " questions added.")
                .setTicker(getString(R.string.app_name)+ " : New " + newCount + " questions added !");
        myNotification.setAutoCancel(true);
        myNotification.setContentIntent(pendingIntent);
        // The fixed id 1 makes each update replace the previous notification instead of stacking.
        notificationManager.notify(1, myNotification.build());
    }



    @Override
    protected void onHandleIntent(Intent intent)
    {
        // `onHandleIntent` runs on the worker thread, one intent at a time, so the store and uid
        // are rebuilt per intent.
        store =new MyPersonalData(getApplicationContext());
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
        uid = prefs.getString("uid", "no");
        userId = uid;


        Integer newCount = fetchQuestions();

        if (newCount>0)
            showNotification(newCount);

    }
}
