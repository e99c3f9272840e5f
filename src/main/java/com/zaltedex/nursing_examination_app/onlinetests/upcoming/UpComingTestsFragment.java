/*
 * Shows the tests that have not started yet. It keeps all of the live tab's behaviour and changes
 * only the adapter it builds for the fetched list.
 */
package com.zaltedex.nursing_examination_app.onlinetests.upcoming;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;
import com.zaltedex.nursing_examination_app.onlinetests.live.LiveTestsFragment;

import java.util.List;

/**
 * The tests that have not started yet: listed with their times, not opened.
 */
public class UpComingTestsFragment extends LiveTestsFragment {

    /**
     * Goes through the inherited withSection helper, so the section number travels with the new
     * fragment as it does for the live tab.
     */
    public static UpComingTestsFragment newInstance(int section) {
        return withSection(new UpComingTestsFragment(), section);
    }

    @Override
    protected RecyclerView.Adapter<?> adapterFor(List<TestsModel> tests) {
        return new TestsAdapter(tests, null);
    }
}
