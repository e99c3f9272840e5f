/*
 * Checks the quiz leaderboard and the per-test toppers screens against the AppServer. It covers
 * the ranking and totals built from server results, the cached copy each screen stores and shows
 * first, the share text, the redirect to sign in without a user id, and the hidden list when there
 * is nothing to rank. setUp registers two users, and each test adds results before opening a
 * screen, then waits on the main looper for the answer.
 */
package com.zaltedex.nursing_examination_app.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quizapp.common.leaderboard.LeaderboardAdapter;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.Wait;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.signin.GoogleSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * ann and bob hold the server ids of the two users set up before each test.
     */
    AppServer server;
    MyPersonalData data;
    String ann, bob;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        data = new MyPersonalData(RuntimeEnvironment.getApplication());
        // Changes to the server's users and results are made while holding its monitor, here and
        // in every test below.
        synchronized (server) {
            ann = server.register("ann.board@example.org");
            bob = server.register("bob.board@example.org");
        }
    }

    private int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Creates and binds the holder for position 0 by hand, so the first row's name can be read
     * without laying out the list.
     */
    private String firstName(RecyclerView.Adapter<LeaderboardAdapter.Row> adapter, RecyclerView list) {
        LeaderboardAdapter.Row first = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(first, 0);
        return ((TextView) first.itemView.findViewById(R.id.row_name)).getText().toString();
    }

    @Test
    public void quizLeaderboardShowsTheServerRankingAndCachesIt() throws Exception {
        synchronized (server) {
            // ann scores 9 and 7 in two categories, 16 in all, and bob scores 10. So ann ranks
            // first with a total of 16, even though bob wins the quiz they share.
            server.quizResults.add(Map.of("userid", ann, "catid", "1", "realquizid", "1", "score", "9", "dated", "01-03-2026"));
            server.quizResults.add(Map.of("userid", bob, "catid", "1", "realquizid", "1", "score", "10", "dated", "01-03-2026"));
            server.quizResults.add(Map.of("userid", ann, "catid", "2", "realquizid", "1", "score", "7", "dated", "01-03-2026"));
        }
        data.saveString("currentuserid", ann);
        LeaderboardlistActivity board = Robolectric.buildActivity(LeaderboardlistActivity.class).setup().get();
        // The rank text changes only once the server's answer is shown.
        Wait.until(() -> board.rankView.getText().toString().equals("Your Rank is 1."));
        assertEquals("Total Score : 16", board.scoreView.getText().toString());
        int ranked = rows(board.recyclerView);
        // The list shows as many rows as the first element of the cached leaderboard holds users.
        assertEquals(ranked, board.loadLeaderboard("leaderboard_nursingexam").get(0).getUsers().size());
        // The name shown is the part of the email before the at sign.
        assertEquals("ann.board", firstName(board.adapter, board.recyclerView));
        // One toolbar, at the top.
        assertSame(board.toolbar, ((ViewGroup) board.toolbar.getParent()).getChildAt(0));
        // sharenow starts a chooser. The share intent sits in its EXTRA_INTENT extra and carries
        // the rank line.
        board.sharenow(null);
        Intent share = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).contains("Your Rank is 1."));
    }

    @Test
    public void cacheShowsFirstAndAnUnknownUserIsSentToSignIn() throws Exception {
        // Not signed in: no user id is stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("leaderboard_nursingexam",
                "[{\"users\":[{\"name\":\"cached\",\"totalscore\":1,\"rank\":1}]},{\"entries\":[{\"totalscore\":1,\"rank\":5}]}]").apply();
        // The cache is a two-element array: the first element holds the users to list, and the
        // second holds this user's entry, whose rank of 5 is shown.
        LeaderboardlistActivity board = Robolectric.buildActivity(LeaderboardlistActivity.class).setup().get();
        // Waits for a started activity, which is the sign-in screen opened because no user id is
        // stored.
        Wait.until(() -> shadowOf(board).peekNextStartedActivity() != null);
        assertEquals(1, rows(board.recyclerView));
        assertEquals("Your Rank is 5.", board.rankView.getText().toString());
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // After the redirect the list is hidden, though it drew the cached row first.
        assertEquals(View.GONE, board.recyclerView.getVisibility());
    }

    /**
     * The lessonid extra carries the test id.
     */
    private PapersToppersListActivity toppers(String testId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PapersToppersListActivity.class).putExtra("lessonid", testId);
        return Robolectric.buildActivity(PapersToppersListActivity.class, intent).setup().get();
    }

    @Test
    public void lessonToppersRankTheTestsResults() throws Exception {
        synchronized (server) {
            // For test 3, bob has 3 and ann has 2, so bob leads and ann is second with a score of
            // 2. ann's 4 belongs to test 1 and does not count here.
            server.testResults.add(Map.of("userid", ann, "testid", "3", "score", "2"));
            server.testResults.add(Map.of("userid", bob, "testid", "3", "score", "3"));
            server.testResults.add(Map.of("userid", ann, "testid", "1", "score", "4"));
        }
        data.saveString("currentuserid", ann);
        PapersToppersListActivity ended = toppers("3");
        Wait.until(() -> ended.adapter != null);
        assertEquals(2, rows(ended.recyclerView));
        // The rank and score texts, joined: rank 2 and score 2.
        assertEquals("2 2", ended.rankView.getText() + " " + ended.scoreView.getText());
        assertEquals(View.VISIBLE, ended.topperLayout.getVisibility());
        assertEquals("bob.board", firstName(ended.adapter, ended.recyclerView));
        // The next start shows the cached ranking before the server answers.
        PapersToppersListActivity again = toppers("3");
        // There is no wait here, so the two rows must come from the cache written by the run
        // above.
        assertEquals(2, rows(again.recyclerView));

        // A live test's results are not out: no header, though the user is ranked.
        PapersToppersListActivity live = toppers("1");
        Wait.until(() -> live.adapter != null);
        assertEquals(View.GONE, live.topperLayout.getVisibility());

        // No results yet: the list stays hidden, with or without a stored user id.
        data.saveString("currentuserid", "");
        PapersToppersListActivity none = toppers("2");
        // Waits until loading has ended and no ranking was kept, and the empty answer has still
        // been cached under lessonstoppers2 plus the database version. Only then is the hidden
        // list the final state.
        Wait.until(() -> none.progressBar.getVisibility() == View.GONE && none.leaderboardList == null
                && data.getPrefs().contains("lessonstoppers2" + data.getDbVersion()));
        assertEquals(View.GONE, none.recyclerView.getVisibility());
    }
}
