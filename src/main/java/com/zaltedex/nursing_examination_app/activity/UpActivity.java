package com.zaltedex.nursing_examination_app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltedex.nursing_examination_app.R;

/**
 * A screen under the app's toolbar whose up arrow closes it. While it is shown, a sync's "refresh"
 * broadcast redraws its list.
 */
public abstract class UpActivity extends AppCompatActivity {

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("yes".equals(intent.getStringExtra("refresh"))) {
                showList();
            }
        }
    };

    protected void setUpScreen(int layout, CharSequence title) {
        setContentView(layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Draws the list of synced data; a screen without one leaves this empty.
     */
    protected void showList() {
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("data_action"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
