/*
 * Holds one question's data: the id, category, question text, the four options, the answer, the
 * explanation, the image and the user's answer, plus the extra fields for online tests. The
 * getters give the raw values, and callers decode them.
 */
package com.zaltedex.nursing_examination_app.onlinetests;

/**
 * A question as the server sends it, every field Base64 encoded. Online tests also carry a title,
 * option and explanation images, a remark, a solution and the user's bookmark status.
 */
public class QuestionsModel {
    /**
     * The getters rename these short field names, for example ans to getAnswer, img to
     * getQuestionImage and yourans to getYourAnswer.
     */
    private String id, catid, question, opta, optb, optc, optd, ans, explanation, img, yourans;
    /**
     * optionimage1 to optionimage4 go with options A to D through getOptionImage1 to
     * getOptionImage4.
     */
    private String title, optionimage1, optionimage2, optionimage3, optionimage4, explanationimage, remark, solution, status, seen;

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

    public String getTitle() {
        return title;
    }

    public String getOptionImage1() {
        return optionimage1;
    }

    public String getOptionImage2() {
        return optionimage2;
    }

    public String getOptionImage3() {
        return optionimage3;
    }

    public String getOptionImage4() {
        return optionimage4;
    }

    public String getExplanationImage() {
        return explanationimage;
    }

    public String getRemark() {
        return remark;
    }

    public String getSolution() {
        return solution;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is the only field here with both a getter and a setter, so it can be changed locally
     * after loading.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }
}
