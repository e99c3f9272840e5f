/*
 * Sends push payloads to MyFirebaseMessagingService and follows the notifications it posts.
 * receive builds a RemoteMessage from key/value pairs and delivers it. It then finds the posted
 * notification by its title and returns the Intent saved in that notification's content
 * PendingIntent, which the tests check and then launch. storedAlerts counts rows in the alerts
 * table to show which message types are kept. The token test first seeds Firebase's instance-ID
 * store through reflection and then calls onNewToken.
 */
package com.zaltedex.nursing_examination_app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.activity.NotificationClickActivity;
import com.zaltedex.nursing_examination_app.alerts.AlertActivity;
import com.zaltedex.nursing_examination_app.updates.PagesListActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;
    MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so messages are handled by a fully created
        // service.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when the
     * last key is read.
     */
    private Intent receive(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // With no title in the payload, the search uses app_name, the title the service is
        // expected to use by default (see the test without data).
        String title = bundle.getString("title", app.getString(R.string.app_name));
        // The first posted notification whose title matches wins; earlier messages with another
        // title are skipped.
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        // Fails the test when no notification with that title was posted.
        throw new AssertionError("no notification " + title);
    }

    /**
     * Opens MyPersonalData afresh for each count, so every call reads the table as it is now.
     */
    private int storedAlerts() {
        try (Cursor count = new MyPersonalData(app).openDatabase().rawQuery("SELECT COUNT(*) FROM alerts", null)) {
            count.moveToFirst();
            return count.getInt(0);
        }
    }

    @Test
    public void eachKindOfMessageIsNotifiedAndOpensItsScreen() {
        // Type "alert" opens AlertActivity, carries the message text as an extra and stores one
        // alert row.
        Intent alert = receive("title", "Exam date", "message", "The exam is on Monday.", "type", "alert", "dated", "2026-03-01", "link", "");
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("The exam is on Monday.", alert.getStringExtra("message"));
        assertEquals(1, storedAlerts());
        // An "Inspirational" message is stored as an alert too, which makes two rows.
        receive("title", "Tip", "message", "Sleep well.", "type", "Inspirational", "dated", "", "link", "");
        assertEquals(2, storedAlerts());
        ListView alerts = Robolectric.buildActivity(AlertActivity.class, alert).setup().get().findViewById(R.id.alerts);
        assertEquals(2, alerts.getAdapter().getCount());
        // The list shows the newest alert first: item 0 is "Tip", and column index 1 of its cursor
        // row holds the title.
        assertEquals("Tip", ((Cursor) alerts.getAdapter().getItem(0)).getString(1));

        Intent update = receive("title", "Notes", "message", "New notes.", "type", "up", "dated", "", "link", "");
        assertEquals(PagesListActivity.class.getName(), update.getComponent().getClassName());
        // Launching the pages screen from the update intent only checks that it starts without
        // throwing.
        Robolectric.buildActivity(PagesListActivity.class, update).setup();

        Intent other = receive("title", "Offer", "message", "See the link.", "type", "promo", "dated", "2026-03-02", "link", "https://example.org");
        // Any other type, here "promo", opens NotificationClickActivity and adds no alert row.
        assertEquals(NotificationClickActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(2, storedAlerts());
        NotificationClickActivity shown = Robolectric.buildActivity(NotificationClickActivity.class, other).setup().get();
        assertEquals("See the link.", ((TextView) shown.findViewById(R.id.notification_message)).getText().toString());
        assertEquals("https://example.org", ((TextView) shown.findViewById(R.id.notification_link)).getText().toString());
    }

    @Test
    public void messageWithoutDataUsesTheDefaults() {
        // An empty payload still posts a notification: app_name as the title and default_noti as
        // the message, opening AlertActivity.
        Intent opened = receive();
        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), opened.getStringExtra("title"));
        assertEquals(app.getString(R.string.default_noti), opened.getStringExtra("message"));
        assertEquals(1, storedAlerts());

        // A payload without a type is still notified, as an alert.
        assertEquals(AlertActivity.class.getName(), receive("title", "Exam date", "message", "Monday.").getComponent().getClassName());
    }

    @Test
    public void newTokenIsStored() throws Exception {
        // The token Firebase keeps for this app, as its instance-ID store holds it once issued. That
        // store is one per process; the host runs each test's app in the same one.
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        // The store class is looked up by name and built with its Context constructor, bound to
        // this test's application.
        Constructor<?> newStore = Class.forName("com.google.firebase.iid.Store").getConstructor(Context.class);
        newStore.setAccessible(true);
        // The null target sets the static field, which replaces any store left from an earlier
        // test.
        store.set(null, newStore.newInstance(app));
        // Writes one token entry into the preferences the store reads: token "token-1" stamped
        // with the current time. commit() writes synchronously, so the entry exists before
        // onNewToken runs.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        service.onNewToken("token-1");
        // The token is kept under "regId" in the preferences named after app_name plus "_prefs".
        assertEquals("token-1", app.getSharedPreferences(app.getString(R.string.app_name) + "_prefs", 0).getString("regId", null));
    }
}
