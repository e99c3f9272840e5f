package com.zaltedex.nursing_examination_app.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.nursing_examination_app.R;

/**
 * A screen under the app's toolbar whose up arrow closes it.
 */
public abstract class UpActivity extends AppCompatActivity {

    protected void setUpScreen(int layout, CharSequence title) {
        setContentView(layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
