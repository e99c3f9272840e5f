/*
 * Uploads locally stored favorite rows to a server in batches and remembers how far it got. Each
 * start command runs sendFavorites, which reads up to 500 rows of the favorites table whose _id is
 * above the id kept in the "lastserverfavid" pref. It Base64-encodes every column, posts the batch
 * in one Retrofit call, and on a successful response stores the last row's id so the next run
 * resumes after it. The service stops itself when offline, when there is nothing to send, or once
 * the call has answered. appHelper is created in onStartCommand, so sendFavorites must not run
 * before it.
 */
package com.zaltedex.nursing_examination_app.favorites;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.FavoriteInfo;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteSenderService extends Service {
    MyPersonalData appHelper;
    private static final String tag = MyPersonalData.getTag();
    /**
     * Holds the first column of the last row added to the batch; the response callback saves it as
     * the resume point.
     */
    String lastFavId;

    public void sendFavorites(){
        if(appHelper.isNetworkConnected()) {
            List<FavoriteInfo> qdetails = new ArrayList<>();

            SQLiteDatabase db = appHelper.openDatabase();
            // The table is created when it is missing so that the SELECT below does not fail on a
            // fresh database.
            if (!appHelper.tableExists(db, "favorites")) {
                String sql = "CREATE TABLE IF NOT EXISTS favorites" +
                        " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, contype TEXT, qunum INTEGER, userid TEXT, status INTEGER DEFAULT 1, dated TEXT);";
                db.execSQL(sql);
            }
            String lastServerFavId="";
            // A missing or empty pref means start from 0, so every row is eligible, since
            // AUTOINCREMENT ids start at 1; with a stored "120", only rows with _id 121 and up are
            // read, at most 500 of them.
            if (appHelper.getString("lastserverfavid") != null && !appHelper.getString("lastserverfavid").equals("")) {
                lastServerFavId = appHelper.getString("lastserverfavid");
            }else{
                lastServerFavId = "0";
            }
            String query = "SELECT * FROM favorites WHERE _id>" + lastServerFavId + " LIMIT 500";
            Cursor ff = db.rawQuery(query, null);
            if(ff.getCount()>0){
                ff.moveToFirst();
                while(!ff.isAfterLast()){
                    lastFavId=ff.getString(0);
                    // The column indexes follow the CREATE TABLE order because of SELECT *, and
                    // every value, the numeric ones included, is sent as an encoded string.
                    qdetails.add(new FavoriteInfo(
                            appHelper.encodeBase64(ff.getString(0)),//id
                            appHelper.encodeBase64(ff.getString(1)),//contype
                            appHelper.encodeBase64(ff.getString(2)),//qunum
                            appHelper.encodeBase64(ff.getString(3)),//userid
                            appHelper.encodeBase64(ff.getString(4)),//status
                            appHelper.encodeBase64(ff.getString(5)) //date
                    ));
                    ff.moveToNext();
                }
            }
            ff.close();

            if(ff.getCount()>0) {
                //send data to server
                ApiInterface favInfo = ApiClient.getClient().create(ApiInterface.class);
                // The whole batch goes out in a single request.
                Call<ResponseBody> fip = favInfo.addFavInfo(qdetails);
                fip.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                response.body().string();
                            }

                            // Saved only when the server accepted the batch, so after a refusal or a
                            // network failure the pref is unchanged and the same rows are picked up on
                            // the next start.
                            if (response.isSuccessful()) {
                                appHelper.saveString("lastserverfavid", lastFavId+"");
                                appHelper.saveString("lastserverscoretime", new Date().getTime() + "");
                            }
                        } catch (Exception e) {
                        }
                        // The service stops after any answer, including one that threw while being
                        // handled.
                        stopSelf();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the pref is not touched, so the same batch is read
                        // again on the next start.
                        stopSelf();
                    }
                });
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }


    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        appHelper = new MyPersonalData(this);

        sendFavorites();

        // Sending runs again on every start command, each time beginning after the stored id; the
        // service stops once the batch is answered or there is nothing to send.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be used through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
