/*
 * Shows one multiple-choice question from a category's local SQLite table and grades the first tap
 * on it. onCreate reads the category, subject, page position, question index and running score
 * from the intent extras. It loads the question row at offset position * pageSize + index, decodes
 * its fields and wires the buttons. checkAnswer records the choice, colours the buttons, speaks
 * feedback and after 500 ms reveals the explanation and the Next button. openNextQuestion then
 * starts a fresh copy of this activity with the index and score carried forward, or the result
 * screen after the page's last question.
 */
package com.zaltedex.nursing_examination_app.quiz;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.databinding.QuestionNewBinding;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

public class QuizQuestionActivity extends AppCompatActivity {

    /**
     * questionOffset is the row skipped to among the category's questions. remainingQuestions
     * counts this question and those after it on the page. voiceEnabled is 1 when answer sounds
     * are on, as read from the voice table.
     */
    int categoryId, subjectId, position, questionIndex, score, quizNumber, totalQuestions, questionOffset, remainingQuestions, voiceEnabled, pageSize, pageCount;
    /**
     * Favourite toggle state as returned by personalData; each tap passes it back in and stores
     * the new value.
     */
    int favoriteState = 0;
    String questionId, questionText, optionAText, explanation, optionBText, optionCText, optionDText, correctAnswer, imageLink, questionDate, quizTitle, categoryName, favoriteStatus;
    /**
     * Set true in onCreate and cleared by a wrong answer; it gates both the score increment and
     * the database write in checkAnswer.
     */
    boolean canScore;
    TextToSpeech speech = null;
    Button optionAButton, optionBButton, optionCButton, optionDButton, nextButton;
    /**
     * Raw list loaded from preferences under "youranswer" and indexed by the question's index
     * within the page, so it must already hold at least questionIndex + 1 entries.
     */
    ArrayList userAnswers;
    TextView explanationText, favoriteButton, answerLabel, shareButton;
    MediaPlayer correctSound, wrongSound, tickSound;
    /**
     * Posted 500 ms after any answer; it reveals the explanation and the Next button rather than
     * moving to another question.
     */
    final Runnable nextQuestionRunnable = this::showExplanation;
    Animation animation;
    Toolbar toolbar;
    MyPersonalData personalData;
    QuestionNewBinding binding;

    /**
     * Delayed callback used only after a wrong answer, so the correct option turns green half a
     * second after the tapped one turns red.
     */
    private void highlightCorrectAnswer() {
        highlightAnswer(correctAnswer);
    }

    /**
     * Yes in the exit dialog returns to the quiz list for the same category, subject and position.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
            exitToQuizList();
            finish();
    }

    /**
     * No needs no action; the dialog closes by itself.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Writes the choice into the in-memory list, then persists the whole list under the same key
     * that onCreate reads it from.
     */
    private void saveUserAnswer(ArrayList userAnswers, int index, String selectedOption) {
        userAnswers.set(index, selectedOption);
        new MyPersonalData(this).saveArrayList(userAnswers, "youranswer");
    }

    private void onOptionAClicked(View v) {
        checkAnswer(optionAButton, "a", correctAnswer);
    }

    private void onOptionBClicked(View v) {
        checkAnswer(optionBButton, "b", correctAnswer);
    }

    private void onOptionCClicked(View v) {
        checkAnswer(optionCButton, "c", correctAnswer);
    }

    private void onOptionDClicked(View v) {
        checkAnswer(optionDButton, "d", correctAnswer);
    }

    private void releasePlayer(MediaPlayer mediaPlayer) {
        correctSound.release();
    }

    private void onNextClicked(View v) {
        openNextQuestion();
    }

    /**
     * Options are labelled "A." to "D." and the answer letter is upper-cased; the question text
     * goes separately so shareQuestion can put it first.
     */
    private void onShareClicked(View v) {
        String questionBlock = "A." + optionAText + "\n" +
                "B." + optionBText + "\n" +
                "C." + optionCText + "\n" +
                "D." + optionDText + "\n" +
                "Answer: " + correctAnswer.toUpperCase() + "\n" +
                "Try more questions in Nursing Exam App.";
        shareQuestion(questionText, questionBlock);
    }

