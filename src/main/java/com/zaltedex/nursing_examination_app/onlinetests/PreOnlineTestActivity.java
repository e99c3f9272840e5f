/*
 * Shows the pre-start screen for one online test: the title, duration, question count, schedule
 * and marks, plus a countdown to the test's end time. loadQuestions keeps the start button
 * unclickable until questions are known to exist, either from a fresh fetch or, when offline, from
 * a cached copy. A tap on start shows an interstitial ad first when the test is unattempted and an
 * ad has loaded, and TestFullActivity opens once that ad is dismissed or fails to show; otherwise
 * the tap opens it directly. Back and up return to OnlineTestsListActivity, and the countdown is
 * cancelled in onDestroy.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.databinding.PreonlineNewBinding;
import com.zaltedex.nursing_examination_app.onlinetests.attempted.QuestionsPaperViewModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreOnlineTestActivity extends AppCompatActivity {

    Toolbar toolbar;

    TextView titleView, infoView, scheduleView, marksView;
    /**
     * Test details from the intent extras; the numeric ones stay strings and are parsed where
     * needed.
     */
    String testTitle, startDate, periodMinutes, rightMarks, wrongMarks, courseId, endTime;
    String testId, testCategory, testAttempted;

    MyPersonalData personalData;
    /**
     * remainingTime starts as milliseconds until endTime; listStatus is passed on unchanged to the
     * test screen.
     */
    int remainingTime, totalQuestions, listStatus;
    ArrayList optionList;

    Button startButton;

    ProgressBar progressBar;
    CountDownTimer countDownTimer;

    PreonlineNewBinding binding;

    /**
     * Holds the loaded ad until it is shown; it is null before loading, after a failed load and
     * once shown.
     */
    private InterstitialAd interstitialAd;

    int position;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreonlineNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        toolbar = binding.toolbarLayout.getRoot();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        personalData = new MyPersonalData(this);
        personalData.resetLog();

        personalData.showAd(this, binding.adContainer, getResources().getString(R.string.pretest_bottom_ad));


        android.os.Bundle bundle = getIntent().getExtras();

        // Each extra has a default when missing, for example a 30-minute period, right marks "1",
        // wrong marks "0" and testattempted "0".
        testTitle = getIntent().hasExtra("testtitle") && bundle != null ?
                bundle.getString("testtitle") : "";

        courseId = getIntent().hasExtra("courseid") && bundle != null ?
                bundle.getString("courseid") : "";

        position = getIntent().hasExtra("position") && bundle != null ?
                bundle.getInt("position") : 0;

        listStatus = getIntent().hasExtra("lstatus") && bundle != null ?
                bundle.getInt("lstatus") : 1;

        testId = getIntent().hasExtra("testid") && bundle != null ?
                bundle.getString("testid") : "0";

        periodMinutes = getIntent().hasExtra("periodminute") && bundle != null ?
                bundle.getString("periodminute") : "30";

        testCategory = getIntent().hasExtra("testcat") && bundle != null ?
                bundle.getString("testcat") : "0";

        endTime = getIntent().hasExtra("endtime") && bundle != null ?
                bundle.getString("endtime") : "0";

        startDate = getIntent().hasExtra("startdate") && bundle != null ?
                bundle.getString("startdate") : "0";

        rightMarks = getIntent().hasExtra("rightmarks") && bundle != null ?
                bundle.getString("rightmarks") : "1";

        wrongMarks = getIntent().hasExtra("wrongmarks") && bundle != null ?
                bundle.getString("wrongmarks") : "0";

        totalQuestions = getIntent().hasExtra("totalqu") && bundle != null ?
                bundle.getInt("totalqu") : 0;

        testAttempted = getIntent().hasExtra("testattempted") && bundle != null ?
                bundle.getString("testattempted") : "0";


        progressBar = binding.progressBar;
        startButton = binding.startButton;

        titleView = binding.titleText;
        titleView.setText(testTitle);

        infoView = binding.infoText;
        String infoText = periodMinutes + " Minute Exam • " + totalQuestions + " Questions";
        infoView.setText(infoText);

        scheduleView = binding.scheduleText;
        scheduleView.setText(personalData.formatRange(startDate, endTime));

        marksView = binding.marksText;
        // Max marks are totalQuestions times the right marks, so 50 questions at "2" give 100;
        // right marks that are not an integer throw NumberFormatException.
        String marksText = "Max Marks : " + (totalQuestions * Integer.parseInt(rightMarks)) +
                " (Right: +" + rightMarks + " | Wrong: -" + wrongMarks + ")";
        marksView.setText(marksText);

        optionList = new ArrayList();
        personalData.fillAnswers(optionList, getResources().getInteger(R.integer.languagecode));


        final TextView timerTextView = binding.timerText;

        ArrayAdapter<CharSequence> adap = ArrayAdapter.createFromResource(this,
                R.array.leaguelevel,
                R.layout.spinner_white);

        binding.languageSpinner.setAdapter(adap);


        String currentDateTime = personalData.formatNow("yyyy-MM-dd HH:mm:ss");

        // The long result goes through a string into an int, so a gap longer than
        // Integer.MAX_VALUE milliseconds (about 24.8 days) throws NumberFormatException.
        remainingTime = Integer.parseInt(
                String.valueOf(
                        personalData.millisBetween(currentDateTime, endTime)));

        // Ticks once a second until endTime.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // An unattempted test hides the countdown and shows start. An attempted one hides
                // start and shows the wait instead: 125000 ms left reads "Result after 02:05".
                if (testAttempted.equals("0")) {
                    timerTextView.setText(
                            DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                    timerTextView.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    timerTextView.setText(
                            "Result after " + DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                    timerTextView.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }

                remainingTime = remainingTime - 1;
            }

            @Override
            public void onFinish() {
                timerTextView.setText(R.string.timeover);
                // Once the end time passes, the start button stops responding to taps, even after
                // the questions load and make it clickable again.
                startButton.setClickable(false);
                startButton.setEnabled(false);
            }

        }.start();


        // Taps reach this listener only when setStartButtonState has made the button clickable.
        startButton.setOnClickListener(view -> {
            // The ad is skipped when the test was attempted or no ad has loaded, and then the test
            // screen opens directly.
            if (testAttempted.equals("0") && interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                openTestScreen(testId, testTitle,
                        periodMinutes, endTime, wrongMarks, rightMarks,
                        courseId, totalQuestions, startDate, listStatus);
            }

        });

        // loadQuestions disables the start button first and enables it only when questions are
        // available. It runs after the click listener is set, which would make the button
        // clickable again.
        loadQuestions();

        // The completion callback does nothing; the interstitial load below proceeds without
        // waiting for it.
        MobileAds.initialize(this,
                PreOnlineTestActivity::onAdsInitialized
        );

        AdRequest adRequest = new AdRequest.Builder().build();
        // Sets a request configuration with one test device id before the interstitial request is
        // made.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections
                        .singletonList("74CB6A10A71CB6AAB5FD8AC6640AD29B"))
                .build();
        MobileAds.setRequestConfiguration(configuration);

        InterstitialAd.load(this,
                getResources().getString(R.string.pretest_int_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        interstitialAd = interstitial;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        personalData.logDebug("The ad was dismissed.");
                                        openTestScreen(testId, testTitle,
                                                periodMinutes, endTime, wrongMarks, rightMarks,
                                                courseId, totalQuestions, startDate, listStatus);

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        personalData.logDebug("The ad failed to show.");
                                        openTestScreen(testId, testTitle,
                                                periodMinutes, endTime, wrongMarks, rightMarks,
                                                courseId, totalQuestions, startDate, listStatus);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference when the ad appears means it is
                                        // shown at most once; a later tap opens the test directly.
                                        interstitialAd = null;
                                        personalData.logDebug("The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // With no ad, every tap takes the direct path to openTestScreen.
                        interstitialAd = null;
                    }
                });

        final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Starts the test list rather than returning to whatever screen opened this one.
                goToTestList();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }


    public void goToTestList() {
        Intent intent = new Intent(this, OnlineTestsListActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * periodMinutes carries the periodminute string unchanged. testcat and testattempted are not
     * forwarded to the test screen.
     */
    public void openTestScreen(
            String testid, String testName, String periodMinutes,
            String disableAfterTime, String wrongMarks, String rightMarks, String courseid,
            int totalQuestions, String startDate, int listStatus
    ) {
        // This activity is not finished, so back from the test screen returns here.
        Intent intent = new Intent(this, TestFullActivity.class);
        intent.putExtra("testid", testid);
        intent.putExtra("testtitle", testName);
        intent.putExtra("periodminute", periodMinutes);
        intent.putExtra("endtime", disableAfterTime);
        intent.putExtra("wrongmarks", wrongMarks);
        intent.putExtra("rightmarks", rightMarks);
        intent.putExtra("courseid", courseid);
        intent.putExtra("totalqu", totalQuestions);
        intent.putExtra("startdate", startDate);
        intent.putExtra("lstatus", listStatus);
        startActivity(intent);

    }

    /**
     * Three outcomes: offline with cached questions enables start, offline without them shows a
     * toast and leaves start disabled, and online always fetches, even when a cache exists.
     */
    public void loadQuestions() {

        setStartButtonState(0);

        String userId = personalData.getString("currentuserid");

        QuestionsPaperViewModel questionsPaperViewModel = new QuestionsPaperViewModel();

        // Cache key is "livetest" + testId + "_" + DB version, so test "7" reads "livetest7_"
        // followed by the version.
        List reportQuestionsList =
                personalData.getQuestionsList(
                        "livetest" + testId + "_" + personalData.getDbVersion());

        if ((reportQuestionsList != null &&
                !reportQuestionsList.isEmpty()) && !personalData.isNetworkConnected()) {

            personalData.logDebug("1");

            setStartButtonState(1);
            progressBar.setVisibility(View.GONE);

        } else if (!personalData.isNetworkConnected()) {

            personalData.logDebug("2");

            Toast.makeText(
                            this,
                            getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT)
                    .show();
            progressBar.setVisibility(View.GONE);
            setStartButtonState(0);
        } else {
            personalData.logDebug("3" + userId + "  " + personalData.encodeBase64(testId));

            // The test id is sent Base64-encoded, and the result reaches onQuestionsLoaded through
            // this activity's lifecycle observer.
            questionsPaperViewModel.getPreTestQuestions(userId,
                            personalData.encodeBase64(testId),
                            personalData.getToken())
                    .observe(this, this::onQuestionsLoaded);
        }
    }

    /**
     * A null or empty list hides start entirely; otherwise the list is cached under the same key
     * loadQuestions reads, so a later offline visit can still enable start.
     */
    private void onQuestionsLoaded(List list) {

        personalData.logDebug("livetest" + testId + "_" + personalData.getDbVersion());

        if (list == null || list.isEmpty()) {
            setStartButtonState(0);
            Toast.makeText(
                            this,
                            getResources().getString(R.string.noquestionstoshow), Toast.LENGTH_SHORT)
                    .show();
            progressBar.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        } else {
            personalData.logDebug("4  " + list.size());

            personalData.saveArrayList(list, "livetest" + testId + "_" +
                    personalData.getDbVersion());
            setStartButtonState(1);
            progressBar.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);

        }
    }


    /**
     * 1 makes the button clickable with the active style, and any other value makes it unclickable
     * with the delayed style. Only clickability changes, so setEnabled(false) in onFinish stays in
     * force.
     */
    public void setStartButtonState(int value) {
        if (value == 1) {
            startButton.setClickable(true);
            startButton.setBackgroundResource(R.drawable.newbutton);
            startButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            startButton.setClickable(false);
            startButton.setBackgroundResource(R.drawable.newbutton_dalay);
            startButton.setTextColor(getResources().getColor(R.color.white));
        }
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

        if (id == android.R.id.home) {
            goToTestList();
            return true;
        } else if (id == R.id.home) {
            personalData.openMainActivity();
            return true;
        }
        personalData.onMenuItemSelected(id);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
