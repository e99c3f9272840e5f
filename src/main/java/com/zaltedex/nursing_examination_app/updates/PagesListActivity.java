/*
 * Shows the basic-info pages stored for the current database version as two-line rows, title over
 * text, and starts the basic-info sync worker when opened. The list is drawn once from what is
 * already stored, and showList redraws it from storage each time it is called.
 */
package com.zaltedex.nursing_examination_app.updates;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.UpActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.service.MyBasicInfoWorker;

import java.util.List;
import java.util.Map;

/**
 * The notes: the basic-info pages the sync stored, each with its title and text. Opening it syncs
 * the pages, and the sync's refresh redraws them.
 */
public class PagesListActivity extends UpActivity {

    MyPersonalData personalData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.pages_list, getString(R.string.notes));

        personalData = new MyPersonalData(this);
        ListView listView = findViewById(R.id.pages);
        // The no_pages view takes the list's place while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.no_pages));
        showList();
        // Started after the first draw, so pages already stored show at once rather than after the
        // sync.
        personalData.startWorker(MyBasicInfoWorker.class);
    }

    @Override
    protected void showList() {
        ListView listView = findViewById(R.id.pages);
        // Pages are stored per database version under "basicdata_" plus that version. Each page is
        // a map whose "title" and "content" keys fill text1 and text2.
        listView.setAdapter(new SimpleAdapter(this, (List) personalData.getList("basicdata_" + personalData.getDbVersion(), Map.class),
                android.R.layout.simple_list_item_2, new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
