/*
 * Plays the quiz screens end to end under Robolectric against a local AppServer. setUp stores a
 * user id and twenty Base64-encoded questions through MyPersonalData. Each test then moves from
 * QuizListActivityNew to QuizQuestionActivity to ResultQuizActivityNew, building each next screen
 * from the intent the previous one recorded; start first checks that the intent targets the
 * expected class. Progress kept between screens, such as the youranswer list and the favorites and
 * quizscore tables, is read straight from MyPersonalData. The results the server receives are
 * polled with Wait.until rather than checked at once.
 */
package com.zaltedex.nursing_examination_app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.Wait;
import com.zaltedex.nursing_examination_app.activity.MainActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Shared store for the stored strings and the SQLite database that both setUp and the
     * assertions use.
     */
    MyPersonalData data;
    AppServer server;

    /** A signed-in user and 20 questions in category 1: two quizzes of 10. Question n's answer is "a", but "b" for even n. */
    @Before
    public void setUp() throws Exception {
        // A new AppServer is started for every test; the quiz result the app sends is later looked
        // for in its quizResults.
        server = AppServer.start();
        data = new MyPersonalData(RuntimeEnvironment.getApplication());
        data.saveString("email", "nurse@example.org");
        data.saveString("currentuserid", "7");
        SQLiteDatabase db = data.openDatabase();
        for (int n = 1; n <= 20; n++) {
            ContentValues q = new ContentValues();
            q.put("_id", n);
            q.put("catid", 1);
            // The raw text holds the entity "&amp;", which the quiz is expected to show as a plain
            // "&", as in "Question 1 & more".
            q.put("question", data.encodeBase64("Question " + n + " &amp; more"));
            for (String letter : new String[]{"a", "b", "c", "d"}) {
                q.put("opt" + letter, data.encodeBase64("Option " + letter + n));
            }
            // The stored answer is the letter followed by the id: n = 3 gives "a3" and n = 4 gives
            // "b4". This is what lets the loops below pick the right button by parity.
            q.put("ans", data.encodeBase64((n % 2 == 0 ? "b" : "a") + n));
            q.put("explanation", data.encodeBase64("Because " + n));
            // The image column is "0" for every row, and the first quiz test expects the question
            // image view to be GONE for it.
            q.put("img", data.encodeBase64("0"));
            db.insert("questions", null, q);
        }
    }

    /**
     * If no activity was started, the intent is null and getComponent() throws a
     * NullPointerException, so a missing navigation fails here and not later. setup() takes the
     * activity through create, start and resume.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * All quizzes use category 1 and subject 1; position selects which quiz of the list is meant.
     */
    private Intent quizList(int position) {
        return new Intent(RuntimeEnvironment.getApplication(), QuizListActivityNew.class)
                .putExtra("catid", 1).putExtra("subjectid", 1).putExtra("position", position);
    }

    /** Answers the question on screen and returns what Next opens. */
    private Intent answer(QuizQuestionActivity quiz, int option) {
        // option 0 to 3 maps to buttons A to D; any other index throws
        // ArrayIndexOutOfBoundsException.
        quiz.binding.getRoot().findViewById(new int[]{R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d}[option]).performClick();
        // The explanation and Next appear only after a delay (see the 500 ms wait in the first
        // test), so the looper is advanced before Next is checked and clicked.
        shadowOf(quiz.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, quiz.nextButton.getVisibility());
        quiz.nextButton.performClick();
        return shadowOf(quiz).getNextStartedActivity();
    }

    @Test
    public void quizPlayedFromListToResult() throws Exception {
        QuizListActivityNew list = start(QuizListActivityNew.class, quizList(0));
        ListView quizzes = list.findViewById(R.id.quizzes);
        // 20 questions at 10 per quiz give two list rows.
        assertEquals(2, quizzes.getAdapter().getCount());
        list.openQuiz(0);
        // Opening a quiz resets the stored answers to ten "0" entries, one per question.
        assertEquals(Collections.nCopies(10, "0"), data.getStringList("youranswer"));

        QuizQuestionActivity quiz = start(QuizQuestionActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Question 1 & more", quiz.binding.questionText.getText().toString());
        assertEquals("A  Option a1", quiz.optionAButton.getText().toString());
        assertEquals(View.GONE, quiz.binding.questionImage.getVisibility());
        // Favouriting question 1 writes a row with qunum 1, status 1 and contype 1.
        quiz.favoriteButton.performClick();
        try (Cursor favorite = data.openDatabase().rawQuery("SELECT qunum, status, contype FROM favorites", null)) {
            assertTrue(favorite.moveToFirst());
            assertEquals("1 1 1", favorite.getString(0) + " " + favorite.getString(1) + " " + favorite.getString(2));
        }
        // Question 1's answer is "a", so pressing A scores 1.
        quiz.optionAButton.performClick();
        // Right after the click the explanation is still hidden; it shows only once the 500 ms
        // have passed.
        assertEquals(View.GONE, quiz.explanationText.getVisibility());
        shadowOf(quiz.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Because 1", quiz.explanationText.getText().toString());
        assertEquals(1, quiz.score);
        quiz.nextButton.performClick();

        quiz = start(QuizQuestionActivity.class, shadowOf(quiz).getNextStartedActivity());
        assertEquals("#2", quiz.binding.questionNumber.getText().toString());
        // One of ten done: the done part is the narrow one.
        assertTrue(quiz.binding.doneProgress.getWidth() * 9 <= quiz.binding.remainingProgress.getWidth());
        // Home in the shared menu opens the home screen.
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.opennotification));
        assertEquals(MainActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        // Option index 2 is C, but question 2's answer is "b": the score stays 1 and "c" is stored
        // at index 1.
        Intent next = answer(quiz, 2);
        assertEquals(1, quiz.score);
        assertEquals("[a, c, 0, 0, 0, 0, 0, 0, 0, 0]", data.getStringList("youranswer").toString());
        // Questions 3 to 10 are all answered correctly: B for even n, A for odd n. With question 1
        // right and question 2 wrong, that makes 9 of 10.
        for (int n = 3; n <= 10; n++) {
            quiz = start(QuizQuestionActivity.class, next);
            next = answer(quiz, n % 2 == 0 ? 1 : 0);
        }

        // Next on question 10 opens the result screen instead of another question.
        ResultQuizActivityNew result = start(ResultQuizActivityNew.class, next);
        // 9 correct of 10 is shown as 90, and that score earns Silver.
        assertEquals("90", ((TextView) result.findViewById(R.id.quizmarks)).getText().toString());
        assertEquals("You have won a Silver medal.", ((TextView) result.findViewById(R.id.medalinfo)).getText().toString());
        // The Next button is shown for quiz 0 because a second quiz follows it.
        assertEquals(View.VISIBLE, result.findViewById(R.id.buttonNext).getVisibility());
        // Row 1 is question 2, whose recorded answer C is spelled out with its option text.
        assertEquals("Your answer: C. Option c2", reviewRow(result, 1));
        try (Cursor score = data.openDatabase().rawQuery("SELECT catid, realquizid, score FROM quizscore", null)) {
            assertTrue(score.moveToFirst());
            assertEquals("1 1 9", score.getInt(0) + " " + score.getInt(1) + " " + score.getInt(2));
        }
        // The upload goes through the network, so the server's log is polled until it holds score
        // 9 for quiz 1 from user 7.
        Wait.until(() -> server.quizResults.stream().anyMatch(sent -> "9".equals(sent.get("score"))
                && "1".equals(sent.get("realquizid")) && "7".equals(sent.get("userid"))));

        result.findViewById(R.id.buttonNext).performClick();
        assertEquals(0, shadowOf(result).getNextStartedActivity().getIntExtra("position", -1));

        // The review list takes the whole screen under the toolbar.
        result.findViewById(R.id.review).performClick();
        // The looper is drained so the review box is laid out before its bounds are read.
        shadowOf(result.getMainLooper()).idle();
        View reviewBox = result.findViewById(R.id.reviewbox);
        assertEquals(result.findViewById(R.id.toolbar).getBottom(), reviewBox.getTop());
        assertEquals(((ViewGroup) reviewBox.getParent()).getHeight(), reviewBox.getBottom());

        // Leaving a question releases its sounds, played or not.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A fresh question screen is built from the last quiz's intent, so its sounds have never
        // played before teardown.
        ActivityController<QuizQuestionActivity> left = Robolectric.buildActivity(QuizQuestionActivity.class, quiz.getIntent()).setup();
        MediaPlayer tick = left.get().tickSound;
        // Pause, stop and destroy run in the lifecycle order; afterwards the tick player must be
        // in the END state, meaning it was released.
        left.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tick).getState());
    }

    /**
     * Asks the adapter for a row view directly, so any row can be read whether or not the ListView
     * has laid it out.
     */
    private String reviewRow(ResultQuizActivityNew result, int row) {
        ListView review = result.findViewById(R.id.listView1);
        View view = review.getAdapter().getView(row, null, review);
        return ((TextView) view.findViewById(R.id.review_yours)).getText().toString();
    }

    @Test
    public void secondQuizStartsAtItsOffsetAndIsTheLast() {
        QuizListActivityNew list = start(QuizListActivityNew.class, quizList(1));
        // The second quiz starts at offset 10, so its first question is question 11.
        list.openQuiz(1);
        QuizQuestionActivity quiz = start(QuizQuestionActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Question 11 & more", quiz.binding.questionText.getText().toString());
        // Only the part from " Quiz" onward is compared; what comes before it in the title is not
        // checked.
        assertEquals(" Quiz : 2", quiz.quizTitle.substring(quiz.quizTitle.indexOf(" Quiz")));
        // Question 11's stored answer is "a11": only the letter is left once the id is removed.
        assertEquals("a", quiz.correctAnswer);

        // The intent is built by hand for a perfect score of 10 on quiz 2 at position 1, the last
        // of the two quizzes.
        Intent finish = new Intent(RuntimeEnvironment.getApplication(), ResultQuizActivityNew.class)
                .putExtra("catid", 1).putExtra("subjectid", 1).putExtra("position", 1).putExtra("realquizid", 2).putExtra("score", 10);
        // Shown with no user id stored too.
        data.saveString("currentuserid", "");
        ResultQuizActivityNew result = start(ResultQuizActivityNew.class, finish);
        // Next is hidden because position 1 is the last quiz.
        assertEquals(View.GONE, result.findViewById(R.id.buttonNext).getVisibility());
        assertEquals("You have won a Gold medal.", ((TextView) result.findViewById(R.id.medalinfo)).getText().toString());
        // putExtra changes the same intent object, so this run differs only in its score of 4,
        // which earns no medal box.
        ResultQuizActivityNew retried = start(ResultQuizActivityNew.class, finish.putExtra("score", 4));
        assertEquals(View.GONE, retried.findViewById(R.id.medalbox).getVisibility());
        // One row holding 4 shows that the retry replaced the earlier 10 for the same quiz and did
        // not add a second row.
        try (Cursor score = data.openDatabase().rawQuery("SELECT COUNT(*), MAX(score) FROM quizscore", null)) {
            score.moveToFirst();
            assertEquals("1 4", score.getInt(0) + " " + score.getInt(1));
        }
    }
}