    /**
     * Reuses the reading of the question and options built in onCreate; personalData decides
     * whether this starts or stops speech.
     */
    private void onSpeakClicked(String textToSpeak, View v) {
        speech = personalData.toggleTts(textToSpeak,binding.speakButton);
    }

    /**
     * Reporting needs a network connection; without one only a toast is shown.
     */
    private void onReportClicked(TextView reportButton, View v) {
        if (personalData.isNetworkConnected()) {
            personalData.showEditDialog(this.questionId, "qu", reportButton);
        } else {
            Toast.makeText(this, getResources().getString(R.string.nointernetwarn), Toast.LENGTH_SHORT).show();
        }
    }

    private void onFavoriteClicked(View v) {
        favoriteState = personalData.toggleFavorite(favoriteState, favoriteButton, this.questionId, "1");
    }

    /**
     * ans is a lowercase letter "a" to "d" and is compared with equals, so correct must be exactly
     * one such letter after onCreate strips the question id from it.
     */
    public void checkAnswer(Button answer, String ans, String correct) {

        // The choice is stored first, at slot questionIndex of the page's answer list.
        saveUserAnswer(userAnswers, questionIndex, ans);

        // With all four options disabled, later taps cannot reach checkAnswer again on this
        // screen.
        optionAButton.setEnabled(false);
        optionBButton.setEnabled(false);
        optionCButton.setEnabled(false);
        optionDButton.setEnabled(false);

        if (canScore) {
            saveAnswerToDb(questionId, ans);
        }
        // Stops any reading of the question before the feedback is spoken.
        if (speech != null) speech.stop();
        // The "nothing" marker becomes an empty string, so it is not spoken and the later
        // showExplanation call hides the explanation area.
        explanation = explanation.equals("nothing") ? "" : explanation;
        if (correct.equals(ans)) {
            String textToSpeak = "Correct Answer ! " + personalData.fromHtmlText(explanation);
            speech = personalData.initTextToSpeech(textToSpeak, binding.speakButton);
            // QUEUE_FLUSH drops anything queued on the engine and plays 500 ms of silence under
            // this utterance id.
            if (speech != null) speech.playSilentUtterance(500, TextToSpeech.QUEUE_FLUSH, "first");
            answer.setBackgroundResource(R.drawable.button);




            // Posting through a view runs the runnable on the UI thread, after the same 500 ms as
            // the silent lead-in.
            optionDButton.postDelayed(nextQuestionRunnable, 500);
            if (voiceEnabled == 1 && correctSound != null) {
                correctSound.start();
            }
            // Only counts while canScore is still true, which on a freshly opened screen it always
            // is.
            if (canScore) score++;
        } else {
            // The letter is spoken in lowercase as stored, and the explanation is used as is,
            // without the HTML conversion applied in the correct branch.
            String textToSpeak = "No! Correct answer is " + correct + ". " +
                    explanation;
            speech = personalData.initTextToSpeech(textToSpeak, binding.speakButton);
            if (speech != null) speech.playSilentUtterance(500, TextToSpeech.QUEUE_FLUSH, "second");
            Handler hand = new Handler();
            hand.postDelayed(this::highlightCorrectAnswer, 500);
            optionDButton.postDelayed(nextQuestionRunnable, 500);
            if (voiceEnabled == 1 && wrongSound != null) {
                wrongSound.start();
            }
            answer.setBackgroundResource(R.drawable.wrongbutton);
            canScore = false;
        }
    }

