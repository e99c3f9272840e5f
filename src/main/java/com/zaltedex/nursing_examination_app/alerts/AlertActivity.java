/*
 * Reads every row of the local alerts table, highest _id first, and shows each row as a two-line
 * list item with the title above the message.
 */
package com.zaltedex.nursing_examination_app.alerts;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.UpActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

/**
 * The alerts push messages stored, newest first.
 */
public class AlertActivity extends UpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.alerts, getString(R.string.alerts));

        // SimpleCursorAdapter requires a column named _id, so it is selected even though it is
        // never displayed; the cursor is passed to the adapter open so the list can read rows as
        // it scrolls.
        Cursor alerts = new MyPersonalData(this).openDatabase().rawQuery("SELECT _id, title, message FROM alerts ORDER BY _id DESC", null);
        ListView listView = findViewById(R.id.alerts);
        // The two arrays pair by index: title fills text1 and message fills text2 of the
        // platform's two-line row, and flag 0 turns off automatic requerying.
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, alerts,
                new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }
}
