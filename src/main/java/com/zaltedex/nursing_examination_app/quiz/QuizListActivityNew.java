/*
 * Lists the quizzes of one category from the local database, one row per full page of questions
 * with its last stored score, and opens the chosen quiz. onCreate reads the category and subject
 * from the extras, fills the adapter through showList and restores the scroll position. A tap goes
 * to openQuiz, which resets the stored answers, starts the question screen and closes this one.
 */
package com.zaltedex.nursing_examination_app.quiz;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.activity.UpActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The quizzes of one category: every full page of quiz_page_size questions is a quiz, shown with
 * its last score.
 */
public class QuizListActivityNew extends UpActivity {

    /**
     * Set in onCreate from the intent extras and the quiz_page_size resource. showList, lastScore
     * and openQuiz all read them, so they must be set before showList runs.
     */
    int categoryId, subjectId, pageSize;
    MyPersonalData personalData;
    ArrayAdapter<String> quizzes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.quiz_list, "");

        personalData = new MyPersonalData(this);
        Bundle extras = getIntent().getExtras();
        categoryId = extras.getInt("catid");
        subjectId = extras.getInt("subjectid");
        pageSize = getResources().getInteger(R.integer.quiz_page_size);
        quizzes = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        showList();
        ListView listView = findViewById(R.id.quizzes);
        listView.setAdapter(quizzes);
        listView.setOnItemClickListener((parent, view, position, id) -> openQuiz(position));
        // Scrolls back to the row given in the "position" extra, or to 0 when the extra is absent.
        listView.setSelection(extras.getInt("position"));
    }

    /**
     * Each quiz with its last score.
     */
    @Override
    protected void showList() {
        // Returns one row with the category's name and, from the nested count, how many questions
        // it has. An unknown id returns no row, which leaves the list empty and the title
        // unchanged.
        Cursor category = personalData.openDatabase().rawQuery("SELECT catname, (SELECT COUNT(*) FROM questions WHERE catid=category._id) FROM category WHERE _id=?",
                new String[]{String.valueOf(categoryId)});
        quizzes.clear();
        if (category.moveToFirst()) {
            getSupportActionBar().setTitle(category.getString(0));
            // Integer division drops a partial last page. For example, 45 questions with a page
            // size of 20 give 2 quizzes, and the last 5 questions belong to no quiz.
            for (int position = 0; position < category.getInt(1) / pageSize; position++) {
                // The quiz number shown and passed as realquizid starts at 1, one above the list
                // position.
                quizzes.add(getString(R.string.quiz_row, position + 1, lastScore(position + 1)));
            }
        }
        category.close();
    }

    /**
     * Looks up the score for this category and quiz number. With no stored score the row gets no
     * score text, and with several rows only the first counts.
     */
    private String lastScore(int realQuizId) {
        Cursor score = personalData.openDatabase().rawQuery("SELECT score FROM quizscore WHERE catid=? AND realquizid=?",
                new String[]{String.valueOf(categoryId), String.valueOf(realQuizId)});
        String text = score.moveToFirst() ? getString(R.string.quiz_score, score.getInt(0), pageSize) : "";
        score.close();
        return text;
    }

    /**
     * The quiz starts at its first question with an unanswered entry for each of its questions.
     */
    public void openQuiz(int position) {
        // Stores one "0" per question under "youranswer", each marking a question that is not yet
        // answered.
        personalData.saveArrayList(new ArrayList<>(Collections.nCopies(pageSize, "0")), "youranswer");
        Intent intent = new Intent(this, QuizQuestionActivity.class);
        intent.putExtra("catid", categoryId);
        intent.putExtra("subjectid", subjectId);
        intent.putExtra("position", position);
        // The quiz opens at its first question with a score of 0.
        intent.putExtra("qunumber", 0);
        intent.putExtra("score", 0);
        startActivity(intent);
        // Finishing removes the list from the back stack, so going back from the quiz does not
        // return here.
        finish();
    }
}
