/*
 * Drives the online tests screens against the AppServer. A live test is opened from the list,
 * started once its questions are cached, answered, submitted and reviewed. It is then found again
 * in the attempted tab, which restores its answers, refetches a missing paper and links to the
 * toppers. Other tests cover the pre-test screen's branches, the review screen's bookmark icon,
 * navigation buttons and unattempted marking, and the broadcasts and flag that pick the list's
 * tab. The helpers start each screen from the intent the previous one launched, and read pager
 * pages and list rows without layout.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.Wait;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.leaderboard.PapersToppersListActivity;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.AttemptedTestsFragment;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.QuestionReviewActivity;
import com.zaltedex.nursing_examination_app.onlinetests.live.LiveTestsFragment;
import com.zaltedex.nursing_examination_app.onlinetests.upcoming.UpComingTestsFragment;
import com.zaltedex.nursing_examination_app.updates.PagesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTestsTest {

    AppServer server;
    MyPersonalData data;
    Context app;
    /**
     * Each test registers a new user whose email is made unique with System.nanoTime(), so results
     * stored under earlier users do not mix with this one's.
     */
    String userId;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        app = RuntimeEnvironment.getApplication();
        data = new MyPersonalData(app);
        synchronized (server) {
            userId = server.register("tess.taker." + System.nanoTime() + "@example.org");
        }
        data.saveString("currentuserid", userId);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails if the intent leads to another screen, then builds that screen from the same
        // intent with its extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private RecyclerView tab(OnlineTestsListActivity list, Class<? extends Fragment> type) throws Exception {
        // Waits first for the tab's fragment to be added, then for its list to get an adapter.
        Wait.until(() -> list.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        Fragment fragment = list.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        RecyclerView tests = fragment.requireView().findViewById(R.id.tests);
        Wait.until(() -> tests.getAdapter() != null);
        return tests;
    }

    private View page(PagerAdapter adapter, int position) {
        // The throwaway container is only needed by instantiateItem, and the cast holds because
        // the adapter returns the page view itself.
        return (View) adapter.instantiateItem(new FrameLayout(app), position);
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Creating and binding the holder by hand gives a bound row that can be clicked without
        // laying out the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void liveTestTakenReviewedAndListedAsRecent() throws Exception {
        OnlineTestsListActivity list = start(OnlineTestsListActivity.class, new Intent(app, OnlineTestsListActivity.class));
        RecyclerView live = tab(list, LiveTestsFragment.class);
        // The AppServer holds one live test and one upcoming test.
        assertEquals(1, live.getAdapter().getItemCount());
        assertEquals(1, tab(list, UpComingTestsFragment.class).getAdapter().getItemCount());

        row(live, 0).itemView.performClick();
        PreOnlineTestActivity pre = start(PreOnlineTestActivity.class, shadowOf(list).getNextStartedActivity());
        // 5 questions at +2 each give the maximum of 10 marks.
        assertEquals("30 Minute Exam • 5 Questions", pre.binding.infoText.getText().toString());
        assertEquals("Max Marks : 10 (Right: +2 | Wrong: -1)", pre.binding.marksText.getText().toString());
        // Start becomes clickable only after the questions are fetched, and they are then cached
        // under livetest1_ plus the database version.
        Wait.until(() -> pre.startButton.isClickable());
        assertEquals(5, data.getQuestionsList("livetest1_" + data.getDbVersion()).size());
        pre.startButton.performClick();

        TestFullActivity test = start(TestFullActivity.class, shadowOf(pre).getNextStartedActivity());
        PagerAdapter pages = ((androidx.viewpager.widget.ViewPager) test.findViewById(R.id.test_pager)).getAdapter();
        assertEquals(5, pages.getCount());
        // Options map to letters, so option2 is b and option3 is c. The third answer is chosen and
        // then cleared, leaving "0", the same as the two untouched questions.
        page(pages, 0).findViewById(R.id.option2).performClick();
        page(pages, 1).findViewById(R.id.option3).performClick();
        View third = page(pages, 2);
        third.findViewById(R.id.option1).performClick();
        assertEquals(View.VISIBLE, third.findViewById(R.id.btnclear).getVisibility());
        third.findViewById(R.id.btnclear).performClick();
        assertEquals("[b, c, 0, 0, 0]", data.getStringList("youranswer").toString());
        test.findViewById(R.id.submit_button).performClick();
        // The result reaches the server asynchronously, and the answers are sent as a JSON array
        // string.
        Wait.until(() -> server.testResults.stream().anyMatch(r -> r.get("userid").equals(userId)));
        assertEquals("[\"b\",\"c\",\"0\",\"0\",\"0\"]", server.testResults.stream().filter(r -> r.get("userid").equals(userId)).findFirst().get().get("answers"));

        QuestionReviewActivity review = start(QuestionReviewActivity.class, shadowOf(test).getNextStartedActivity());
        PagerAdapter reviewPages = ((androidx.viewpager.widget.ViewPager) review.findViewById(R.id.view_pager)).getAdapter();
        String[] results = new String[3];
        for (int i = 0; i < 3; i++) {
            results[i] = ((TextView) page(reviewPages, i).findViewById(R.id.text_view_result)).getText().toString();
        }
        // b is right for question 1, c is wrong for question 2, and the cleared question 3 is
        // unattempted.
        assertEquals("Right Answer, Wrong Answer, Unattempted", String.join(", ", results));
        // The explanation shows without an explanation image.
        TextView explanation = page(reviewPages, 0).findViewById(R.id.text_view_explanation);
        assertEquals(View.VISIBLE + " Sitting upright lets the diaphragm move freely.", explanation.getVisibility() + " " + explanation.getText());
        // Notes in the shared menu opens the notes.
        review.onOptionsItemSelected(new RoboMenuItem(R.id.action_notes));
        assertEquals(PagesListActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        // Emptying the stored answers shows that the attempted row restores them.
        data.saveString("youranswer", "[]");
        OnlineTestsListActivity again = start(OnlineTestsListActivity.class, new Intent(app, OnlineTestsListActivity.class));
        // Tab 2 is the attempted tab; tab 0 is live and tab 1 is upcoming.
        again.selectTab(2);
        RecyclerView recent = tab(again, AttemptedTestsFragment.class);
        assertEquals(1, recent.getAdapter().getItemCount());
        RecyclerView.ViewHolder attempted = row(recent, 0);
        attempted.itemView.performClick();
        Intent reviewIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(QuestionReviewActivity.class.getName(), reviewIntent.getComponent().getClassName());
        // The test id goes as an int extra here, while the toppers screen below gets it as the
        // string lessonid.
        assertEquals(1, reviewIntent.getIntExtra("testid", 0));
        assertEquals("[b, c, 0, 0, 0]", data.getStringList("youranswer").toString());
        // Without the paper cached (another phone), the review opens once it is fetched and cached.
        data.getPrefs().edit().remove("livetest1_" + data.getDbVersion()).commit();
        // Clicks again with the paper removed, and the wait covers the fetch before the review
        // opens.
        attempted.itemView.performClick();
        Wait.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(QuestionReviewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The refetched paper is cached again under the same key, with all 5 questions.
        assertEquals(5, data.getQuestionsList("livetest1_" + data.getDbVersion()).size());
        // The row's own test_button opens the toppers for this test rather than the review.
        attempted.itemView.findViewById(R.id.test_button).performClick();
        Intent toppers = shadowOf(again).getNextStartedActivity();
        assertEquals(PapersToppersListActivity.class.getName(), toppers.getComponent().getClassName());
        assertEquals("1", toppers.getStringExtra("lessonid"));
    }

    /**
     * endtime uses the yyyy-MM-dd HH:mm:ss format that the branches below produce.
     */
    private Intent preTest(String testId, String endTime) {
        return new Intent(app, PreOnlineTestActivity.class).putExtra("testid", testId).putExtra("endtime", endTime).putExtra("totalqu", 5);
    }

    @Test
    public void preTestBranches() throws Exception {
        // 86,400,000 ms is one day, so this end time is a day ahead and the test is still open.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        // No questions for the test: nothing is cached and the start button goes.
        PreOnlineTestActivity empty = start(PreOnlineTestActivity.class, preTest("99", tomorrow));
        // Test 99 has no questions on the server.
        Wait.until(() -> empty.startButton.getVisibility() == View.GONE);
        assertFalse(data.getPrefs().contains("livetest99_" + data.getDbVersion()));

        // Past its end time the countdown is over and start does nothing.
        String anHourAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 3_600_000L));
        // 3,600,000 ms is one hour, so test 1 ended an hour ago.
        PreOnlineTestActivity over = start(PreOnlineTestActivity.class, preTest("1", anHourAgo));
        // Idling the main looper lets the countdown run to its ended state.
        shadowOf(over.getMainLooper()).idle();
        assertEquals("Time over", over.binding.timerText.getText().toString());
        // A tap once its questions have loaded opens nothing.
        Wait.until(() -> over.startButton.isClickable());
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point make a real tap through the view's touch
        // handling, rather than a direct performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            over.startButton.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        shadowOf(over.getMainLooper()).idle();
        // Nothing was started, so the ended test stays closed.
        assertNull(shadowOf(over).getNextStartedActivity());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // There is no active network from here on, for both screens below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PreOnlineTestActivity offline = start(PreOnlineTestActivity.class, preTest("3", tomorrow));
        // Offline with nothing cached, start stays disabled.
        assertFalse(offline.startButton.isClickable());
        // A cached paper of one question is enough to enable start while still offline.
        data.saveString("livetest3_" + data.getDbVersion(), "[{\"id\":\"MQ==\"}]");
        PreOnlineTestActivity cached = start(PreOnlineTestActivity.class, preTest("3", tomorrow));
        assertTrue(cached.startButton.isClickable());
    }

    @Test
    public void reviewBookmarkIconAndTabBroadcasts() throws Exception {
        // Caches two questions for test 7 that differ only in their status field. The stored
        // answers mark the first as answered with a and the second as unanswered.
        data.saveString("livetest7_" + data.getDbVersion(), "[{\"question\":\"UQ==\",\"ans\":\"YQ==\",\"explanation\":\"\",\"status\":\"MQ==\"},"
                + "{\"question\":\"UQ==\",\"ans\":\"YQ==\",\"explanation\":\"\",\"status\":\"MA==\"}]");
        data.saveString("youranswer", "[\"a\",\"0\"]");
        for (int position = 0; position < 2; position++) {
            QuestionReviewActivity review = start(QuestionReviewActivity.class, new Intent(app, QuestionReviewActivity.class)
                    .putExtra("testid", 7).putExtra("activityname", "onlinetests").putExtra("position", position));
            // The filled bookmark icon on the first question and the outline on the second follow
            // their status fields.
            assertEquals(position == 0 ? R.drawable.ic_baseline_bookmark_24 : R.drawable.ic_baseline_bookmark_border_24,
                    shadowOf(((android.widget.ImageButton) review.findViewById(R.id.bookmark_button)).getDrawable()).getCreatedFromResId());
            // Previous is hidden on the first page, and next is hidden on the last.
            assertEquals(position == 0 ? View.GONE : View.VISIBLE, review.findViewById(R.id.prev_button).getVisibility());
            assertEquals(position == 0 ? View.VISIBLE : View.GONE, review.findViewById(R.id.next_button).getVisibility());
        }
        // With no answers stored every question is unattempted.
        data.saveString("youranswer", "[]");
        QuestionReviewActivity unanswered = start(QuestionReviewActivity.class, new Intent(app, QuestionReviewActivity.class)
                .putExtra("testid", 7).putExtra("activityname", "onlinetests"));
        PagerAdapter unansweredPages = ((androidx.viewpager.widget.ViewPager) unanswered.findViewById(R.id.view_pager)).getAdapter();
        assertEquals("Unattempted", ((TextView) page(unansweredPages, 1).findViewById(R.id.text_view_result)).getText().toString());

        OnlineTestsListActivity list = start(OnlineTestsListActivity.class, new Intent(app, OnlineTestsListActivity.class));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // fragid is sent as a string, and its number picks the pager page: 0 is the live tab and 2
        // the attempted tab.
        broadcasts.sendBroadcast(new Intent("data_action").putExtra("fragid", "0"));
        // Idling delivers the broadcast before the pager is checked.
        shadowOf(list.getMainLooper()).idle();
        assertEquals(0, list.viewPager.getCurrentItem());
        broadcasts.sendBroadcast(new Intent("data_action").putExtra("fragid", "2"));
        shadowOf(list.getMainLooper()).idle();
        assertEquals(2, list.viewPager.getCurrentItem());

        // The one-shot repeatexam flag switches to the upcoming tab once.
        data.saveString(app.getString(R.string.repeatexam), "yes");
        OnlineTestsListActivity repeat = start(OnlineTestsListActivity.class, new Intent(app, OnlineTestsListActivity.class));
        shadowOf(repeat.getMainLooper()).idle();
        // Tab 1 is the upcoming tab, and the flag is then stored as no.
        assertEquals(1, repeat.viewPager.getCurrentItem());
        assertEquals("no", data.getString(app.getString(R.string.repeatexam)));
    }
}
