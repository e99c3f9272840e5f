/*
 * Holds one attempted test's values, its TestsModel and its view holder, and on click hands all of
 * them, plus the clicked view, to the static AttemptedTestsAdapter.handleTestClick. Every field is
 * final and set only in the constructor, so a click acts on the values captured when the listener
 * was built, not on whatever the row shows later.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import android.view.View;

import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;

public final class AttemptedTestClickListener implements View.OnClickListener {
    public final AttemptedTestsAdapter adapter;
    public final TestsModel test;
    public final String testName;
    public final String testId;
    public final String testDate;
    public final String testStatus;
    public final String testSubject;
    public final String testPercent;
    public final String testTime;
    public final String testScore;
    public final AttemptedTestsAdapter.MyViewHolder holder;
    public final String testType;

    public AttemptedTestClickListener(AttemptedTestsAdapter adapter, TestsModel test, String testName, String testId, String testDate, String testStatus, String testSubject, String testPercent, String testTime, String testScore, AttemptedTestsAdapter.MyViewHolder holder, String testType) {
        this.adapter = adapter; this.test = test; this.testName = testName; this.testId = testId; this.testDate = testDate; this.testStatus = testStatus; this.testSubject = testSubject; this.testPercent = testPercent; this.testTime = testTime; this.testScore = testScore; this.holder = holder; this.testType = testType;
    }

   @Override public final void onClick(View v) {
        // Arguments keep the constructor's order, with the clicked view appended last.
        AttemptedTestsAdapter.handleTestClick(adapter, test, testName, testId, testDate, testStatus, testSubject, testPercent, testTime, testScore, holder, testType, v);
    }
}
