package com.zaltedex.nursing_examination_app.onlinetests.attempted;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;
import com.zaltedex.nursing_examination_app.onlinetests.live.LiveTestsFragment;

import java.util.List;

/**
 * The tests the user took, with their scores: a row opens its review, its button the toppers.
 */
public class AttemptedTestsFragment extends LiveTestsFragment {

    public static AttemptedTestsFragment newInstance(int section) {
        return withSection(new AttemptedTestsFragment(), section);
    }

    @Override
    protected RecyclerView.Adapter<?> adapterFor(List<TestsModel> tests) {
        return new AttemptedTestsAdapter(requireContext(), tests);
    }
}
