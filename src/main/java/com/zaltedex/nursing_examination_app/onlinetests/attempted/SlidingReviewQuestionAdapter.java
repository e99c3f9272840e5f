/*
 * Builds one ViewPager review page per question. Each page shows the question, its four options
 * and any images, after decoding the stored fields through MyPersonalData. The user's entry and
 * the decoded answer key choose the result card: Unattempted, Wrong Answer or Right Answer. The
 * chosen option gets the wrong background, then the answer key's option gets the right one.
 * userAnswers is read by the same position as questions, so the two lists must line up. Taps on
 * images open ImageZoomActivity, and the solution button opens the solution only when online; no
 * pager state is saved or restored.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.otherpages.ImageZoomActivity;

import java.util.ArrayList;
import java.util.List;

public class SlidingReviewQuestionAdapter extends PagerAdapter {
    /**
     * Raw list whose entries are cast to String; entry i is the user's answer to question i.
     */
    private final ArrayList userAnswers;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw list whose entries are cast to QuestionsModel; its size is the page count.
     */
    private final List questions;

    /**
     * Replaced on every instantiateItem call; the click helpers read this field, so they use the
     * instance made for the most recent page.
     */
    MyPersonalData personalData;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same View that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: position 0 of 12 questions gives "1 of  12", with the double space as written.
        return (position + 1) + " of  " + questions.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        personalData = new MyPersonalData(context);
        View view = inflater.inflate(R.layout.adapter_item_review_question, container, false);

        QuestionsModel questionsModel = (QuestionsModel) questions.get(position);

        TextView textQuestionNumber = view.findViewById(R.id.text_view_question_number);
        TextView textQuestion = view.findViewById(R.id.text_view_question);
        TextView optionA = view.findViewById(R.id.text_view_optionA);
        TextView optionB = view.findViewById(R.id.text_view_optionB);
        TextView optionC = view.findViewById(R.id.text_view_optionC);
        TextView optionD = view.findViewById(R.id.text_view_optionD);

        TextView textMarks = view.findViewById(R.id.text_view_marks);
        TextView textMessage = view.findViewById(R.id.text_view_message);
        TextView textExplanation = view.findViewById(R.id.text_view_explanation);

        LinearLayout linearLayoutOptionA = view.findViewById(R.id.linear_layout_optionA);
        LinearLayout linearLayoutOptionB = view.findViewById(R.id.linear_layout_optionB);
        LinearLayout linearLayoutOptionC = view.findViewById(R.id.linear_layout_optionC);
        LinearLayout linearLayoutOptionD = view.findViewById(R.id.linear_layout_optionD);

        ImageView imageViewOptionA = view.findViewById(R.id.image_view_option_A);
        ImageView imageViewOptionB = view.findViewById(R.id.image_view_option_B);
        ImageView imageViewOptionC = view.findViewById(R.id.image_view_option_C);
        ImageView imageViewOptionD = view.findViewById(R.id.image_view_option_D);

        ImageView imageViewQuestion = view.findViewById(R.id.image_view_question);
        TextView buttonSolution = view.findViewById(R.id.button_solution);

        ImageView imageViewExplanation = view.findViewById(R.id.image_view_explanation);
        // Hidden up front; loadImage below shows it again only when an explanation image string is
        // present.
        imageViewExplanation.setVisibility(View.GONE);


        // The raw value is checked before decoding; the decoded string is the Glide load source
        // and also the link opened on tap.
        if (questionsModel.getQuestionImage() != null && !questionsModel.getQuestionImage().isEmpty()) {
            Glide.with(context).load(personalData.decodeBase64(questionsModel.getQuestionImage())).placeholder(context.getResources().getDrawable(R.drawable.ic_baseline_image_24)).into(imageViewQuestion);
            imageViewQuestion.setOnClickListener(view1 -> openQuestionImage(questionsModel, view1));

            imageViewQuestion.setVisibility(View.VISIBLE);
        } else {
            imageViewQuestion.setVisibility(View.GONE);
        }


        // In review every page shows the score card and result text and hides this button.
        Button buttonScoreDend = view.findViewById(R.id.button_th);
        buttonScoreDend.setVisibility(View.GONE);

        CardView cardViewScore = view.findViewById(R.id.card_view_review_score);
        cardViewScore.setVisibility(View.VISIBLE);

        TextView textViewResult = view.findViewById(R.id.text_view_result);
        textViewResult.setVisibility(View.VISIBLE);


        // loadImage hides any option image whose decoded string is null or empty.
        loadImage(personalData.decodeBase64(questionsModel.getOptionImage1()), imageViewOptionA);
        loadImage(personalData.decodeBase64(questionsModel.getOptionImage2()), imageViewOptionB);
        loadImage(personalData.decodeBase64(questionsModel.getOptionImage3()), imageViewOptionC);
        loadImage(personalData.decodeBase64(questionsModel.getOptionImage4()), imageViewOptionD);


        // The empty-list test comes first, so get(position) is never reached on an empty list. An
        // entry counts only after trimming: with key "b", an entry "c " trims to "c" and gives
        // Wrong Answer, while " b" trims to "b" and gives Right Answer.
        if ("[]".equals(userAnswers.toString()) || "0".equals(((String) userAnswers.get(position)).trim())) {
            cardViewScore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.onlyForStatus));
            textViewResult.setText("Unattempted");
        } else if (!personalData.decodeBase64(questionsModel.getAnswer()).equals(((String) userAnswers.get(position)).trim())) {
            textViewResult.setText("Wrong Answer");
            cardViewScore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red));
        } else {
            cardViewScore.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green));
            textViewResult.setText("Right Answer");
        }

        TextView remark = view.findViewById(R.id.text_view_remark);
        personalData.setTextOrHide(remark, personalData.decodeBase64(questionsModel.getRemark()));

        // The user's pick is painted first; highlightOption then paints the key's option with the
        // right background. So when the user chose the key, that option ends with the right style.
        highlightUserAnswer(linearLayoutOptionA, linearLayoutOptionB, linearLayoutOptionC, linearLayoutOptionD, position, userAnswers, optionA, optionB, optionC, optionD);
        textQuestionNumber.setText("Question: " + (position + 1));
        // String.valueOf turns the HTML result into plain text, dropping any styling spans before
        // setTextOrHide.
        CharSequence questionHtml = personalData.fromHtmlText(personalData.decodeBase64(questionsModel.getQuestion()));
        personalData.setTextOrHide(textQuestion, String.valueOf(questionHtml));

        CharSequence optionAHtml = personalData.fromHtmlText(personalData.decodeBase64(questionsModel.getOptA()));
        CharSequence optionBHtml = personalData.fromHtmlText(personalData.decodeBase64(questionsModel.getOptB()));
        CharSequence optionCHtml = personalData.fromHtmlText(personalData.decodeBase64(questionsModel.getOptC()));
        CharSequence optionDHtml = personalData.fromHtmlText(personalData.decodeBase64(questionsModel.getOptD()));
        personalData.setTextOrHide(optionA, String.valueOf(optionAHtml));
        personalData.setTextOrHide(optionB, String.valueOf(optionBHtml));
        personalData.setTextOrHide(optionC, String.valueOf(optionCHtml));
        personalData.setTextOrHide(optionD, String.valueOf(optionDHtml));

        String answerKey = personalData.decodeBase64(questionsModel.getAnswer());
        // The marks text is always hidden on review pages.
        textMarks.setVisibility(View.GONE);
        highlightOption(linearLayoutOptionA, linearLayoutOptionB, linearLayoutOptionC, linearLayoutOptionD, answerKey, optionA, optionB, optionC, optionD);


        String explanation =personalData.decodeBase64(questionsModel.getExplanation());
        // A missing or empty raw image becomes "", which makes loadImage hide the explanation
        // image.
        String explanationImage = (questionsModel.getExplanationImage() != null && !questionsModel.getExplanationImage().isEmpty()) ? personalData.decodeBase64(questionsModel.getExplanationImage()) : "";

        loadImage(explanationImage, imageViewExplanation);

        // The raw, undecoded explanation is checked here. The text is hidden when that value is
        // empty or "nothing"; it shows with or without an explanation image.
        if (questionsModel.getExplanation().isEmpty() || questionsModel.getExplanation().equals("nothing")) {
            textExplanation.setVisibility(View.GONE);
            textMessage.setVisibility(View.GONE);
            view.findViewById(R.id.text_view_message).setVisibility(View.GONE);
        } else {
            // Here the HTML result is passed as a CharSequence, so its formatting is kept, unlike
            // the question and option text.
            textExplanation.setText(personalData.fromHtmlText(explanation));
        }
        // A null status stays "0", which showStatusLabel treats as no solution, leaving the
        // button's text unchanged.
        String s = "0";
        if (questionsModel.getStatus() != null)
            s = personalData.decodeBase64(questionsModel.getStatus());
        showStatusLabel(s, buttonSolution);

        buttonSolution.setOnClickListener(view1 -> loadSolutionText(questionsModel, buttonSolution, view1));


        // The pager matches this page to its position through isViewFromObject, using the returned
        // view as the key.
        container.addView(view, 0);
        return view;
    }


    /**
     * Used for option and explanation images alike. A non-empty string is loaded with a
     * broken-image placeholder, made visible and made tappable to zoom, while null or empty hides
     * the view.
     */
    public void loadImage(String explanationImage, ImageView imageViewExplanation) {
        if (explanationImage != null && !explanationImage.isEmpty()) {
             Glide.with(context)
                    .load(explanationImage)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_baseline_broken_image_24))
                    .dontAnimate()
                     .into(imageViewExplanation);

            imageViewExplanation.setVisibility(View.VISIBLE);

            imageViewExplanation.setOnClickListener(view -> openImageZoom(explanationImage, view));

        } else {
            imageViewExplanation.setVisibility(View.GONE);
        }
    }

    /**
     * The given image string goes as the "imagelink" extra, as openQuestionImage does.
     */
    private void openImageZoom(String imageUrl, View view) {
        Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra("imagelink", imageUrl);
        context.startActivity(intent);
    }


    /**
     * Online, the decoded solution is shown and the model's seen flag is set to the encoded "1".
     * This changes the QuestionsModel held in the shared questions list. Offline, only a toast
     * shows and the flag is left unchanged.
     */
    private void loadSolutionText(QuestionsModel questionsModel, TextView buttonSolution, View view1) {
        if (personalData.isNetworkConnected()) {
            personalData.showEditDialog(personalData.decodeBase64(questionsModel.getSolution()), "qu", buttonSolution);
            // Set "seen" status
            questionsModel.setSeen(personalData.encodeBase64("1"));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.check_your_connection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decodes the question image again instead of reusing the value loaded into the view.
     */
    private void openQuestionImage(QuestionsModel questionsModel, View view1) {
        Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra("imagelink", personalData.decodeBase64(questionsModel.getQuestionImage()));
        context.startActivity(intent);
    }

    /**
     * Changes text and colour only for a non-null status other than "0". Pages are freshly
     * inflated, so a "0" page keeps the layout's own text.
     */
    public void showStatusLabel(String s, TextView buttonSolution) {
        if (s != null && !s.equals("0")) {
            buttonSolution.setText(context.getResources().getString(R.string.solutionAvailable));
            buttonSolution.setTextColor(ContextCompat.getColor(context, R.color.onlyForStatus));
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Correct only because instantiateItem returns the inflated view itself as the key object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Nothing is saved, and restoreState ignores its input; pages are rebuilt from the
     * constructor's lists.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Compares the exact, untrimmed entry against lowercase "a" to "d". Any other value, such as
     * "0", or an empty list, highlights no option.
     */
    private void highlightUserAnswer(LinearLayout linearLayoutOptionA, LinearLayout linearLayoutOptionB, LinearLayout linearLayoutOptionC, LinearLayout linearLayoutOptionD, int position, ArrayList userAnswers, TextView optionA, TextView optionB, TextView optionC, TextView optionD) {
        // Without this return, get(position) would throw on an empty list.
        if (userAnswers.isEmpty()) {
            return;
        }
        // The four checks are separate, but one entry can equal at most one letter, so at most one
        // option is painted.
        if (userAnswers.get(position).equals("a")) {
            linearLayoutOptionA.setBackground(context.getResources().getDrawable(R.drawable.option_wrong_background));
            optionA.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (userAnswers.get(position).equals("b")) {
            linearLayoutOptionB.setBackground(context.getResources().getDrawable(R.drawable.option_wrong_background));
            optionB.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (userAnswers.get(position).equals("c")) {
            linearLayoutOptionC.setBackground(context.getResources().getDrawable(R.drawable.option_wrong_background));
            optionC.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (userAnswers.get(position).equals("d")) {
            linearLayoutOptionD.setBackground(context.getResources().getDrawable(R.drawable.option_wrong_background));
            optionD.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * The match is exact and case-sensitive: a key of "A" or " a" paints no option, and the
     * answer-key card result above still compares it as is.
     */
    private void highlightOption(LinearLayout linearLayoutOptionA, LinearLayout linearLayoutOptionB, LinearLayout linearLayoutOptionC, LinearLayout linearLayoutOptionD, String answerKey, TextView optionA, TextView optionB, TextView optionC, TextView optionD) {
        if (answerKey.equals("a")) {
            linearLayoutOptionA.setBackground(context.getResources().getDrawable(R.drawable.option_right_background));
            optionA.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (answerKey.equals("b")) {
            linearLayoutOptionB.setBackground(context.getResources().getDrawable(R.drawable.option_right_background));
            optionB.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (answerKey.equals("c")) {
            linearLayoutOptionC.setBackground(context.getResources().getDrawable(R.drawable.option_right_background));
            optionC.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        if (answerKey.equals("d")) {
            linearLayoutOptionD.setBackground(context.getResources().getDrawable(R.drawable.option_right_background));
            optionD.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }


    /**
     * userAnswers needs an entry for every question position, or is empty when nothing was
     * answered.
     */
    public SlidingReviewQuestionAdapter(Context context, List questions, ArrayList userAnswers) {
        this.context = context;
        this.questions = questions;
        // Built once from the context and reused for every page.
        inflater = LayoutInflater.from(context);
        // Both lists are kept by reference, so later changes made by the caller show when pages
        // are next instantiated.
        this.userAnswers = userAnswers;

    }
}
