/*
 * Binds each row of a finished quiz's question cursor to a review row: the numbered question, the
 * right answer's letter and option text, and the answer given, coloured green when it matches and
 * red otherwise. Question, answer and option columns are Base64 and go through
 * MyPersonalData.decodeBase64, which turns null or bad input into ""; question and options are
 * then rendered as HTML.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

/**
 * The answer review of a finished quiz: each question row with its right answer and the answer
 * given.
 */
public class QuestionReviewAdapter extends ResourceCursorAdapter {

    /**
     * One helper per adapter, used only for decoding and HTML.
     */
    final MyPersonalData personalData;

    public QuestionReviewAdapter(Context context, int layout, Cursor cursor, int flags) {
        super(context, layout, cursor, flags);
        personalData = new MyPersonalData(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The id is read first because it has to be stripped out of the decoded answer before the
        // answer letter can be used.
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        // The stored answer has the question id mixed into it, as in the quiz.
        String answer = personalData.decodeBase64(cursor.getString(cursor.getColumnIndexOrThrow("ans"))).replaceAll(id, "");
        // Null when the question was left unanswered.
        String given = cursor.getString(cursor.getColumnIndexOrThrow("yourans"));
        ((TextView) view.findViewById(R.id.review_question)).setText((cursor.getPosition() + 1) + ". "
                + personalData.fromHtmlText(personalData.decodeBase64(cursor.getString(cursor.getColumnIndexOrThrow("question")))));
        ((TextView) view.findViewById(R.id.review_answer)).setText(context.getString(R.string.right_answer, answer.toUpperCase(), optionText(cursor, answer)));
        TextView yours = view.findViewById(R.id.review_yours);
        // Only one lower-case letter from a to d counts as an answer; null, empty or any other
        // text shows the not-answered string instead.
        boolean answered = given != null && given.matches("[a-d]");
        yours.setText(answered ? context.getString(R.string.your_answer, given.toUpperCase(), optionText(cursor, given)) : context.getString(R.string.not_answered));
        // The stripped answer is compared exactly with the given letter, case included; a null
        // given answer is red.
        yours.setTextColor(ContextCompat.getColor(context, answer.equals(given) ? R.color.green : R.color.red));
    }

    /**
     * For letter "b" this reads column optb. A letter with no such column gets index -1 and yields
     * "" instead of throwing.
     */
    private String optionText(Cursor cursor, String letter) {
        int column = cursor.getColumnIndex("opt" + letter);
        return column < 0 ? "" : personalData.fromHtmlText(personalData.decodeBase64(cursor.getString(column))).toString();
    }
}
