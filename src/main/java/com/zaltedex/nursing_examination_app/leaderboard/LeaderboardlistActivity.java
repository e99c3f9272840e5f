/*
 * Shows the quiz leaderboard: the signed-in user's own score and rank in a summary strip, and the
 * ranked users in a RecyclerView. onCreate first draws any copy cached in the default
 * SharedPreferences under "leaderboard_" plus the quiz name. It then observes the repository's
 * fetch for the current user id. Each non-null result replaces the display and overwrites the
 * cache, while a null result sends the user to sign-in. In both the cached and the fetched list,
 * element 0 gives the users for the adapter and element 1 gives the user's own entry for
 * showScores, which also builds the text that sharenow sends.
 */
package com.zaltedex.nursing_examination_app.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.AboutActivity;
import com.zaltedex.nursing_examination_app.activity.MainActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.dbhelper.AppController;
import com.zaltedex.nursing_examination_app.signin.GoogleSignInActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.quizapp.common.leaderboard.LeaderboardAdapter;
import com.quizapp.common.leaderboard.LeaderboardEntry;
import com.quizapp.common.leaderboard.LeaderboardRepository;

import java.util.List;

public class LeaderboardlistActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public MyPersonalData appUtils;
    public RecyclerView recyclerView;
    /**
     * Starts as the cached list, or null when nothing is cached, and is replaced by each fetched
     * result.
     */
    public List<LeaderboardEntry> leaderboardList;
    public ProgressBar progressBar;
    public String currentUserId;
    public FrameLayout adContainer;
    public LeaderboardAdapter adapter;
    /**
     * Set only by showScores and read by sharenow, so sharing relies on a score having been shown
     * first.
     */
    public String shareHeading, shareDetails;
    public TextView scoreView, rankView;
    public LinearLayout scoreLayout;
    /**
     * List position to scroll to once fetched data arrives, taken from the "quserial" extra and 0
     * (the top) when absent.
     */
    public int quizSerial;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboardcategory);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.leaderboard));
        }
        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("" + LeaderboardlistActivity.class.getSimpleName());
        // Send initial screen view hit.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        appUtils = new MyPersonalData(LeaderboardlistActivity.this);
        currentUserId = appUtils.getString("currentuserid");
        int userId = 0;
        try {
            userId = Integer.parseInt(currentUserId);
        } catch (NumberFormatException ex) {
        }
        adContainer = findViewById(R.id.ad_view_container);
        appUtils.showAd(this, adContainer, getResources().getString(R.string.ad_unit_id));

        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (getIntent().hasExtra("quserial"))) {
            quizSerial = bundle.getInt("quserial");

        } else {
            quizSerial = 0;
        }

        scoreLayout = findViewById(R.id.yourscore);
        // Hidden until showScores has an entry to fill it with.
        scoreLayout.setVisibility(View.GONE);
        scoreView = findViewById(R.id.score);
        rankView = findViewById(R.id.rank);

        progressBar = findViewById(R.id.progressBar2);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        // use a grid layout manager
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        }
        LeaderboardRepository repository = new LeaderboardRepository();

        String key = "leaderboard_" + MyPersonalData.getQuizName();
        // Gson returns null for the null string that getString gives for a missing key, so a first
        // visit falls to the else branch.
        leaderboardList = loadLeaderboard(key);

        if (leaderboardList != null) {
            // Element 1 holds the user's own entry and element 0 the ranked users, the same layout
            // used for fetched results below.
            showScores(leaderboardList.get(1).getEntries());

            recyclerView.setVisibility(View.VISIBLE);
            // The progress bar is hidden only when cached data is already on screen; without a
            // cache it stays until the fetch delivers.
            progressBar.setVisibility(View.GONE);

            adapter = new LeaderboardAdapter(LeaderboardlistActivity.this, leaderboardList.get(0).getUsers());

            recyclerView.setAdapter(adapter);


        } else {
            recyclerView.setVisibility(View.GONE);
        }


        // A missing or non-numeric "currentuserid" asks for user 0, whom the server doesn't know,
        // so the screen goes to sign-in.
        repository.fetchLeaderboard(userId).observe(this, entries -> {

            if (entries == null) {
                recyclerView.setVisibility(View.GONE);
                openSignIn();
                return;

            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

            showScores(entries.get(1).getEntries());
            leaderboardList = entries;
            // Caching under the same key lets the next onCreate draw this list at once, before the
            // network answers.
            saveLeaderboard(entries, "leaderboard_" + MyPersonalData.getQuizName());

            progressBar.setVisibility(View.GONE);


            adapter = new LeaderboardAdapter(LeaderboardlistActivity.this, entries.get(0).getUsers());

            recyclerView.setAdapter(adapter);
            // Scrolling happens only after fresh data, not for the cached list.
            recyclerView.scrollToPosition(quizSerial);

        });

        LinearLayout errorLayout = findViewById(R.id.nointranetlayout);
        errorLayout.setVisibility(View.GONE);
        // The no-internet layout appears only when there is neither a cached list nor a
        // connection; with a cache, the saved list is shown instead.
        if ((leaderboardList == null) && (appUtils.isNetworkConnected() == false)) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Reads only the first entry of the list it is given, formats its total score and rank into
     * the two text views, then composes the share text from those views.
     */
    public void showScores(List<LeaderboardEntry> yourScore) {
        int score = yourScore.get(0).getTotalScore();
        int rank = yourScore.get(0).getRank();
        scoreView.setText("Total Score : " + appUtils.formatNumber(score));
        rankView.setText("Your Rank is " + appUtils.formatNumber(rank) + ".");
        shareHeading = getString(R.string.leaderboard) + " : " + getString(R.string.app_name);
        // Reuses the displayed text, so the shared message matches the screen exactly: the score
        // line, a newline, then the rank line.
        shareDetails = scoreView.getText() + "\n" + rankView.getText();
        scoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so it can serve as a click handler, and sends the heading, the score details
     * and a store link built from this app's package name through a chooser.
     */
    public void sharenow(View v) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareHeading + "\n" + shareDetails + "\n" + " Find at - " + "\n " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "How do you want to share?"));


    }

    /**
     * Serializes the whole list to one JSON string, and apply() writes it in the background
     * without blocking the UI thread.
     */
    public void saveLeaderboard(List<LeaderboardEntry> leaderboard, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeaderboardlistActivity.this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(leaderboard);
        prefsEditor.putString(key, json);
        prefsEditor.apply();
    }

    public List<LeaderboardEntry> loadLeaderboard(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeaderboardlistActivity.this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        // A TypeToken is needed because a plain Class cannot express List<LeaderboardEntry> once
        // generics are erased.
        java.lang.reflect.Type type = new TypeToken<List<LeaderboardEntry>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void openAbout() {
        startActivity(new Intent(LeaderboardlistActivity.this, AboutActivity.class));
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, leaving MainActivity as the only
     * screen.
     */
    public void openMain() {
        Intent mainIntent = new Intent(LeaderboardlistActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * Uses the same flags as openMain, so pressing back in sign-in cannot return to this
     * leaderboard.
     */
    public void openSignIn() {
        Intent mainIntent = new Intent(LeaderboardlistActivity.this, GoogleSignInActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                openAbout();
                return true;
            case R.id.contact:
                appUtils.contactUs();
                return true;
            case R.id.apps:
                appUtils.openMoreApps();
                return true;

            // The toolbar's up arrow goes the same way as the back button, through openMain.
            case android.R.id.home:
                openMain();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the task around MainActivity instead of just finishing this activity.
        openMain();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
