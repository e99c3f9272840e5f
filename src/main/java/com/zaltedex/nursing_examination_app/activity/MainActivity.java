/*
 * The launcher screen. Without a stored email it hands over to sign-in and closes. Otherwise it
 * queues the sync workers, starts the favourites upload service, and lists the categories from the
 * local database. Tapping a category opens the quiz list for that category and its subject, and a
 * button opens the online tests.
 */
package com.zaltedex.nursing_examination_app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.work.ListenableWorker;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.favorites.FavoriteSenderService;
import com.zaltedex.nursing_examination_app.onlinetests.OnlineTestsListActivity;
import com.zaltedex.nursing_examination_app.quiz.QuizListActivityNew;
import com.zaltedex.nursing_examination_app.service.MyBasicInfoWorker;
import com.zaltedex.nursing_examination_app.service.MyQuWorker;
import com.zaltedex.nursing_examination_app.service.MyQuizScoreWorker;
import com.zaltedex.nursing_examination_app.service.MyUpdateQuWorker;
import com.zaltedex.nursing_examination_app.signin.GoogleSignInActivity;

import java.util.Arrays;

/**
 * The launcher. Without a stored user it opens sign-in; otherwise it is the home screen with the
 * quiz categories and the way to the online tests.
 */
public class MainActivity extends AppCompatActivity {

    MyPersonalData personalData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personalData = new MyPersonalData(this);
        // An absent key reads as "", so a first launch goes to sign-in; finish and return keep the
        // home screen and the sync from starting.
        if (personalData.getString("email").isEmpty()) {
            startActivity(new Intent(this, GoogleSignInActivity.class));
            finish();
            return;
        }
        // Each worker is queued under its class name with the KEEP policy, so reopening the home
        // screen adds no second run while one is waiting or running.
        startSync();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // SimpleCursorAdapter needs the _id column. openQuizList reads columns 0 and 2, so the
        // column order matters.
        Cursor categories = personalData.openDatabase().rawQuery("SELECT _id, catname, subjectid FROM category ORDER BY _id", null);
        ListView listView = findViewById(R.id.categories);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, categories,
                new String[]{"catname"}, new int[]{android.R.id.text1}, 0));
        // The click handler reuses the adapter's cursor and moves it to the tapped position before
        // reading it.
        listView.setOnItemClickListener((parent, view, position, id) -> openQuizList(categories, position));
        findViewById(R.id.online_tests).setOnClickListener(v -> startActivity(new Intent(this, OnlineTestsListActivity.class)));
    }

    /**
     * The background sync of questions, scores and pages, and the favourites upload.
     */
    private void startSync() {
        for (Class<? extends ListenableWorker> worker : Arrays.asList(MyQuWorker.class, MyUpdateQuWorker.class, MyQuizScoreWorker.class, MyBasicInfoWorker.class)) {
            personalData.startWorker(worker);
        }
        startService(new Intent(this, FavoriteSenderService.class));
    }

    private void openQuizList(Cursor categories, int position) {
        // Tapping the third row moves the cursor to position 2 and sends that row's _id as catid
        // and its subjectid.
        categories.moveToPosition(position);
        startActivity(new Intent(this, QuizListActivityNew.class)
                .putExtra("catid", categories.getInt(0))
                .putExtra("subjectid", categories.getInt(2)));
    }
}
