/*
 * Shows a review pager over a stored question set, with text-to-speech for the question on screen.
 * onCreate reads the intent extras and picks the stored question list that matches the calling
 * screen. It then builds the pager and wires navigation. From then on the page listener keeps
 * currentPosition, the previous and next buttons, the bookmark icon and the speech text in step
 * with the visible page. The speech field holds the TextToSpeech instance created last, and back,
 * up, pause and destroy all stop it and shut it down.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.databinding.FragPagesBinding;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class QuestionReviewActivity extends AppCompatActivity {
    FragPagesBinding binding;
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    TextToSpeech speech;
    MyPersonalData personalData;
    /**
     * Raw list of QuestionsModel items loaded once in onCreate. The methods below index it by
     * pager position, so it has to be filled before any page callback runs.
     */
    List questions;
    /**
     * Answer strings read from the "youranswer" key, one per question, and handed to the pager
     * adapter.
     */
    ArrayList savedAnswers;
    String testTitle, lessonId, quizId, activityName;
    int testId;
    ImageButton nextButton, bookmarkButton, previousButton;
    /**
     * Index of the visible page, taken from the "position" extra and refreshed on every scroll
     * callback. updateBookmarkIcon reads it, so it must be a valid index into questions.
     */
    int currentPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout
        binding = FragPagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        toolbar = binding.toolbarLayout.getRoot();
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
        personalData=new MyPersonalData(this);
        tabLayout = binding.tabLayout;
        tabLayout.setVisibility(View.GONE);
        // Extras are read only when the package name matches. Otherwise the string fields stay
        // null and testId stays 0, and those values then feed the storage key chosen below.
        if(getPackageName()!=null) {
            if (getPackageName().equals("com.zaltedex.nursing_examination_app")) {
                Bundle extras = getIntent().getExtras();
                // Each extra falls back to an empty string, or to 0 for testid, when the extra is
                // absent or the bundle is null.
                testTitle = getIntent().hasExtra("testtitle") && extras != null ? extras.getString("testtitle") : "";
                lessonId = getIntent().hasExtra("lessonid") && extras != null ? extras.getString("lessonid") : "";
                quizId = getIntent().hasExtra("quizid") && extras != null ? extras.getString("quizid") : "";
                testId = getIntent().hasExtra("testid") && extras != null ? extras.getInt("testid") : 0;
                activityName = getIntent().hasExtra("activityname") && extras != null ? extras.getString("activityname") : "";
            }
        }
        getSupportActionBar().setTitle(testTitle);
        personalData.showAd(this, binding.adContainer,getResources().getString(R.string.qpbottomban));
        previousButton=binding.prevButton;
        bookmarkButton=binding.bookmarkButton;
        nextButton=binding.nextButton;
        questions=null;
        // Load the stored question list that matches the calling screen
        if(activityName!=null && activityName.equals("prepapers")){
            questions=personalData.getQuestionsList("prequ"+testId+"_"+personalData.getDbVersion());
        }
        else if(activityName!=null && activityName.equals("onlinetests")){
            questions=personalData.getQuestionsList("livetest"+testId+"_"+personalData.getDbVersion());
        }else{
            questions=personalData.getQuestionsList("questionlist"+lessonId+"_"+quizId+"_"+personalData.getDbVersion());
        }
        personalData.logDebug(questions.size()+" ");
        viewPager = binding.viewPager;
        // This is the same "youranswer" key that SlidingQuestion_Adapter rewrites with the whole
        // answer list after each change.
        savedAnswers = new MyPersonalData(this).getStringList("youranswer");
        setupAdapter(questions,savedAnswers);
        // Falls back to the first page when no "position" extra is sent. The starting page is set
        // up by hand here because the page listener is added only afterwards.
        currentPosition = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(currentPosition);
        showQuestion(currentPosition); // Initial question
        updateNavigation(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                updateNavigation(position);
                updateBookmarkIcon();
            }

            @Override
            public void onPageSelected(int position) {

                if (speech != null) {
                    speech.stop();
                }
                showQuestion(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Use OnBackPressedDispatcher to handle back press and stop TTS
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                stopSpeechAndFinish();
            }
        });
    }

    public void stopSpeechAndFinish() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        finish(); // Close the activity
    }
    /**
     * Builds one spoken string from the question and its four options, each decoded and passed
     * through fromHtmlText. For example, question "Dose?" with options 1 to 4 gives "Dose?.   A:
     * 1.   B: 2.   C: 3.   D: 4. ". It then creates a speech instance for that string and binds
     * the speak button to toggle it. Nothing happens for a null or empty list.
     */
    public void showQuestion(int position) {
        // Prepare text-to-speech for the question and its options
        if (questions!=null && !questions.isEmpty()) {
            String question = String.valueOf(personalData.fromHtmlText(personalData.decodeBase64(((QuestionsModel)questions.get(position)).getQuestion())));
            String optionA = String.valueOf(personalData.fromHtmlText(personalData.decodeBase64(((QuestionsModel)questions.get(position)).getOptA())));
            String optionB = String.valueOf(personalData.fromHtmlText(personalData.decodeBase64(((QuestionsModel)questions.get(position)).getOptB())));
            String optionC =  String.valueOf(personalData.fromHtmlText(personalData.decodeBase64(((QuestionsModel)questions.get(position)).getOptC())));
            String optionD =  String.valueOf(personalData.fromHtmlText(personalData.decodeBase64(((QuestionsModel)questions.get(position)).getOptD())));

            String fullText = question + ".   A: " + optionA + ".   B: " + optionB
                    + ".   C: " + optionC + ".   D: " + optionD + ". ";


            // Replaces the field, so later stop and shutdown calls act on the instance built for
            // the current page.
            speech = personalData.initTextToSpeech(fullText,binding.speakButton);
            binding.speakButton.setOnClickListener(view -> speakText(fullText,view));

        }
    }

    private void speakText(String questionText,View view) {
        speech=personalData.toggleTts(questionText,binding.speakButton);
    }
    /**
     * Hides previous on the first page and next on the last; with 10 questions, position 9 hides
     * next. The click listeners capture this position, so they are bound again on every call.
     */
    public void updateNavigation(Integer position) {
        // Handle navigation visibility
        if (position == 0) previousButton.setVisibility(View.GONE);
        else previousButton.setVisibility(View.VISIBLE);

        if (position == questions.size() - 1) nextButton.setVisibility(View.GONE);
        else nextButton.setVisibility(View.VISIBLE);

        // Navigation listeners
        previousButton.setOnClickListener(v -> goToPrevious(position, v));
        nextButton.setOnClickListener(v -> goToNext(position, v));

        // Bookmark icon handling
        updateBookmarkIcon();
        bookmarkButton.setOnClickListener(v -> onBookmarkClicked(v));
    }

    public void updateBookmarkIcon() {
        // Shows the filled icon only when the current question's decoded status is exactly "1". A
        // null, empty or other status shows the outline icon.
        if (questions!=null && !questions.isEmpty()
                && personalData.decodeBase64(((QuestionsModel) questions.get(currentPosition)).getStatus()) != null
                && !personalData.decodeBase64(((QuestionsModel) questions.get(currentPosition)).getStatus()).isEmpty()
                && personalData.decodeBase64(((QuestionsModel) questions.get(currentPosition)).getStatus()).equals("1")) {
            bookmarkButton.setImageResource(R.drawable.ic_baseline_bookmark_24);
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_baseline_bookmark_border_24);
        }
    }
    /**
     * Leaves the pager holding an adapter over the whole list and the saved answers. An empty list
     * sets no adapter.
     */
    private void setupAdapter(List questions, ArrayList savedAnswers) {
        for(int i=0; i<questions.size();i++){
            viewPager.setAdapter(new SlidingReviewQuestionAdapter(this, questions,savedAnswers));
        }
    }
    /**
     * Moves one page back from the captured position. The button is hidden on page 0, so position
     * - 1 is never negative while it can be tapped.
     */
    private void goToPrevious(Integer position, View view) {
        viewPager.setCurrentItem(position - 1);
    }

    private void goToNext(Integer position, View view) {
        viewPager.setCurrentItem(position + 1);
    }
    private void onBookmarkClicked(View view) {
        // When online, this only writes an empty debug log entry; offline, it shows the
        // check-network toast.
        if(personalData.isNetworkConnected()) {
            personalData.logDebug("");
        }else{
            Toast.makeText(QuestionReviewActivity.this, getResources().getString(R.string.check_net),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        // stop voice over
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            stopSpeechAndFinish();
            return true;
        } else if (id == R.id.opennotification) {
            personalData.openMainActivity();
            return true;
        } else {
            // Call the common method in MyPersonalData to handle navigation
            personalData.onMenuItemSelected(id);
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        // stop voice over
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        super.onPause();
    }
}
