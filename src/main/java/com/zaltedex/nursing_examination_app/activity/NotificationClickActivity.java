package com.zaltedex.nursing_examination_app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaltedex.nursing_examination_app.R;

/**
 * The push message it is opened with: title, date, message and link.
 */
public class NotificationClickActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_click);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        MyPersonalData personalData = new MyPersonalData(this);
        personalData.setTextOrHide(findViewById(R.id.notification_date), getIntent().getStringExtra("dated"));
        ((TextView) findViewById(R.id.notification_message)).setText(getIntent().getStringExtra("message"));
        personalData.setTextOrHide(findViewById(R.id.notification_link), getIntent().getStringExtra("link"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
