/*
 * Runs a timed online test. It loads the test's cached questions, gives each one a page in a
 * ViewPager and starts a countdown. Both the countdown and the submit button call submit, which
 * stops the timer, sends the answers list and replaces this screen with the answer review. The
 * same answers list is shared with the pager adapter, so answers the adapter records there are the
 * ones submitted.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.QuestionReviewActivity;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.SlidingQuestion_Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Taking an online test: its cached questions, one page each, for the test's minutes or until it
 * ends, whichever comes first. Submitting sends the answers and opens their review.
 */
public class TestFullActivity extends AppCompatActivity {

    /**
     * All four fields are set in onCreate and used later by submit and onDestroy.
     */
    MyPersonalData personalData;
    String testId, testTitle;
    ArrayList<String> answers;
    CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_full);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        personalData = new MyPersonalData(this);
        Bundle extras = getIntent().getExtras();
        // Each extra read in onCreate (testid, testtitle, endtime, periodminute) must be present;
        // if periodminute is missing or not a number, Long.parseLong throws.
        testId = extras.getString("testid");
        testTitle = extras.getString("testtitle");
        getSupportActionBar().setTitle(testTitle);

        // The cache key joins livetest, the test id, an underscore and the db version, for example
        // livetest42_3; AttemptedTestsAdapter builds the same key.
        List<QuestionsModel> questions = personalData.getQuestionsList("livetest" + testId + "_" + personalData.getDbVersion());
        // One "0" per question marks every question as unanswered; with no questions the list is
        // empty.
        answers = new ArrayList<>(Collections.nCopies(questions.size(), "0"));
        // Stores the blank answers under youranswer, which replaces any answers saved there
        // earlier.
        personalData.saveArrayList(answers, "youranswer");
        ViewPager pager = findViewById(R.id.test_pager);
        // The adapter receives the same list object, not a copy, so submit sends whatever the
        // pages wrote into it.
        pager.setAdapter(new SlidingQuestion_Adapter(this, questions, answers));

        TextView timerText = findViewById(R.id.test_timer);
        // untilEnd is the number of milliseconds from now until the test's end time.
        long untilEnd = personalData.millisBetween(personalData.formatNow("yyyy-MM-dd HH:mm:ss"), extras.getString("endtime"));
        // The shorter of the test's length and the time left wins: with periodminute "30"
        // (1,800,000 ms) and the end 10 minutes away (600,000 ms), the timer runs for 10 minutes
        // and ticks every second.
        timer = new CountDownTimer(Math.min(Long.parseLong(extras.getString("periodminute")) * 60_000L, untilEnd), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining are formatted as MM:SS, or H:MM:SS from one hour up.
                timerText.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out, the answers are submitted as they stand.
                submit();
            }
        }.start();
        findViewById(R.id.submit_button).setOnClickListener(v -> submit());
    }

    public void submit() {
        // Cancelling first stops a manual submit from being followed by a second one from
        // onFinish.
        timer.cancel();
        personalData.submitTestResult(testId, answers);
        // testid is sent as an int here, so the id string must be numeric or Integer.parseInt
        // throws.
        startActivity(new Intent(this, QuestionReviewActivity.class)
                .putExtra("testtitle", testTitle)
                .putExtra("testid", Integer.parseInt(testId))
                .putExtra("activityname", "onlinetests"));
        // Finishing removes the test from the back stack, so Back from the review does not return
        // to it.
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so that onFinish cannot submit after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
