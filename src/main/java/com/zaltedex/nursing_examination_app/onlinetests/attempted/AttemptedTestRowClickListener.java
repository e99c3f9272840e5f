/*
 * Captures one attempted test's values, its view holder and its TestsModel, and forwards them with
 * the clicked view to the static AttemptedTestsAdapter.handleRowClick. The fields are final and
 * set once in the constructor, so a click uses the values captured at construction time.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import android.view.View;

import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;

public final class AttemptedTestRowClickListener implements View.OnClickListener {
    public final AttemptedTestsAdapter adapter;
    public final AttemptedTestsAdapter.MyViewHolder holder;
    public final String testName;
    public final String testId;
    public final String testDate;
    public final String testStatus;
    public final String testSubject;
    public final String testPercent;
    public final String testTime;
    public final String testScore;
    public final TestsModel test;

    public AttemptedTestRowClickListener(AttemptedTestsAdapter adapter, AttemptedTestsAdapter.MyViewHolder holder, String testName, String testId, String testDate, String testStatus, String testSubject, String testPercent, String testTime, String testScore, TestsModel test) {
        this.adapter = adapter; this.holder = holder; this.testName = testName; this.testId = testId; this.testDate = testDate; this.testStatus = testStatus; this.testSubject = testSubject; this.testPercent = testPercent; this.testTime = testTime; this.testScore = testScore; this.test = test;
    }

    @Override public final void onClick(View v) {
        // Unlike AttemptedTestClickListener, no testType is passed; the holder comes second and
        // the TestsModel last, before the view, matching the constructor's order.
        AttemptedTestsAdapter.handleRowClick(adapter, holder, testName, testId, testDate, testStatus, testSubject, testPercent, testTime, testScore, test, v);
    }
}
