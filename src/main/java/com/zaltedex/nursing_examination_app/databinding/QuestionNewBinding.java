/*
 * Inflates the question_new layout for one quiz question and keeps final references to its
 * toolbar, ad slot, the two progress-bar views, the title, number, question and explanation texts,
 * the favorite, report and share actions, the question image, the four option buttons, the speak
 * and next buttons and the answer label. inflate runs the constructor, which fills every field at
 * once, so the binding is complete as soon as it is returned; getRoot is the view to attach.
 */
package com.zaltedex.nursing_examination_app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedex.nursing_examination_app.R;

/**
 * View binding for layout question_new, written as view binding would generate it.
 */
public final class QuestionNewBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbar;
    public final FrameLayout adContainer;
    /**
     * These are plain Views rather than a ProgressBar, so callers show progress by sizing or
     * weighting the two parts against each other.
     */
    public final View doneProgress, remainingProgress;
    /**
     * The favorite, report and share actions are TextViews, not Buttons, so they are typed as
     * TextView here and need a click listener set on them like any view.
     */
    public final TextView quizTitle, questionNumber, favoriteButton, reportButton, shareButton, questionText, answerLabel, explanationText;
    /**
     * The four options are separate Buttons named optionA to optionD, so callers address them one
     * by one rather than through a list.
     */
    public final Button speakButton, optionA, optionB, optionC, optionD, nextButton;
    public final ImageView questionImage;

    private QuestionNewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The included toolbar has the id toolbar in this layout and is reached through
        // toolbar.getRoot().
        toolbar = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar));
        adContainer = rootView.findViewById(R.id.ad_container);
        doneProgress = rootView.findViewById(R.id.done_progress);
        remainingProgress = rootView.findViewById(R.id.remaining_progress);
        quizTitle = rootView.findViewById(R.id.quiz_title);
        questionNumber = rootView.findViewById(R.id.question_number);
        favoriteButton = rootView.findViewById(R.id.favorite_button);
        reportButton = rootView.findViewById(R.id.report_button);
        shareButton = rootView.findViewById(R.id.share_button);
        speakButton = rootView.findViewById(R.id.speak_button);
        questionText = rootView.findViewById(R.id.question_text);
        // The question image sits between the question text and the options and is looked up like
        // the rest; no image is loaded here.
        questionImage = rootView.findViewById(R.id.question_image);
        optionA = rootView.findViewById(R.id.option_a);
        optionB = rootView.findViewById(R.id.option_b);
        optionC = rootView.findViewById(R.id.option_c);
        optionD = rootView.findViewById(R.id.option_d);
        answerLabel = rootView.findViewById(R.id.answer_label);
        explanationText = rootView.findViewById(R.id.explanation_text);
        nextButton = rootView.findViewById(R.id.next_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static QuestionNewBinding inflate(LayoutInflater inflater) {
        // The layout is inflated detached from any parent, and the cast requires its root element
        // to be a LinearLayout.
        return new QuestionNewBinding((LinearLayout) inflater.inflate(R.layout.question_new, null, false));
    }
}
