package com.zaltedex.nursing_examination_app.updates;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.util.List;
import java.util.Map;

/**
 * The notes: the basic-info pages the sync stored, each with its title and text.
 */
public class PagesListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notes);

        MyPersonalData personalData = new MyPersonalData(this);
        ListView listView = findViewById(R.id.pages);
        listView.setEmptyView(findViewById(R.id.no_pages));
        listView.setAdapter(new SimpleAdapter(this, (List) personalData.getList("basicdata_" + personalData.getDbVersion(), Map.class),
                android.R.layout.simple_list_item_2, new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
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
