/*
 * Handles Firebase Cloud Messaging: each incoming message fills the alert fields from defaults or
 * from its data payload, stores alert-like types in the local "alerts" table, and always posts a
 * notification. Tapping that notification opens an activity chosen by the message type. The fields
 * set in onMessageReceived are the shared state that storeAlert reads, so storeAlert depends on
 * them having been filled first. A refreshed token is kept in the "<app name>_prefs" preferences
 * file, the same file showNotification reads the sound setting from.
 */
package com.zaltedex.nursing_examination_app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.activity.NotificationClickActivity;
import com.zaltedex.nursing_examination_app.alerts.AlertActivity;
import com.zaltedex.nursing_examination_app.updates.PagesListActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String databaseName = MyPersonalData.getDatabaseName();
    public SQLiteDatabase database;

    /**
     * Overwritten at the start of every received message and then read by storeAlert.
     */
    public String alertTitle, alertMessage, alertLink;
    public String alertType;
    public String alertDate;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MIK", "Alert Rec");
        alertTitle = getString(R.string.app_name);
        alertMessage = getString(R.string.default_noti);
        alertType = "alert";
        alertDate = "";
        alertLink = "";

        // The resource defaults apply only to messages without a data payload. With a payload, a
        // missing type stays "alert" and any other missing key leaves its field null.
        if (remoteMessage.getData().size() > 0) {
            alertTitle = remoteMessage.getData().get("title");
            alertMessage = remoteMessage.getData().get("message");
            alertType = remoteMessage.getData().getOrDefault("type", alertType);
            alertDate = remoteMessage.getData().get("dated");
            alertLink = remoteMessage.getData().get("link");
        }


        // matches() requires the whole type to match and (?i) ignores case, so "DailyMsg" is
        // stored but "alerts" or "up" is not.
        if ((alertType).matches("(?i)alert|dailymsg|inspirational|other")) {
            storeAlert();
        }
        // A notification is posted for every message, whether it was stored or not.
        showNotification(alertTitle, alertMessage, alertType, alertLink, alertDate);

    }


    @Override
    public void onNewToken(String s) {
        // The token passed in is not used here; the current one is read back from
        // FirebaseInstanceId, saved, and then handed on.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        saveToken(refreshedToken);
        sendTokenToServer(refreshedToken);
    }

    public final void sendTokenToServer(String token) {

    }

    public final void saveToken(String token) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("regId", token);
        editor.apply();
    }

    /**
     * Opens the database through MyPersonalData and inserts one row whose columns mirror the five
     * alert fields, keeping the handle in database.
     */
    public void storeAlert() {
        MyPersonalData dbHelper = new MyPersonalData(MyFirebaseMessagingService.this);
        database = dbHelper.openDatabase();
        ContentValues data = new ContentValues();
        data.put("title", alertTitle);
        data.put("message", alertMessage);
        data.put("link", alertLink);
        data.put("type", alertType);
        data.put("dated", alertDate);

        database.insert("alerts", null, data);

    }

    public final void showNotification(String title, String message, String type, String link, String dated) {

        Random generator = new Random();
        // Gives a value from 1 to 9999, used both as the PendingIntent request code and as the
        // notification id.
        int random_id = generator.nextInt(9999) + 1;
        // Add as notification
        Intent intent = null;

        // These are exact comparisons that respect case: "up" opens PagesListActivity, the four
        // alert types open AlertActivity, and any other type opens NotificationClickActivity.
        if (type.equals("up")) {
            intent = new Intent(MyFirebaseMessagingService.this, PagesListActivity.class);
        } else if (type.equals("alert") || type.equals("dailymsg") || type.equals("inspirational") || type.equals("other")) {
            intent = new Intent(MyFirebaseMessagingService.this, AlertActivity.class);
        } else {
            intent = new Intent(MyFirebaseMessagingService.this, NotificationClickActivity.class);
        }

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("dated", dated);
        intent.putExtra("link", link);
        intent.putExtra("type", type);

        // CLEAR_TOP closes the activities above an existing instance of the target, so repeated
        // taps reuse that instance instead of stacking copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification has its own request code: intents that differ only in extras count as
        // equal when PendingIntents are matched, so a shared code would open every notification
        // with the first one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, random_id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Boolean isSound = true;

        SharedPreferences settings = getApplicationContext().getSharedPreferences(getString(R.string.app_name) + "_prefs", Context.MODE_PRIVATE);
        // Sound is on unless the user has stored false under "sound".
        isSound = settings.getBoolean("sound", true);

        String soundUrl = "android.resource://" + getApplicationContext().getPackageName() + "/raw/quiteimpressed";
        Uri defaultSound = null;
        // With sound off the Uri stays null and setSound(null) adds no sound, though on Android 8
        // and later the channel's own settings decide sound and importance.
        if (isSound) {
            defaultSound = Uri.parse(soundUrl);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(MyFirebaseMessagingService.this, getString(R.string.CHANNEL_ID))
                        .setSmallIcon(R.drawable.ic_add)
                        .setLights(3, 200, 200)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setTicker(message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setTicker(getString(R.string.noti_msg))
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the random id rather than a fixed one makes each message a separate notification
        // instead of replacing the last one.
        notificationManager.notify(random_id, notificationBuilder.build());

    }


}
