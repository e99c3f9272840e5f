/*
 * Binds the user's attempted tests into rows that show the title, score and percent. A click on
 * the row opens QuestionReviewActivity and a click on the button opens the test's toppers. Both
 * clicks go through listener objects that call back into the static handlers, handleRowClick and
 * handleTestClick. Before the review opens, the user's saved answers are written under youranswer
 * and the test's questions must be in the cache, so a missing paper is fetched before the review
 * starts.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.leaderboard.PapersToppersListActivity;
import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;

import java.util.List;

/**
 * The recent tests: a row opens the review of the user's answers, the button the test's toppers.
 */
public class AttemptedTestsAdapter extends RecyclerView.Adapter<AttemptedTestsAdapter.MyViewHolder> {

    /**
     * The context starts both activities, so it must be one that can start activities, and the
     * handlers reach it through the adapter.
     */
    final Context context;
    final List<TestsModel> tests;

    public AttemptedTestsAdapter(Context context, List<TestsModel> tests) {
        this.context = context;
        this.tests = tests;
    }

    /**
     * Holds the row's text and its toppers button, both looked up once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final Button toppers;

        public MyViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.test_text);
            toppers = view.findViewById(R.id.test_button);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TestsModel test = tests.get(position);
        // The attempted_row format string takes three arguments in order: title, score and
        // percent.
        holder.text.setText(context.getString(R.string.attempted_row, test.getTitle(), test.getScore(), test.getPercent()));
        // The button is made visible on every bind, since the test_row layout is also used by
        // LiveTestsFragment.TestsAdapter.
        holder.toppers.setVisibility(View.VISIBLE);
        // The listener gets the test's fields as separate arguments and also the test itself,
        // which handleRowClick uses for its answers.
        holder.itemView.setOnClickListener(new AttemptedTestRowClickListener(this, holder, test.getTitle(), test.getId(), test.getStartDate(),
                test.getAttempted(), test.getCategory(), test.getPercent(), test.getPeriodMinute(), test.getScore(), test));
        // The category is passed twice: once as the subject and once as the test type that
        // handleTestClick sends on.
        holder.toppers.setOnClickListener(new AttemptedTestClickListener(this, test, test.getTitle(), test.getId(), test.getStartDate(),
                test.getAttempted(), test.getCategory(), test.getPercent(), test.getPeriodMinute(), test.getScore(), holder, test.getCategory()));
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * The test's toppers.
     */
    public static void handleTestClick(AttemptedTestsAdapter adapter, TestsModel test, String testName, String testId, String testDate,
                                       String testStatus, String testSubject, String testPercent, String testTime, String testScore,
                                       MyViewHolder holder, String testType, View v) {
        // Of its arguments, only testId and testType are used; they become the lessonid and
        // testcat extras.
        adapter.context.startActivity(new Intent(adapter.context, PapersToppersListActivity.class)
                .putExtra("lessonid", testId)
                .putExtra("testcat", testType));
    }

    /**
     * The review of the test's questions with the answers the user gave. The review reads the
     * test's paper from its cache; without one, the paper is fetched and cached first.
     */
    public static void handleRowClick(AttemptedTestsAdapter adapter, MyViewHolder holder, String testName, String testId, String testDate,
                                      String testStatus, String testSubject, String testPercent, String testTime, String testScore,
                                      TestsModel test, View v) {
        // Built from the adapter's context, which also starts the review.
        MyPersonalData personalData = new MyPersonalData(adapter.context);
        // The review reads the user's answers from youranswer, so they are saved there before the
        // review opens, replacing whatever was saved before.
        personalData.saveArrayList(test.getAnswers(), "youranswer");
        Intent review = new Intent(adapter.context, QuestionReviewActivity.class)
                .putExtra("testtitle", testName)
                .putExtra("testid", Integer.parseInt(testId))
                .putExtra("activityname", "onlinetests");
        // Uses the same key format as TestFullActivity, for example livetest42_3 for test 42 at db
        // version 3.
        String paperKey = "livetest" + testId + "_" + personalData.getDbVersion();
        // A cached paper opens the review at once and skips the network.
        if (!personalData.getQuestionsList(paperKey).isEmpty()) {
            adapter.context.startActivity(review);
            return;
        }
        // The test id is sent Base64 encoded with the user id and token; observeForever has no
        // lifecycle, so the callback runs whenever a value arrives.
        new QuestionsPaperViewModel().getPreTestQuestions(personalData.getString("currentuserid"),
                        personalData.encodeBase64(testId), personalData.getToken())
                .observeForever(paper -> {
                    // A failed fetch (null) opens nothing.
                    if (paper == null) {
                        return;
                    }
                    // The paper is cached under the key the review reads, so it is saved before
                    // the review starts.
                    personalData.saveArrayList(paper, paperKey);
                    adapter.context.startActivity(review);
                });
    }
}
