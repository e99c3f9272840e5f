/*
 * Shows a lesson's leaderboard by drawing any cached copy at once, then redrawing when
 * LeaderBoardOnlineViewModel's LiveData returns fresh toppers. The cached list and the fetched
 * list have the same shape: entry 0 holds the ranking rows for LeaderBoardListAdapter, and entry 1
 * holds the current user's rank list for the header. Every non-null result is written to
 * SharedPreferences as JSON under a key built from the lesson id and the DB version, so a later
 * visit can show it straight away. Both the back button and the up arrow finish the activity.
 */
package com.zaltedex.nursing_examination_app.leaderboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.databinding.LeaderboardcategoryBinding;

import java.util.List;

public class PapersToppersListActivity extends AppCompatActivity {

    /**
     * Set as the support action bar; it carries the up arrow and the title that includes the
     * lesson id.
     */
    Toolbar toolbar;


    /**
     * Raw two-entry list, from the cache or the latest non-empty fetch, read as LeaderboardModel
     * by casting entries 0 and 1.
     */
    List leaderboardList;
    LeaderBoardListAdapter adapter;

    int currentUserId;
    String email, userIdText;
    String lessonId, testCategory, mainClassId;
    MyPersonalData personalData;

    /**
     * Adapter position that showLeaderboard scrolls to once fresh rows arrive; it comes from the
     * "quserial" extra.
     */
    int quizSerial;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    RelativeLayout topperLayout;
    TextView rankView, scoreView;

    FrameLayout containerLayout;
    LeaderboardcategoryBinding binding;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LeaderboardcategoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        toolbar = binding.toolbarLayout.getRoot();
        setSupportActionBar(toolbar);

        personalData = new MyPersonalData(this);
        personalData.resetLog();

        containerLayout = binding.adContainer;
        personalData.showAd(this, containerLayout, getResources().getString(R.string.go));

        email = personalData.getString("email");
        userIdText = personalData.getString("currentuserid");

        // If the stored user id is missing or not numeric, currentUserId stays 0 and "0" is sent
        // with the toppers request.
        try {
            currentUserId = Integer.parseInt(userIdText);
        } catch (NumberFormatException ignored) {
        }

        android.os.Bundle bundle = getIntent().getExtras();
        // Each extra falls back to a default when it is absent: serial 0, an empty lesson id, and
        // "1" for both the test category and the main class id.
        if (getIntent().hasExtra("quserial") && bundle != null) {
            quizSerial = bundle.getInt("quserial");
        } else {
            quizSerial = 0;
        }

        if (getIntent().hasExtra("lessonid") && bundle != null) {
            lessonId = bundle.getString("lessonid");
        } else {
            lessonId = "";
        }

        if (getIntent().hasExtra("testcat") && bundle != null) {
            testCategory = bundle.getString("testcat");
        } else {
            testCategory = "1";
        }

        if (getIntent().hasExtra("mainclassid") && bundle != null) {
            mainClassId = bundle.getString("mainclassid");
        } else {
            mainClassId = "1";
        }

