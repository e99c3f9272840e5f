/*
 * Runs a first launch end to end under Robolectric against the AppServer the tests start. The home
 * screen, with no stored user, sends the user to sign in. A Google account is then added, and the
 * sign-in tap registers it. The next home screen lists the categories and starts the sync work and
 * the favorites upload. Each step builds the next activity from the intent the previous one
 * started, so the navigation itself is checked.
 */
package com.zaltedex.nursing_examination_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import com.zaltedex.nursing_examination_app.R;
import androidx.work.WorkManager;

import com.zaltedex.nursing_examination_app.Wait;
import com.zaltedex.nursing_examination_app.favorites.FavoriteSenderService;
import com.zaltedex.nursing_examination_app.signin.GoogleSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallSignsInThenListsCategories() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored yet, the first home screen starts GoogleSignInActivity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), next.getComponent().getClassName());

        // A Google-type account is put on the device before the tap, because signing in uses an
        // account that is already there.
        AccountManager.get(app).addAccountExplicitly(new Account("nurse@example.org", "com.google"), null, null);
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, next).setup().get();
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The server's answer arrives later on the main looper, so the test waits until the
        // callback finishes the activity.
        Wait.until(signIn::isFinishing);
        MyPersonalData data = new MyPersonalData(app);
        assertEquals("nurse@example.org", data.getString("email"));
        // The id the server gave this email must be the one stored as the current user's id.
        assertEquals(AppServer.start().users.get("nurse@example.org"), data.getString("currentuserid"));
        assertTrue(data.getString("allusersdata").contains(data.getString("currentuserid")));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        ListView categories = home.findViewById(R.id.categories);
        assertEquals(4, categories.getAdapter().getCount());
        // Measuring and laying out the list creates its row views; before that, getChildAt has
        // none to return.
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 800);
        assertEquals("Basic Nursing Care", ((TextView) categories.getChildAt(0)).getText().toString());
        // The home screen starts the background sync and the favourites upload.
        assertEquals(FavoriteSenderService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // Each unique work name has exactly one entry, so each worker was enqueued once.
        for (String worker : new String[]{"MyQuWorker", "MyUpdateQuWorker", "MyQuizScoreWorker", "MyBasicInfoWorker"}) {
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker).get().size());
        }
    }
}