    /**
     * Stores the chosen letter in the yourans column of one question row; quid is concatenated
     * into the WHERE clause, so it must be the row's numeric _id.
     */
    public void saveAnswerToDb(String quid, String yourans) {
        personalData.logDebug("Trying to Save Answer " + quid);

        ContentValues valuesaveans = new ContentValues();
        valuesaveans.put("yourans", yourans);
        SQLiteDatabase db = personalData.openDatabase();
        db.update("questions", valuesaveans, "_id=" + quid, null);
    }

    /**
     * Only the first character of prefix, the option letter, is coloured and bold, so prefix must
     * not be empty. The option text is then appended in its own colour.
     */
    public void setOptionText(Button optionButton, String prefix, String optionText) {
        personalData.logDebug(optionText);
        Spannable s = new SpannableString(prefix);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.optionColor)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        optionButton.setText(s);
        s = new SpannableString(optionText);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.optionTextColor)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        optionButton.append(s);

    }

    /**
     * Sets the stored "showad" flag to "no", then opens a chooser with the question, a newline,
     * the share text and a store link built from this package name, both texts passed through
     * fromHtmlText.
     */
    public void shareQuestion(String question, String shareText) {
        personalData.saveString("showad", "no");
        String shareSub = getString(R.string.share_subject);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        final String linkToStore = "\nFind at - \n https://play.google.com/store/apps/details?id=" + getPackageName();
        String linkTitle = "How do you want to share?";
        sendIntent.putExtra(Intent.EXTRA_TEXT, (personalData.fromHtmlText(question)) + "\n" +
                personalData.fromHtmlText(shareText) + (linkToStore));
        startActivity(Intent.createChooser(sendIntent, linkTitle));
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit_dialog_text))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> QuizQuestionActivity.this.onExitConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> onExitCancelled(dialogInterface, i))
                .show();
    }

    public void showExplanation() {
        showExplanationText(explanation);
    }

    /**
     * Any value other than "a" to "d" returns early and leaves every button unchanged.
     */
    public void highlightAnswer(String ansString) {
        View ansButton;
        switch (ansString) {
            case "a":
                ansButton = optionAButton;
                break;
            case "b":
                ansButton = optionBButton;
                break;
            case "c":
                ansButton = optionCButton;
                break;
            case "d":
                ansButton = optionDButton;
                break;
            default:
                return;
        }
        ansButton.setBackgroundResource(R.drawable.button);
    }

    public void showExplanationText(String explanationText) {
        // matches needs the whole string to match, so an explanation that is only "nothing", a
        // single space or "null" is hidden, while longer text containing those words is shown.
        if (explanationText == null || explanationText.isEmpty() || explanationText.matches("nothing| |null")) {
            answerLabel.setVisibility(View.GONE);
            this.explanationText.setVisibility(View.GONE);
        } else {
            this.explanationText.setVisibility(View.VISIBLE);
            answerLabel.setVisibility(View.VISIBLE);
            personalData.logDebug(explanationText);
            this.explanationText.setText(personalData.fromHtmlText(explanationText));
        }
        // Next is shown whether or not there is an explanation, so the user can always move on.
        nextButton.setVisibility(View.VISIBLE);
    }

    protected void onBackKeyPressed() {
        showExitDialog();
    }

    /**
     * With pageSize 10, questionIndex 9 gives remainingQuestions 1, so the tenth answer leads to
     * the results instead of another question.
     */
    public void openNextQuestion() {

        Intent intent;
        if (remainingQuestions == 1) {
            intent = new Intent(QuizQuestionActivity.this, ResultQuizActivityNew.class);
            intent.putExtra("realquizid", quizNumber);
            intent.putExtra("voicestatus", voiceEnabled);
            intent.putExtra("quiztstring", quizTitle);
        } else {
            intent = new Intent(QuizQuestionActivity.this, QuizQuestionActivity.class);
            // Advances the index; onCreate recomputes the offset from it and the unchanged
            // position.
            intent.putExtra("qunumber", questionIndex + 1);
        }
        intent.putExtra("catid", categoryId);
        intent.putExtra("score", score);
        intent.putExtra("position", position);
        intent.putExtra("subjectid", subjectId);
        // finish keeps answered questions off the back stack, so back never returns to a graded
        // screen.
        startActivity(intent);
        finish();
    }

    protected void onBackRequested() {
        showExitDialog();
    }

    /**
     * Speech is shut down before the exit dialog appears, and it stays shut down if the user
     * chooses No.
     */
    public void stopSpeechAndExit() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        onBackRequested();
    }

    public void exitToQuizList() {
        openQuizList();
    }

    public void openQuizList() {
        Intent intent = new Intent(QuizQuestionActivity.this, QuizListActivityNew.class);
        intent.putExtra("catid", categoryId);
        intent.putExtra("subjectid", subjectId);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = QuestionNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar.getRoot();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        personalData = new MyPersonalData(this);
        personalData.initScreen();
        favoriteButton = binding.favoriteButton;



        Bundle extras = getIntent().getExtras();
        // Extras must be present; getInt returns 0 for a missing key, so a first screen without
        // "qunumber" or "score" starts at index 0 with score 0.
        categoryId = extras.getInt("catid");
        subjectId = extras.getInt("subjectid");
        position = extras.getInt("position");
        questionIndex = extras.getInt("qunumber");
        score = extras.getInt("score");
        canScore = true;

        // Number of questions per quiz page; it drives the offset, the end-of-page check and the
        // progress bar.
        pageSize = getResources().getInteger(R.integer.quiz_page_size);

        // Even and odd question indexes load different ad units into the same container.
        if (questionIndex %2 == 0) {
            personalData.logDebug(""+questionIndex);
            personalData.showAd(this, binding.adContainer, getResources().getString(R.string.bottom_ad));
        } else {
            personalData.logDebug(""+questionIndex);
            personalData.showAd(this, binding.adContainer, getResources().getString(R.string.bottom_ad_three));
        }

        TextView questionNumber = binding.questionNumber;
        TextView questionTextView = binding.questionText;
        ImageView questionImage = binding.questionImage;
        optionAButton = binding.optionA;
        optionBButton = binding.optionB;
        optionCButton = binding.optionC;
        optionDButton = binding.optionD;
        answerLabel = binding.answerLabel;
        answerLabel.setVisibility(View.GONE);
        explanationText = binding.explanationText;
        shareButton = binding.shareButton;
        explanationText.setVisibility(View.GONE);
        nextButton = binding.nextButton;
        nextButton.setVisibility(View.GONE);


        //quizzes for heading "Quiz : 1"
        TextView quizzesNum = binding.quizTitle;
        userAnswers = personalData.getStringList("youranswer");

        SQLiteDatabase db = personalData.openDatabase();
        // Only the first row of the voice table is read; if the table is empty, voiceEnabled stays
        // 0 and no sounds are created.
        Cursor voiceCur = db.query("voice", new String[]{"status"},
                null,null,null,null,null,"1");
        if (voiceCur != null && voiceCur.moveToFirst()) {
            voiceEnabled = voiceCur.getInt(
                    voiceCur.getColumnIndex("status")
            );
        }
        if(voiceCur!=null) {
            voiceCur.close();
        }
        // QUESTION COUNT and Category
        String catsql = "SELECT COUNT(questions._id), category.catname FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=" + categoryId;
        Cursor catcursor = db.rawQuery(catsql, null);
        for (catcursor.moveToFirst(); !catcursor.isAfterLast(); catcursor.moveToNext()) {
            totalQuestions = catcursor.getInt(0);
            categoryName = catcursor.getString(1);
        }
        catcursor.close();


        pageCount = totalQuestions / pageSize;
        // With pageSize 10, position 2 and questionIndex 3, the offset is 23 (the 24th question of
        // the category) and quizNumber is 3.
        questionOffset = (position * pageSize) + questionIndex;

        quizNumber = position + 1;
        quizTitle = categoryName+" Quiz : "+quizNumber;
        quizzesNum.setText(quizTitle);


        // QUESTIONS CURSOR
        String ansSql = "SELECT questions._id, question, opta, optb, optc, optd, ans, catid, questions.status, likedqu, upinfo, explanation, qudate, img, yourans, aa.status as favstatus from questions \n" +
                "LEFT OUTER JOIN (SELECT  max(_id) as _id,qunum,status from favorites  WHERE contype=1 GROUP BY qunum) as aa ON aa.qunum=questions._id " +
                " WHERE questions.catid=" + categoryId + " LIMIT 1 OFFSET " + questionOffset;
        Cursor cur = db.rawQuery(ansSql, null);
        // The offset must fall within the category's questions; if no row is found, the getString
        // calls below fail.
        cur.moveToFirst();
        questionId = cur.getString(0);
        // Text columns are stored base64-encoded and decoded through personalData. The indexes
        // follow the select list: 11 is explanation, 12 qudate, 13 img and 15 favstatus.
        questionText = personalData.decodeBase64(cur.getString(1));
        optionAText = personalData.decodeBase64(cur.getString(2));
        optionBText = personalData.decodeBase64(cur.getString(3));
        optionCText = personalData.decodeBase64(cur.getString(4));
        optionDText = personalData.decodeBase64(cur.getString(5));
        correctAnswer = personalData.decodeBase64(cur.getString(6));
        // The decoded explanation is trimmed first, and then HTML entities are unescaped.
        explanation = StringEscapeUtils.unescapeHtml4(personalData.decodeBase64(cur.getString(11)).trim());
        imageLink = personalData.decodeBase64(cur.getString(13));
        questionDate = personalData.decodeBase64(cur.getString(12));
        favoriteStatus = cur.getString(15);
        // The stored answer contains the question id, and removing every occurrence of it leaves
        // the letter: with id "57", "57b" becomes "b". The id is used as a regex, which for digits
        // matches literally.
        correctAnswer = correctAnswer.replaceAll(questionId, "");
        questionTextView.setText(StringEscapeUtils.unescapeHtml4(questionText).trim());
        if (explanation == null || explanation.equals("nothing")
                || explanation.isEmpty() || explanation.equals("MA==") || explanation.equals("0")) {
            answerLabel.setVisibility(View.GONE);
            answerLabel.setVisibility(View.GONE);
        }


        correctAnswer = correctAnswer.replaceAll(questionId, "");

        // Shown one-based, so index 0 appears as "#1".
        questionNumber.setText("#" + (questionIndex + 1));
        setOptionText(optionAButton, "A  ", StringEscapeUtils.unescapeHtml4(optionAText));
        setOptionText(optionBButton, "B  ", StringEscapeUtils.unescapeHtml4(optionBText));
        setOptionText(optionCButton, "C  ", StringEscapeUtils.unescapeHtml4(optionCText));
        setOptionText(optionDButton, "D  ", StringEscapeUtils.unescapeHtml4(optionDText));
        personalData.logDebug((questionIndex + 1) + imageLink + " IMG LINK");
        // A null image, "0", a single space or "no" hides the image. Any other value not starting
        // with "http" is treated as a file name under the base URL's images folder with ".jpg"
        // added.
        if (imageLink == null || imageLink.matches("(0| |no)")) {
            questionImage.setVisibility(View.GONE);
        } else {
            if(!imageLink.startsWith("http")){
                imageLink = MyPersonalData.getBaseUrl() + "images/" + imageLink + ".jpg";
            }
            questionImage.setVisibility(View.VISIBLE);
            // Glide caches both the original download and its resized copies on disk.
            Glide.with(this).load(imageLink).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(questionImage);
        }


        // reset the stored answer for this question
        ContentValues valures = new ContentValues();
        // Every time the screen opens, the stored answer is reset to "0", so a revisited question
        // loses its previous answer until it is answered again.
        valures.put("yourans", "0");
        db.update("questions", valures, "_id=" + questionId, null);
        cur.close();
        //Voice

        if (voiceEnabled == 1) {
            correctSound = MediaPlayer.create(this, R.raw.crctans);
            wrongSound = MediaPlayer.create(this, R.raw.wrongans);
            tickSound = MediaPlayer.create(this, R.raw.tick);
        }
        String totalQus = "SELECT COUNT(*) AS qucount FROM questions WHERE questions.catid= " + categoryId;
        Cursor totalQuCur = db.rawQuery(totalQus, null);
        for (totalQuCur.moveToFirst(); !totalQuCur.isAfterLast(); totalQuCur.moveToNext()) {
            // Recounts the category's questions without the join and overwrites the earlier count.
            totalQuestions = totalQuCur.getInt(0);

        }
        totalQuCur.close();
        // The two bars share the row by weight: with pageSize 10 and questionIndex 3, done gets
        // weight 3 and remaining gets 7.
        remainingQuestions = pageSize - questionIndex;
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, questionIndex);
        LinearLayout.LayoutParams parrem = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, remainingQuestions);
        binding.remainingProgress.setLayoutParams(parrem);
        binding.doneProgress.setLayoutParams(par);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideintext);

        optionAButton.setOnClickListener(v -> onOptionAClicked(v));
        optionBButton.setOnClickListener(v -> onOptionBClicked(v));
        optionCButton.setOnClickListener(v -> onOptionCClicked(v));
        optionDButton.setOnClickListener(v -> onOptionDClicked(v));


        if (correctSound != null && correctSound.isPlaying()) {
            correctSound.setOnCompletionListener(mp -> releasePlayer(mp));
        }
        nextButton.setOnClickListener(v -> onNextClicked(v));
        shareButton.setOnClickListener(v -> onShareClicked(v));
        // Reading of the decoded question and options, captured by the speak button's listener.
        String textToSpeak = questionText + ".   A: " + optionAText + ".   B: " + optionBText + ".   C: " + optionCText + ".   D: " + optionDText + ". ";
        speech = personalData.initTextToSpeech(textToSpeak, binding.speakButton);
        binding.speakButton.setOnClickListener(v -> onSpeakClicked(textToSpeak, v));
        TextView reportButton = binding.reportButton;
        reportButton.setOnClickListener(v -> onReportClicked(reportButton, v));
        favoriteState = personalData.setStatusLabel(favoriteStatus, favoriteButton);
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));

        // Back gestures routed through the dispatcher stop speech before asking to exit.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                stopSpeechAndExit();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Every player still held is stopped and released, played or not. Exceptions from stopping or
     * releasing are swallowed so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        try {
            if (tickSound != null) {
                tickSound.stop();
                tickSound.release();
            }
            if (wrongSound != null) {
                wrongSound.stop();
                wrongSound.release();
            }
            if (correctSound != null) {
                correctSound.stop();
                correctSound.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here and shows the exit dialog directly, without
        // shutting speech down first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back: it stops speech and asks for confirmation.
        if (id == android.R.id.home) {
            stopSpeechAndExit();
            return true;
        }
        if (id == R.id.action_notes) {
            personalData.openNotes();
            return true;
        }
        // Other items go to personalData and then to the default handling.
        personalData.onMenuItemSelected(id);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Speech is shut down on every pause. Playing sounds are stopped, released and dropped, and
     * errors are logged rather than thrown.
     */
    @Override
    public void onPause() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        try {
            // Only sounds that are playing are released and nulled; idle players stay usable when
            // the activity resumes.
            if (tickSound != null && tickSound.isPlaying()) {
                tickSound.stop();
                tickSound.release();
                tickSound = null;
            }
            if (wrongSound != null && wrongSound.isPlaying()) {
                wrongSound.stop();
                wrongSound.release();
                wrongSound = null;
            }
            if (correctSound != null && correctSound.isPlaying()) {
                correctSound.stop();
                correctSound.release();
                correctSound = null;
            }
        } catch (Exception e) {
            personalData.logDebug(e.toString());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
