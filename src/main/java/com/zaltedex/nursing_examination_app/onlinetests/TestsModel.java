/*
 * Holds one test entry from the server: its id, title, course, category, start and end times,
 * length in minutes, the marks for right and wrong answers, the question count and, for attempted
 * tests, the score, percentage and the user's answers.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

import java.util.List;

/**
 * An online test as the server lists it; attempted tests also carry the user's score, percentage
 * and answers.
 */
public class TestsModel {
    private String id, title, courseid, category, startdate, endtime, periodminute, rightmarks, wrongmarks, attempted, score, percent;
    /**
     * totalqu is the only numeric field; the others, including the marks and length, are kept as
     * strings.
     */
    private int totalqu;
    /**
     * The answers are filled only for attempted tests.
     */
    private List<String> answers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseid;
    }

    public String getCategory() {
        return category;
    }

    public String getStartDate() {
        return startdate;
    }

    public String getEndTime() {
        return endtime;
    }

    public String getPeriodMinute() {
        return periodminute;
    }

    public String getRightMarks() {
        return rightmarks;
    }

    public String getWrongMarks() {
        return wrongmarks;
    }

    public int getTotalQu() {
        return totalqu;
    }

    public String getAttempted() {
        return attempted;
    }

    public String getScore() {
        return score;
    }

    public String getPercent() {
        return percent;
    }

    /**
     * Returns the list itself, so changes made by a caller show through this model.
     */
    public List<String> getAnswers() {
        return answers;
    }
}
