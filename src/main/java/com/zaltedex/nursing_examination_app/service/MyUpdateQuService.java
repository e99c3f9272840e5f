/*
 * Pulls edits to already downloaded questions and rewrites them in the local `questions` table.
 * For each intent, `fetchUpdates` opens the database into the shared field. It queues a Volley
 * request dated by the stored `datedupdate` value, or by a resource default when that is empty.
 * `saveUpdates` then overwrites each returned question by `_id` and resets its status. When the
 * response is non-empty it records today's date, so the next request starts from there.
 */
package com.zaltedex.nursing_examination_app.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.dbhelper.AppController;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpdateQuService extends IntentService
{
    /**
     * Set in `fetchUpdates` before the request is queued, and used by `saveUpdates` when the
     * response arrives.
     */
    private SQLiteDatabase database;

    public MyUpdateQuService()
    {
        super("MyUpdateQuService");
    }


    private void saveUpdates(MyPersonalData store, JSONArray response) {
        String questionId, question, opta, optb, optc, optd, ans, category, exp, img, yourans;
        // The count is the array length, taken before parsing. The date is therefore saved for any
        // non-empty response, even when a JSON error stops the loop or no id matched.
        int newCount = response.length();

        try
        {
            for ( int i=0; i < response.length(); i++)
            {

                JSONObject jsonObject = (JSONObject) response.get(i);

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
                qValues.put( "_id", questionId);
                qValues.put("question", question);
                qValues.put("opta", opta);
                qValues.put("optb", optb);
                qValues.put("optc", optc);
                qValues.put("optd", optd);
                qValues.put("ans", ans);
                qValues.put("catid", category);
                // An updated question is reset to status 0.
                qValues.put("status", 0);
                qValues.put("explanation", exp);
                qValues.put("img", img);
                qValues.put("yourans", yourans);

                // Only rows whose `_id` already exists change; a returned id absent locally adds
                // no row.
                database.update("questions" , qValues, "_id=?", new String[]{questionId}  );

            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
            // Volley delivers responses on the main thread, so the toast can be shown here
            // directly.
            Toast.makeText(getApplicationContext(), getString(R.string.errorupdate), Toast.LENGTH_SHORT).show();
        }
        if (newCount > 0) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Date todayNow = new Date();
            // The date is eight digits, year then month then day, and becomes the next request's
            // `dated` value.
            SimpleDateFormat todayNowDate = new SimpleDateFormat("yyyyMMdd");
            String fd = todayNowDate.format(todayNow);
            // The same date is written to both the store and the app prefs, and `fetchUpdates`
            // reads it back from the store.
            store.saveString("datedupdate", fd);
            editor.putString("datedupdate",fd );
            editor.apply();
        }

    }

    private static void onError(VolleyError error) {
    }

    @SuppressLint("SimpleDateFormat")
    private void fetchUpdates() {
        MyPersonalData store   = new MyPersonalData(getApplicationContext());
        database = store.openDatabase();
        String lastUpdate = store.getString("datedupdate");
        String url = MyPersonalData.getBaseUrl()
                + "api/v2/v5_quupdateenc.php"
                + "?dated="+ (lastUpdate.equals("") ? getString(R.string.datedu) : lastUpdate);
        JsonArrayRequest req = new JsonArrayRequest(url ,
                response -> saveUpdates(store, response),
                MyUpdateQuService::onError);
        // The request is asynchronous, so `onHandleIntent` returns as soon as it is queued.
        AppController.getInstance().addToRequestQueue(req);

    }




    @Override
    protected void onHandleIntent(Intent intent)
    {
        fetchUpdates();

    }


}
