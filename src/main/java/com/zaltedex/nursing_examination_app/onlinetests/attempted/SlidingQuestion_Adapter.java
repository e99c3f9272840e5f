/*
 * Pager adapter that builds one page per question and lets the user pick or clear an answer. Each
 * page shows the decoded question, title, images and up to four options. instantiateItem inflates
 * the page, fills it, and wires the option, clear, bookmark and image listeners. The option
 * handlers go through selectOption or onClearClick, which change backgrounds and call saveAnswer.
 * The answers list is shared with the caller and changed in place, and saveAnswer writes the whole
 * list under "youranswer" after each change. Page views are removed on destroy, and no pager state
 * is saved.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.QuestionsModel;
import com.zaltedex.nursing_examination_app.otherpages.ImageZoomActivity;

import java.util.ArrayList;
import java.util.List;

public class SlidingQuestion_Adapter extends PagerAdapter {

	private final LayoutInflater inflater;
	private final Context context;
	final MyPersonalData personalData;
	/**
	 * One answer string per question index: "a" to "d", or "0" after a clear. It must hold an
	 * entry for every position, because pages read and set it by index.
	 */
	private final ArrayList answers;
	/**
	 * Raw list of QuestionsModel items, one page per entry.
	 */
	private final List questions;

	public SlidingQuestion_Adapter(Context context, List questions, ArrayList answers) {
		this.context = context;
		this.questions = questions;
		inflater = LayoutInflater.from(context);
		this.answers = answers;
		personalData = new MyPersonalData(context);
	}

	@Override public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override public int getCount() { return questions.size(); }

	/**
	 * Position is zero-based, so page 0 of 5 gives "1 of  5", with two spaces as written.
	 */
	@Override public CharSequence getPageTitle(int position) {
		return String.valueOf((position + 1) + " of  " + questions.size());
	}

	@Override
	public @NonNull Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching; it is added to the container at the end of this method.
		View imageLayout = inflater.inflate(R.layout.slideraw_questions, container, false);

		QuestionsModel question = (QuestionsModel) (questions.get(position));

		TextView questionNo = imageLayout.findViewById(R.id.questionno);
		TextView questionText = imageLayout.findViewById(R.id.comment);
		TextView optionAText = imageLayout.findViewById(R.id.qoption1);
		TextView optionBText = imageLayout.findViewById(R.id.qoption2);
		TextView optionCText = imageLayout.findViewById(R.id.qoption3);
		TextView optionDText = imageLayout.findViewById(R.id.qoption4);
		TextView explanationText = imageLayout.findViewById(R.id.explanation);
		TextView solutionText = imageLayout.findViewById(R.id.qanswer);
		LinearLayout optionAContainer = imageLayout.findViewById(R.id.option1);
		LinearLayout optionBContainer = imageLayout.findViewById(R.id.option2);
		LinearLayout optionCContainer = imageLayout.findViewById(R.id.option3);
		LinearLayout optionDContainer = imageLayout.findViewById(R.id.option4);
		Button clearButton = imageLayout.findViewById(R.id.btnclear);
		TextView bookmark = imageLayout.findViewById(R.id.statustext);

		// The clear button starts hidden and appears only after an option is tapped on this page,
		// even when an answer was already saved earlier.
		clearButton.setVisibility(View.GONE);
		ImageView optionAImage = imageLayout.findViewById(R.id.optionimage1);
		ImageView optionBImage = imageLayout.findViewById(R.id.optionimage2);
		ImageView optionCImage = imageLayout.findViewById(R.id.optionimage3);
		ImageView optionDImage = imageLayout.findViewById(R.id.optionimage4);
		ImageView questionImage = imageLayout.findViewById(R.id.questionimage);
		ImageView answerImage = imageLayout.findViewById(R.id.answerimage);
		ImageView exImage = imageLayout.findViewById(R.id.eximage);
		// Answer and explanation images stay hidden on these pages.
		answerImage.setVisibility(View.GONE);
		exImage.setVisibility(View.GONE);

			// Use reusable method to load images
			personalData.loadImage(personalData.decodeBase64(question.getOptionImage1()), optionAImage, "0");
			personalData.loadImage(personalData.decodeBase64(question.getOptionImage2()), optionBImage, "0");
			personalData.loadImage(personalData.decodeBase64(question.getOptionImage3()), optionCImage, "0");
			personalData.loadImage(personalData.decodeBase64(question.getOptionImage4()), optionDImage, "0");

			// Load question image with Glide
			if (question.getQuestionImage() != null && !question.getQuestionImage().isEmpty()) {
				questionImage.setVisibility(View.VISIBLE);
				String imageUrl = personalData.decodeBase64(question.getQuestionImage());
				Glide.with(context).load(imageUrl)
						.placeholder(R.drawable.imageplaceholder)
						.apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
						.into(questionImage);

				questionImage.setOnClickListener(view -> openImageZoom(question, view));
			} else {
				questionImage.setVisibility(View.GONE);
			}

		TextView title = imageLayout.findViewById(R.id.title);
		personalData.setTextOrHide(title, personalData.decodeBase64(question.getTitle()));
		// Highlight if answered
		highlightSelected(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, answers);
		// Each option handler passes its own container and letter to selectOption. The lambdas
		// capture this page's views and position.
		optionAContainer.setOnClickListener(view -> onOptionAClick(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, clearButton, view));

		optionBContainer.setOnClickListener(view -> onOptionBClick(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, clearButton, view));

		optionCContainer.setOnClickListener(view -> onOptionCClick(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, clearButton, view));

		optionDContainer.setOnClickListener(view -> onOptionDClick(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, clearButton, view));

		// Clearing resets all four backgrounds and stores "0" for this question.
		clearButton.setOnClickListener(view -> onClearClick(optionAContainer, optionBContainer, optionCContainer, optionDContainer, position, clearButton, view));


		questionNo.setText("Question: " + (position + 1));
		CharSequence decodedQuestion=personalData.fromHtmlText(personalData.decodeBase64(question.getQuestion()));
		questionText.setText(decodedQuestion);

		// Decode the option texts

		String decodedOptionA = personalData.decodeBase64(question.getOptA()).trim();
		// Options are trimmed before the empty check in showOptionText, so an option made only of
		// spaces is hidden.
		String decodedOptionB = personalData.decodeBase64(question.getOptB()).trim();
		String decodedOptionC = personalData.decodeBase64(question.getOptC()).trim();
		String decodedOptionD = personalData.decodeBase64(question.getOptD()).trim();

		showOptionText(decodedOptionA, optionAText);
		showOptionText(decodedOptionB, optionBText);
		showOptionText(decodedOptionC, optionCText);
		showOptionText(decodedOptionD, optionDText);

		// The explanation is decoded and set as the solution text, but both the explanation and
		// solution views stay hidden.
		explanationText.setVisibility(View.GONE);
		String decodedExplanation=personalData.decodeBase64(question.getExplanation());
		solutionText.setVisibility(View.GONE);
		solutionText.setText(personalData.fromHtmlText(decodedExplanation));

		// A missing status counts as "0"; a present one is decoded and then passed to
		// setStatusText.
		String status = "0";
		if(question.getStatus() != null) {
			status = personalData.decodeBase64(question.getStatus());
		}
		personalData.setStatusText(status, bookmark);
		bookmark.setOnClickListener(view -> onBookmarkClick(question, bookmark, view));

		// Index 0 puts the page first in the container. The returned view is the key object that
		// isViewFromObject and destroyItem later receive.
		container.addView(imageLayout, 0);
		return imageLayout;
	}
	/**
	 * Shows the option only when its text is non-null and non-empty, converted through
	 * fromHtmlText. Otherwise the text view is hidden.
	 */
	public void showOptionText(String text, TextView textView) {
		if (text != null && !text.isEmpty()) {
			textView.setText(personalData.fromHtmlText(text));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	/**
	 * When online, it opens the edit dialog for the decoded question id with type "qu", then marks
	 * the in-memory model by storing the encoded "1" as its status. Offline, only a toast is shown
	 * and the model is unchanged.
	 */
	private void onBookmarkClick(QuestionsModel question,TextView bookmark, View view) {
		if(personalData.isNetworkConnected()) {
			String bookmarkQuestion = personalData.decodeBase64(question.getId());
			personalData.showEditDialog(bookmarkQuestion, "qu",bookmark);
			question.setStatus(personalData.encodeBase64("1"));
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.check_net),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the decoded question image value under the "imagelink" extra. This listener is set
	 * only when that value is non-empty.
	 */
	private void openImageZoom(QuestionsModel question, View view){
		Intent i=new Intent(context, ImageZoomActivity.class);
		i.putExtra("imagelink", personalData.decodeBase64(question.getQuestionImage()));
		context.startActivity(i);
	}

	/**
	 * The four option handlers differ only in which container and letter, "a" to "d", they pass to
	 * selectOption.
	 */
	private void onOptionAClick(LinearLayout optionAContainer, LinearLayout optionBContainer,
								LinearLayout optionCContainer, LinearLayout optionDContainer,
								int position, Button clearButton, View view) {
		selectOption(optionAContainer, optionBContainer,
				optionCContainer, optionDContainer, position, optionAContainer, "a", clearButton);
	}
	private void onOptionBClick(LinearLayout optionAContainer, LinearLayout optionBContainer,
								LinearLayout optionCContainer, LinearLayout optionDContainer,
								int position, Button clearButton, View view) {
		selectOption(optionAContainer, optionBContainer,
				optionCContainer, optionDContainer, position, optionBContainer, "b", clearButton);
	}

	private void onOptionCClick(LinearLayout optionAContainer, LinearLayout optionBContainer,
								LinearLayout optionCContainer, LinearLayout optionDContainer,
								int position, Button clearButton, View view) {
		selectOption(optionAContainer, optionBContainer,
				optionCContainer, optionDContainer, position, optionCContainer, "c", clearButton);

	}
	private void onOptionDClick(LinearLayout optionAContainer, LinearLayout optionBContainer,
								LinearLayout optionCContainer, LinearLayout optionDContainer,
								int position, Button clearButton, View view) {
		selectOption(optionAContainer, optionBContainer,
				optionCContainer, optionDContainer, position, optionDContainer, "d", clearButton);
	}

	/**
	 * Restores the default background on every option rather than only the chosen one, because the
	 * stored answer may have come from an earlier visit.
	 */
	private void onClearClick(LinearLayout optionAContainer, LinearLayout optionBContainer,
							  LinearLayout optionCContainer, LinearLayout optionDContainer,
							  int position, Button clearButton, View view) {
		optionAContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionBContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionCContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionDContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		saveAnswer(answers, position, "0");
		clearButton.setVisibility(View.GONE);
	}


	/**
	 * Replaces the entry in place, so answers must already hold an item at position. The whole
	 * list is then saved under "youranswer", which the review screen also reads.
	 */
	private void saveAnswer(ArrayList answers, int position, String answer) {
		answers.set(position, answer);
		new MyPersonalData(context).saveArrayList(answers, "youranswer");
	}

	// Option highlighters
	private void highlightSelected(LinearLayout optionAContainer, LinearLayout optionBContainer,
								   LinearLayout optionCContainer, LinearLayout optionDContainer,
								   int position, ArrayList answers) {
		// Compares the stored entry with each letter, so "0" or any other value highlights
		// nothing. Entries must not be null, because equals is called on them.
		if (answers.get(position).equals("a")) {
			optionAContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.ansbtnbg));
		}
		if (answers.get(position).equals("b")) {
			optionBContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.ansbtnbg));
		}
		if (answers.get(position).equals("c")) {
			optionCContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.ansbtnbg));
		}
		if (answers.get(position).equals("d")) {
			optionDContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.ansbtnbg));
		}
	}

	/**
	 * Resets all four backgrounds first so that only one option stays highlighted. For example,
	 * picking b after a leaves only b marked and stores "b" for this position.
	 */
	public void selectOption(
			LinearLayout optionAContainer,
			LinearLayout optionBContainer,
			LinearLayout optionCContainer,
			LinearLayout optionDContainer,
			int position,
			LinearLayout selectedContainer,
			String selectedOption,
			Button clearButton) {

		// Reset all options' backgrounds
		optionAContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionBContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionCContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));
		optionDContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.lessontopicbgnew));

		// Set the selected option's background
		selectedContainer.setBackground(
				ContextCompat.getDrawable(context, R.drawable.ansbtnbg));

		// Save the selected answer
		saveAnswer(answers, position, selectedOption);

		// Show the clear button
		clearButton.setVisibility(View.VISIBLE);
	}


	/**
	 * Nothing is restored, matching saveState, which returns null.
	 */
	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) { }

	/**
	 * Pages are the inflated views themselves, so the key object and the view match by equals.
	 */
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view.equals(object); }

	@Override public @Nullable Parcelable saveState() { return null; }
}