        personalData.logDebug(quizSerial + " " + lessonId + " " + testCategory + " " + mainClassId);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.leaderboard) + " Test: " + lessonId);
        }

        topperLayout = binding.topperLayout;
        topperLayout.setVisibility(View.GONE);

        rankView = binding.rankText;
        scoreView = binding.scoreText;

        progressBar = binding.progressBar;
        recyclerView = binding.recyclerView;

        // Landscape uses two columns and portrait uses one, so each row keeps a readable width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        }

        LeaderBoardOnlineViewModel onlineViewModel = new LeaderBoardOnlineViewModel();
        // The key must match the one cacheList uses in showLeaderboard, or the cache is never
        // found; loadCachedList returns null when nothing is stored under it.
        leaderboardList = loadCachedList("lessonstoppers" + lessonId + personalData.getDbVersion());

        // With a cached list the rows and header appear at once and the spinner is hidden; without
        // one the list stays hidden and the spinner keeps running until the first fetch result.
        if (leaderboardList != null) {
            showTopperHeader(((LeaderboardModel) leaderboardList.get(1)).getUserRankList());
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            adapter = new LeaderBoardListAdapter(this, ((LeaderboardModel) leaderboardList.get(0)).getLeaderboardList());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        // The observer is tied to this activity's lifecycle, so showLeaderboard runs only while
        // the activity is active.
        onlineViewModel.getLessonToppers(lessonId, testCategory, mainClassId,
                        String.valueOf(currentUserId),
                        personalData.getToken())
                .observe(this, this::showLeaderboard);

        final View emptyView = binding.noInternetLayout;
        emptyView.setVisibility(View.GONE);

        // The no-internet view appears only when there is nothing cached and the device is
        // offline; cached rows are shown even without a connection.
        if (leaderboardList == null && !personalData.isNetworkConnected()) {
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);

        final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }


    // Entry 0 carries the ranking list, entry 1 the current user's standing.
    private void showLeaderboard(List list) {
        progressBar.setVisibility(View.GONE);

        // A null result (refused or failed) keeps the cached list.
        if (list != null)
            cacheList(list, "lessonstoppers" + lessonId + personalData.getDbVersion());

        // An empty ranking list hides the rows but is still cached above, while leaderboardList
        // keeps its previous value.
        if (list == null || ((LeaderboardModel) list.get(0)).getLeaderboardList().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            showTopperHeader(((LeaderboardModel) list.get(1)).getUserRankList());

            leaderboardList = list;

            adapter = new LeaderBoardListAdapter(this, ((LeaderboardModel) leaderboardList.get(0)).getLeaderboardList());
            recyclerView.setAdapter(adapter);
            // Jumps to the row at index quizSerial, which is 0 when the extra is missing.
            recyclerView.scrollToPosition(quizSerial);
        }
    }


    /**
     * Gson returns null for a null string, so a missing key gives null, and the callers read null
     * as "no cache".
     */
    public List loadCachedList(String key) {
        final SharedPreferences prefs = personalData.getPrefs();
        final String json = prefs.getString(key, null);
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        // The TypeToken keeps the element type, so the entries come back as LeaderboardModel and
        // the casts on entries 0 and 1 hold.
        final java.lang.reflect.Type type =
                new com.google.gson.reflect.TypeToken<List<LeaderboardModel>>() {
                }.getType();
        return gson.fromJson(json, type);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * apply() saves in the background, so the UI thread is not blocked by the write.
     */
    public void cacheList(List list, String key) {
        final SharedPreferences prefs = personalData.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        final String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * Reads only the first entry of the user rank list; its rank, score and status are Base64
     * strings that personalData decodes.
     */
    public void showTopperHeader(List list) {
        rankView.setText(
                personalData.decodeBase64(((LeaderboardModel) list.get(0)).getRank()));
        scoreView.setText(
                personalData.decodeBase64(((LeaderboardModel) list.get(0)).getScore()));

        // The header shows only when the decoded rank is above 0 and the status is 1: rank "5"
        // with status "1" shows it, and rank "0" hides it. A value that is not numeric throws
        // NumberFormatException.
        if (Integer.parseInt(
                personalData.decodeBase64(((LeaderboardModel) list.get(0)).getRank())) > 0 &&
                Integer.parseInt(
                        personalData.decodeBase64(((LeaderboardModel) list.get(0)).getStatus())) == 1) {
            topperLayout.setVisibility(View.VISIBLE);
        } else {
            topperLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up arrow, while R.id.home is a menu_test item that
        // opens the main screen.
        if (id == android.R.id.home) {
            closeActivity();
            return true;
        }
        if (id == R.id.home) {
            personalData.openMainActivity();
            return true;
        }
        // Any other item id is passed to personalData before the default handling runs.
        personalData.onMenuItemSelected(id);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
