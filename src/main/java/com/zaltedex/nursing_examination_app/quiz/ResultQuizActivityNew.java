/*
 * Shows the result of a finished quiz, records it and leads back to the quiz list. onCreate reads
 * the quiz extras and turns the score into a percentage of the fixed per-quiz question count. It
 * then picks a medal tier, inserts or updates the quizscore row, fills a review list with the
 * quiz's questions, submits the result through appHelper and starts loading an interstitial ad.
 * Next and Retry both close the review panel when it is open and otherwise show the ad; dismissing
 * the ad, or its failure to show, opens the list. Back and the home item skip the ad. The review
 * cursor belongs to the adapter until onDestroy.
 */
package com.zaltedex.nursing_examination_app.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.AboutActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ResultQuizActivityNew extends androidx.appcompat.app.AppCompatActivity {
    MyPersonalData appHelper;
    MediaPlayer soundPlayer;

    TextView marks;
    /**
     * These are static, so their values are shared by every instance and outlive the screen.
     */
    static String userEmail, todayDate;
    static int realQuizId, savedScore, catId, catStage;
    int subjectId, voiceStatus;
    int quizQuestionCount, totalQuizzes, questionCount, pageCount, pageOffset, baseOffset, position, score, nextQuizId, percentScore;
    ArrayList<String> answers;
    Button nextButton, retryButton, shareButton;
    View reviewBox;
    FrameLayout adContainer;
    ListView listView;
    TextView subjectNameView, testNameView;
    String subjectName, catName, quizTitle;
    Animation fadeInAnim, fadeOutAnim, shakeAnim;
    LinearLayout resultBox;
    CardView medalBox;
    InterstitialAd interstitialAd;

    Toolbar toolbar;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_quiz_new);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appHelper = new MyPersonalData(this);

        // The number of questions in one quiz: it is the divisor for the percentage, the page size
        // of the review query and the total shown, so a value of 0 would make the division throw.
        quizQuestionCount = getResources().getInteger(R.integer.qucountquiz);

        reviewBox = findViewById(R.id.reviewbox);
        resultBox = findViewById(R.id.resultboxa);

        adContainer =  findViewById(R.id.ad_view_container);
        appHelper.showAd(this, adContainer, getResources().getString(R.string.ad_unit_id));


        appHelper.initScreen();

        // getExtras is dereferenced directly, so this screen expects to be started with extras.
        Bundle qtry = getIntent().getExtras();
        catId = qtry.getInt("catid");
        subjectId = qtry.getInt("subjectid");
        realQuizId = qtry.getInt("realquizid");
        position=qtry.getInt("position");

        score = qtry.getInt("score");
        quizTitle = qtry.getString("quiztstring");

        // getInt returns 0 when the extra is absent, so the default of 1 is overwritten and a
        // missing extra means no sound.
        voiceStatus = 1;
        voiceStatus = qtry.getInt("voicestatus");

        testNameView = findViewById(R.id.testname);
        testNameView.setText(quizTitle);

        soundPlayer= MediaPlayer.create(ResultQuizActivityNew.this, R.raw.pc_sound);
        if(voiceStatus==1) {
            if (soundPlayer != null)
                soundPlayer.start();
        }

        SQLiteDatabase db = appHelper.openDatabase();
        // If several rows matched, the loop would keep the last one; if none matched, subjectName
        // stays null.
        Cursor isrc = db.rawQuery("select subjectname FROM subjects WHERE _id=" + subjectId, null);
        isrc.moveToFirst();
        while (!isrc.isAfterLast()) {
            subjectName = isrc.getString(0);
            isrc.moveToNext();
        }
        isrc.close();

        subjectNameView = findViewById(R.id.subjectname);
        subjectNameView.setText(subjectName);


        medalBox = findViewById(R.id.medalbox);
        TextView resultMsgView = findViewById(R.id.result_msg);
        ImageView medalImage = findViewById(R.id.imageView4);

        getSupportActionBar().setTitle(quizTitle);
        // Integer division truncates: 9 correct of 12 gives 900/12 = 75, and 2 of 3 gives 66.
        percentScore = (score * 100) / quizQuestionCount;
        marks = findViewById(R.id.quizmarks);
        marks.setText(percentScore + "");

        String msg, minfo;

        // There are four tiers: 60–79 gives medal index 2, 80–99 gives index 1, exactly 100 gives
        // index 0, and anything below 60 hides the medal box. For example, 75 falls in the first
        // tier and shows m3.
        if (percentScore >= 60 && percentScore<80) {
            showConfetti();
            msg = getString(R.string.gc);
            minfo = String.format(getResources().getString(R.string.you_have_won_a_medal), getResources().getStringArray(R.array.medals_array)[2]);
            medalImage.setImageResource(R.drawable.m3);

        }else if (percentScore >= 80 && percentScore < 100) {
            showConfetti();
            msg = getString(R.string.gb);
            medalImage.setImageResource(R.drawable.m2);
            minfo = String.format(getResources().getString(R.string.you_have_won_a_medal), getResources().getStringArray(R.array.medals_array)[1]);

        }else if (percentScore ==100) {
            showConfetti();
            msg = getString(R.string.ga);
            medalImage.setImageResource(R.drawable.m1);
            minfo = String.format(getResources().getString(R.string.you_have_won_a_medal), getResources().getStringArray(R.array.medals_array)[0]);


        }else {
            minfo = "";
            msg = getString(R.string.gd);
            medalImage.setVisibility(View.GONE);
            medalBox.setVisibility(View.GONE);

        }

        TextView medalinfo = findViewById(R.id.medalinfo);
        medalinfo.setText(minfo);
        resultMsgView.setText(msg);
        // The aggregate without GROUP BY yields one row, and the integer division in SQL counts
        // only full quizzes: 47 questions at 10 per quiz gives 4.
        Cursor iq = db.rawQuery("select COUNT(questions._id)/" + quizQuestionCount + ", category.catname, category.stage FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + catId, null);
        iq.moveToFirst();

        while (!iq.isAfterLast()) {
            totalQuizzes = iq.getInt(0);
            catName=iq.getString(1);
            catStage=iq.getInt(2);
            iq.moveToNext();
        }


        iq.close();

        // inserting score to quizscore
        Date date = new Date();
        // Locale.ENGLISH keeps the digits and format the same on every device.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        todayDate = df.format(date);

        ContentValues cv = new ContentValues();
        cv.put("realquizid", realQuizId);
        cv.put("catid", catId);
        cv.put("score", score);
        cv.put("datequiz", todayDate);

        // Keeps one quizscore row per category and quiz: when a row exists, its _id is used to
        // overwrite it with the latest score and date; otherwise a new row is inserted.
        Cursor cura = db.rawQuery("SELECT COUNT(_id), quizscore._id  FROM quizscore WHERE quizscore.catid=" + catId + " AND realquizid=" + realQuizId, null);
        cura.moveToFirst();
        int counta = cura.getInt(0);
        int rida = cura.getInt(1);
        cura.close();

        if (counta > 0) {
            db.update("quizscore", cv, "_id=" + rida, null);
        } else {
            db.insert("quizscore", null, cv);
        }

        TextView t = findViewById(R.id.testno);
        t.setText(realQuizId + "");
        t = findViewById(R.id.totalqunum);
        t.setText(quizQuestionCount + "");
        t = findViewById(R.id.rightqucount);
        t.setText(score + "");
        t = findViewById(R.id.wrongqucount);
        // Wrong answers are derived as total minus correct rather than counted.
        t.setText((quizQuestionCount-score) + "");

        // The value is "no" when no email has been stored in the app's prefs file.
        userEmail = getApplicationContext().getSharedPreferences(getString(R.string.app_name)+"_prefs", Context.MODE_PRIVATE).getString("email", "no");
        savedScore = score;


        nextButton = findViewById(R.id.buttonNext);

        // position is zero-based, so with 4 full quizzes Next is hidden from position 3 on.
        if (position >= totalQuizzes - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        retryButton = findViewById(R.id.retryButton);
        shareButton = findViewById(R.id.share);

        nextButton.setOnClickListener(v->onNextClicked(v));
        retryButton.setOnClickListener(v->onRetryClicked(v));

        nextQuizId = realQuizId + 1;

        Cursor iqtdata=db.rawQuery("select COUNT(questions._id) FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + catId, null);
        iqtdata.moveToFirst();
        while(!iqtdata.isAfterLast()){
            questionCount=iqtdata.getInt(0);
            iqtdata.moveToNext();
        }
        iqtdata.close();
        pageCount = questionCount / quizQuestionCount;
        // baseOffset is never assigned here, so it keeps its default of 0; position 2 with 10 per
        // quiz gives OFFSET 20, which is rows 21–30 of the category.
        pageOffset = position * quizQuestionCount + baseOffset;


        listView = findViewById(R.id.listView1);
        // The cursor stays open because the adapter reads its rows while the list is shown; it is
        // closed in onDestroy.
        Cursor iqr = db.rawQuery("SELECT * from questions WHERE questions.catid=" + catId + " LIMIT " + quizQuestionCount + " OFFSET " + pageOffset, null);

        adapters.QuestionReviewAdapter qlistreview = new adapters.QuestionReviewAdapter(ResultQuizActivityNew.this, R.layout.question_review, iqr, 0);
        listView.setAdapter(qlistreview);

        fadeInAnim= AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeOutAnim= AnimationUtils.loadAnimation(this, R.anim.fade_out);
        shakeAnim= AnimationUtils.loadAnimation(this, R.anim.shake);

        Bundle sendResultData= new Bundle();
        sendResultData.putString("email", userEmail);
        sendResultData.putInt("quizscore", savedScore);
        sendResultData.putInt("catid", catId);
        sendResultData.putString("todays", todayDate);
        sendResultData.putInt("realquizid", realQuizId);

        // A currentuserid pref that is missing or not a decimal integer counts as user 0.
        int currentUserId = 0;
        try {
            currentUserId = Integer.parseInt(appHelper.getString("currentuserid"));
        } catch (NumberFormatException ignored) {
        }


        // The stored answers and the score, as a string, are sent together with the user id parsed
        // above.
        answers = appHelper.getStringList("youranswer");
        appHelper.submitQuizResult(appHelper.getString("email"), realQuizId, score + "", answers, currentUserId, catId, this, "0", 0, 1);

        // Loading is asynchronous: the field is filled later by InterstitialLoadCallback, and
        // while it is null the buttons open the list directly.
        interstitialAd = loadInterstitial(this, buildQuizListIntent());
    }

    // Ads initialization listener; nothing to do once initialized
    private static void doNothing(InitializationStatus status) {
    }

    /**
     * Next and Retry behave the same and lead to the same list intent.
     */
    private void onNextClicked(View view) {
        exitReviewOrShowAdThenOpenList();
    }
    private void onRetryClicked(View view) {
        exitReviewOrShowAdThenOpenList();
    }

    public void openAbout(){

        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("page", "about");
        startActivity(intent);

    }

    /**
     * Used by back and the home item: the first press closes an open review panel, and the next
     * one opens the list without an ad.
     */
    public void exitReviewOrOpenList() {
        if (reviewBox.getVisibility() == View.VISIBLE) {
            resultBox.setVisibility(View.VISIBLE);
            reviewBox.startAnimation(fadeOutAnim);
            reviewBox.setVisibility(View.GONE);
        } else {
            startActivity(buildQuizListIntent());
        }
    }


    /**
     * When an ad is present, navigation is left to InterstitialShowCallback, which starts the list
     * after the ad is dismissed or fails to show.
     */
    public void exitReviewOrShowAdThenOpenList() {
        if (reviewBox.getVisibility() == View.VISIBLE) {
            resultBox.setVisibility(View.VISIBLE);
            reviewBox.startAnimation(fadeOutAnim);
            reviewBox.setVisibility(View.GONE);
        } else {
            if (interstitialAd != null)
                interstitialAd.show(this);
            else
                startActivity(buildQuizListIntent());
        }
    }

    /**
     * The list screen gets the category, position and subject, so it can return to the same place.
     */
    public Intent buildQuizListIntent() {
        Intent intent = new Intent(this, QuizListActivityNew.class);
        intent.putExtra("catid", catId);
        intent.putExtra("position", position);
        intent.putExtra("subjectid", subjectId);
        return intent;
    }


    public InterstitialAd loadInterstitial(Activity activity, Intent intent) {
        MobileAds.initialize(activity, ResultQuizActivityNew::doNothing);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The test device ids apply to every ad request made after this configuration is set.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("7461A7121F7BFC6A49EBC372911CD59B"))
                .build();

        MobileAds.setRequestConfiguration(configuration);
        InterstitialAd.load(activity, activity.getResources().getString(R.string.int_ad_unit_id),
                adRequest,
                new ResultQuizActivityNew.InterstitialLoadCallback(this, activity, intent));

        // This returns the field as it stands at call time, not the ad being loaded.
        return interstitialAd;
    }



    /**
     * Holds the target intent and the activities, so the callbacks can update the field and
     * navigate after loading finishes.
     */
    class InterstitialLoadCallback extends InterstitialAdLoadCallback {
        final Intent intent;
        final ResultQuizActivityNew resultActivity;
        final Activity activity;

        public InterstitialLoadCallback(ResultQuizActivityNew resultQuizActivityNew, Activity adActivity, Intent intent) {
            this.resultActivity = resultQuizActivityNew;
            this.activity = adActivity;
            this.intent = intent;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Clearing the field makes the buttons fall back to opening the list without an ad.
            resultActivity.interstitialAd = null;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            resultActivity.interstitialAd = ad;
            // The show callback is attached before any show call, so navigation happens after the
            // ad is closed.
            resultActivity.interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(this));
        }

        class InterstitialShowCallback extends FullScreenContentCallback {
            final ResultQuizActivityNew.InterstitialLoadCallback loadCallback;

            public InterstitialShowCallback(ResultQuizActivityNew.InterstitialLoadCallback cb) {
                this.loadCallback = cb;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                loadCallback.activity.startActivity(this.loadCallback.intent);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadCallback.activity.startActivity(this.loadCallback.intent);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The field is cleared once the ad appears, so later presses open the list
                // directly instead of showing it again.
                loadCallback.resultActivity.interstitialAd = null;
            }
        }
    }

    public void showConfetti() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final KonfettiView konfettiView = findViewById(R.id.viewKonfetti);
        // Particles are emitted along a line just above the top edge, 50 px past each side, at 100
        // per second for 5 s; each one lives 2 s in any direction.
        konfettiView.build()
                .addColors(Color.RED, Color.BLUE, Color.GREEN)
                .setDirection(0.0, 359.0)
                .setSpeed(1.0f, 5.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(10, 4.0f))
                .setPosition(-50.0f, metrics.widthPixels + 50.0f, -50.0f, -50.0f)
                .streamFor(100, 5000L);
    }


    /**
     * Swaps the panels, so the list of questions replaces the score summary.
     */
    public void goreview(View v) {
        reviewBox.startAnimation(fadeInAnim);
        reviewBox.setVisibility(View.VISIBLE);
        resultBox.setVisibility(View.GONE);
    }


    /**
     * super is not called, so back never finishes this screen itself: it closes the review or
     * starts the list.
     */
    @Override
    public void onBackPressed() {
        exitReviewOrOpenList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.about:
                openAbout();
                return true;
            case R.id.contact:
                appHelper.contactUs();
                return true;
            case R.id.apps:
                appHelper.openMoreApps();
                return true;
            case android.R.id.home:
                exitReviewOrOpenList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy(){
        // The player is released in both branches, but it is stopped first only when sound was
        // enabled.
        if(voiceStatus==1) {
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.release();
            }
        } else if (soundPlayer != null) {
            soundPlayer.release();
        }
        // The review list's cursor is closed with the screen.
        ((adapters.QuestionReviewAdapter) listView.getAdapter()).changeCursor(null);
        super.onDestroy();

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    public void sharenow(View v) {


        // Sets the "showad" pref to "no" before the share chooser opens.
        appHelper.saveString("showad", "no");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // The text includes the truncated percentage and a store link built from this app's
        // package name.
        String shareBody = "My Score in  " + getString(R.string.app_name) + " Test " + quizTitle + " is " + percentScore + "% \n You should also try it. \n https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Quiz Result");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));
    }
}
