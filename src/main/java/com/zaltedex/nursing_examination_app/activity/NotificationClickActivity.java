/*
 * Shows the push message the screen was opened with, taken from the intent's title, dated, message
 * and link extras. The title also becomes the toolbar title.
 */
package com.zaltedex.nursing_examination_app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltedex.nursing_examination_app.R;

/**
 * The push message it is opened with: title, date, message and link.
 */
public class NotificationClickActivity extends UpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.notification_click, getIntent().getStringExtra("title"));

        MyPersonalData personalData = new MyPersonalData(this);
        // The date and the link are hidden when they are null or empty. The message is set even
        // when it is absent.
        personalData.setTextOrHide(findViewById(R.id.notification_date), getIntent().getStringExtra("dated"));
        ((TextView) findViewById(R.id.notification_message)).setText(getIntent().getStringExtra("message"));
        personalData.setTextOrHide(findViewById(R.id.notification_link), getIntent().getStringExtra("link"));
    }
}
