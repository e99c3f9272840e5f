package com.zaltedex.nursing_examination_app.onlinetests;

/**
 * A question as the server sends it, every field Base64 encoded.
 */
public class QuestionsModel {
    private String id, catid, question, opta, optb, optc, optd, ans, explanation, img, yourans;

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catid;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptA() {
        return opta;
    }

    public String getOptB() {
        return optb;
    }

    public String getOptC() {
        return optc;
    }

    public String getOptD() {
        return optd;
    }

    public String getAnswer() {
        return ans;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getQuestionImage() {
        return img;
    }

    public String getYourAnswer() {
        return yourans;
    }
}
