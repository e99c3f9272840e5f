/*
 * Syncs the current user's quiz scores from the server into the local `quizscore` table.
 * `onStartCommand` reads the current user id from the store and starts `ScoreSyncTask` with it.
 * The task's background step downloads a JSON feed and, per score, updates or inserts the row
 * keyed by category and real quiz id. `onPostExecute` then schedules a half-second-delayed
 * `data_action` refresh broadcast and stops the service.
 */
package com.zaltedex.nursing_examination_app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import web.HttpFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceScore extends Service {

    MyPersonalData store;
    String email;


    /**
     * Sent both globally and through `LocalBroadcastManager`, so receivers registered either way
     * are told to refresh.
     */
    private void broadcastRefresh() {
        Intent intent = new Intent("data_action");
        intent.putExtra("refresh", "yes");
        sendBroadcast(intent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    public void scheduleBroadcast(){
        // Called from `onPostExecute` on the main thread, so the `Handler` posts there. The
        // broadcast fires 500 ms later, after `stopSelf` has already been called.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        email = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE).getString("email", "no");

        store = new MyPersonalData(this);
        // The user id travels to the task as its only parameter and is read as `strings[0]`.
        String currentUserId = store.getString("currentuserid");
        // Each start command launches a new task, so repeated starts each run a full sync.
        new ScoreSyncTask().execute(currentUserId);
        return super.onStartCommand(intent, flags, startId);
    }


    @SuppressLint("StaticFieldLeak")
    private class ScoreSyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String currentUserId = strings[0];
            String url = MyPersonalData.getBaseUrl()+"v4/v5_httpgetquizscorenew.php"
                    + "?usercurrentid="
                    + Uri.encode(currentUserId, "UTF-8");
            String feed = new HttpFetcher().fetch( url );
            // A null feed skips parsing and writing entirely.
            if (feed != null) {
                try {
                    JSONObject obj = new JSONObject(feed);
                    // The feed must be an object holding a `quizscores` array. A missing key or
                    // bad field throws `JSONException`, which ends the loop quietly and keeps any
                    // rows already written.
                    JSONArray quizscnew = obj.getJSONArray("quizscores");
                    //store in quiz score table
                    for (int i = 0; i < quizscnew.length(); i++) {
                        JSONObject quizresobj = (JSONObject) quizscnew.get( i );
                        int catId = quizresobj.getInt("catid");
                        int rquid = quizresobj.getInt("testid");
                        int rsc = quizresobj.getInt("quizscore");
                        String rdate = quizresobj.getString("testdate");

                        ContentValues quizScoreValues = new ContentValues();
                        quizScoreValues.put( "realquizid", rquid);
                        quizScoreValues.put( "catid", catId);
                        quizScoreValues.put( "score", rsc);
                        quizScoreValues.put( "datequiz", rdate);
                        SQLiteDatabase database = store.openDatabase();
                        // `catId` and `rquid` come from `getInt`, so the concatenated `WHERE`
                        // clause holds plain numbers.
                        Cursor sCursor = database.rawQuery("SELECT COUNT(_id), quizscore._id  FROM quizscore WHERE quizscore.catid="+catId +" AND realquizid="+rquid , null);
                        // A `COUNT` query always yields one row, so `moveToFirst` succeeds and the
                        // count is 0 when nothing matches.
                        sCursor.moveToFirst();
                        int recordCount = sCursor.getInt(0);
                        sCursor.close();
                        // Example: catid 3 with testid 17 already stored gives a count of 1, and
                        // the row's score and date are overwritten. A new pair gives 0 and a fresh
                        // row is inserted, so each (catid, realquizid) pair is kept once.
                        if (recordCount>0) {
                            // The update touches every row matching the pair, using the same
                            // condition as the count.
                            database.update("quizscore",
                                    quizScoreValues,
                                    "realquizid="+rquid + " AND catid="+ catId,
                                    null);
                        }
                        else
                        {
                            database.insert("quizscore", null, quizScoreValues);
                        }

                    }

                } catch (JSONException ignored) {

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // The refresh is scheduled after every run, whether or not the fetch succeeded, and the
            // service stops once its work is done.
            scheduleBroadcast();
            // `onPostExecute` runs on the main thread after `doInBackground` returns.
            stopSelf();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
