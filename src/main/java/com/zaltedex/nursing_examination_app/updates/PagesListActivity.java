package com.zaltedex.nursing_examination_app.updates;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.UpActivity;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;

import java.util.List;
import java.util.Map;

/**
 * The notes: the basic-info pages the sync stored, each with its title and text.
 */
public class PagesListActivity extends UpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.pages_list, getString(R.string.notes));

        MyPersonalData personalData = new MyPersonalData(this);
        ListView listView = findViewById(R.id.pages);
        listView.setEmptyView(findViewById(R.id.no_pages));
        listView.setAdapter(new SimpleAdapter(this, (List) personalData.getList("basicdata_" + personalData.getDbVersion(), Map.class),
                android.R.layout.simple_list_item_2, new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
