package com.zaltedex.nursing_examination_app.favorites;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.zaltedex.nursing_examination_app.activity.LocalDataStore;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.FavoriteInfo;

import mc.b_2;
import mc.d_2;
import mc.u_2;

import yb.c0_2;

public class FavoriteSenderService extends Service {
    LocalDataStore appHelper;
    private static final String tag = LocalDataStore.getTag();
    String lastFavId;

    public void sendFavorites(){
        if(appHelper.isOnline()) {
            List<FavoriteInfo> qdetails = new ArrayList<>();

            SQLiteDatabase db = appHelper.getDatabase();
            // Creating the table when it is missing lets the select below run on a fresh database
            // instead of failing on an unknown table.
            if (!appHelper.tableExists(db, "favorites")) {
                String sql = "CREATE TABLE IF NOT EXISTS favorites" +
                        " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, contype TEXT, qunum INTEGER, userid TEXT, status INTEGER DEFAULT 1, dated TEXT);";
                db.execSQL(sql);
            }
            String lastServerFavId="";
            // A missing or empty pref falls back to "0", so on the first run every row with a
            // positive _id is picked up.
            if (appHelper.getPref("lastserverfavid") != null && !appHelper.getPref("lastserverfavid").equals("")) {
                lastServerFavId = appHelper.getPref("lastserverfavid");
            }else{
                lastServerFavId = "0";
            }
            // Each run sends at most 500 rows whose _id is above the last id the server accepted.
            String query = "SELECT * FROM favorites WHERE _id>" + lastServerFavId + " LIMIT 500";
            Cursor ff = db.rawQuery(query, null);
            if(ff.getCount()>0){
                ff.moveToFirst();
                while(!ff.isAfterLast()){
                    // Holds the id of the last row read; it becomes the new starting point only
                    // after the server replies.
                    lastFavId=ff.getString(0);
                    qdetails.add(new FavoriteInfo(
                            appHelper.encodeValue(ff.getString(0)),//id
                            appHelper.encodeValue(ff.getString(1)),//contype
                            appHelper.encodeValue(ff.getString(2)),//qunum
                            appHelper.encodeValue(ff.getString(3)),//userid
                            appHelper.encodeValue(ff.getString(4)),//status
                            appHelper.encodeValue(ff.getString(5)) //date
                    ));
                    ff.moveToNext();
                }
            }
            ff.close();

            if(ff.getCount()>0) {
                //send data to server
                ApiInterface favInfo = apiclient.ApiClient.getClient().b(ApiInterface.class);
                b_2<c0_2> fip = favInfo.addFavInfo(qdetails);
                fip.Q(new d_2<c0_2>() {
                    @Override
                    public void b(b_2<c0_2> call, u_2<c0_2> response) {
                        try {
                            if (response.a() != null) {
                                response.a().k();
                            }

                            // Saved only in the response callback, so after a network failure the
                            // pref is unchanged and the same rows are picked up on the next start.
                            appHelper.savePref("lastserverfavid", lastFavId+"");
                            appHelper.savePref("lastserverscoretime", new Date().getTime() + "");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void a(b_2<c0_2> call, Throwable t) {

                    }
                });
            }
        }


    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        appHelper = new LocalDataStore(this);

        sendFavorites();

        // Sending runs again on every start command, each time beginning after the stored id.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
