package com.zaltedex.nursing_examination_app.quiz;

/**
 * One of the user's quiz scores as the server keeps it, every field Base64 encoded.
 */
public class QuizScoreModel {
    private String realquizid, catid, score, date;

    public String getRealQuizId() {
        return realquizid;
    }

    public String getCatId() {
        return catid;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }
}
