/*
 * Shows the about layout under the shared toolbar, whose up arrow closes the screen.
 */
package com.zaltedex.nursing_examination_app.activity;

import android.os.Bundle;

import com.zaltedex.nursing_examination_app.R;

/**
 * About the app.
 */
public class AboutActivity extends UpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.about, getString(R.string.about));
    }
}
