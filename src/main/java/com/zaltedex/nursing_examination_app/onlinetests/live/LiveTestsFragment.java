/*
 * Shows one section of online tests, chosen by the int argument "section". onCreateView asks the
 * server for that section's tests with the user id and request key, then shows either the list or
 * the empty view. adapterFor picks the row adapter: here it is TestsAdapter, whose row clicks call
 * openTest to open the pre-test screen with the test's details, and subclasses such as
 * AttemptedTestsFragment override it with their own adapter.
 */
package com.zaltedex.nursing_examination_app.onlinetests.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;
import com.zaltedex.nursing_examination_app.activity.MyPersonalData;
import com.zaltedex.nursing_examination_app.onlinetests.PreOnlineTestActivity;
import com.zaltedex.nursing_examination_app.onlinetests.TestsModel;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiClient;
import com.zaltedex.nursing_examination_app.retrofitapi.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One tab of the online tests: the server's tests of its section (1 live, 2 upcoming, 3 the user's
 * recent ones). A live test opens the pre-test screen.
 */
public class LiveTestsFragment extends Fragment {

    /**
     * Set in onCreateView, so it is usable only after the view has been created.
     */
    protected MyPersonalData personalData;

    public static LiveTestsFragment newInstance(int section) {
        return withSection(new LiveTestsFragment(), section);
    }

    /**
     * The type parameter returns the same fragment type that was passed in, so subclasses reuse
     * this without a cast.
     */
    protected static <T extends Fragment> T withSection(T fragment, int section) {
        Bundle arguments = new Bundle();
        arguments.putInt("section", section);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tests_list, container, false);
        RecyclerView list = view.findViewById(R.id.tests);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        View empty = view.findViewById(R.id.no_tests);
        // requireContext throws if the fragment is not attached, which cannot happen while
        // onCreateView runs.
        personalData = new MyPersonalData(requireContext());
        // requireArguments throws if the fragment was built without withSection, because the
        // section comes from there; the call is asynchronous and its callbacks run after the view
        // is returned.
        ApiClient.getClient().create(ApiInterface.class)
                .getTests(personalData.getString("currentuserid"), requireArguments().getInt("section"), personalData.getRequestKey())
                .enqueue(new Callback<List<TestsModel>>() {
                    @Override
                    public void onResponse(Call<List<TestsModel>> call, Response<List<TestsModel>> response) {
                        // A response with no body, such as an error status, is treated as an empty
                        // list, so the empty view shows.
                        List<TestsModel> tests = response.body() == null ? new ArrayList<>() : response.body();
                        // The empty view shows only when there are no tests; otherwise it is
                        // hidden.
                        empty.setVisibility(tests.isEmpty() ? View.VISIBLE : View.GONE);
                        // A new adapter is made for each response, so subclasses that override
                        // adapterFor change the rows without changing how they are fetched.
                        list.setAdapter(adapterFor(tests));
                    }

                    @Override
                    public void onFailure(Call<List<TestsModel>> call, Throwable t) {
                        // On a network failure only the empty view changes; no adapter is set.
                        empty.setVisibility(View.VISIBLE);
                    }
                });
        return view;
    }

    /**
     * Binds openTest as the click handler, so each row opens its test.
     */
    protected RecyclerView.Adapter<?> adapterFor(List<TestsModel> tests) {
        return new TestsAdapter(tests, this::openTest);
    }

    /**
     * position is the row's adapter position at the time of the click.
     */
    public void openTest(TestsModel test, int position) {
        Intent intent = new Intent(getContext(), PreOnlineTestActivity.class);
        intent.putExtra("testtitle", test.getTitle());
        intent.putExtra("courseid", test.getCourseId());
        intent.putExtra("position", position);
        // lstatus is always sent as 1 from here.
        intent.putExtra("lstatus", 1);
        intent.putExtra("testid", test.getId());
        intent.putExtra("periodminute", test.getPeriodMinute());
        intent.putExtra("testcat", test.getCategory());
        intent.putExtra("endtime", test.getEndTime());
        intent.putExtra("startdate", test.getStartDate());
        intent.putExtra("rightmarks", test.getRightMarks());
        intent.putExtra("wrongmarks", test.getWrongMarks());
        // totalqu is put as an int, unlike the string extras beside it.
        intent.putExtra("totalqu", test.getTotalQu());
        intent.putExtra("testattempted", test.getAttempted());
        startActivity(intent);
    }

    /**
     * Called with the clicked test and its row position.
     */
    public interface OnTestClick {
        void onClick(TestsModel test, int position);
    }

    /**
     * Rows of a test's title and times; a row opens its test when there is a click to do it.
     */
    public static class TestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<TestsModel> tests;
        final OnTestClick click;

        public TestsAdapter(List<TestsModel> tests, OnTestClick click) {
            this.tests = tests;
            this.click = click;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
            // row's views are found on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.test_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TestsModel test = tests.get(position);
            ((TextView) holder.itemView.findViewById(R.id.test_text)).setText(holder.itemView.getContext().getString(R.string.test_row,
                    test.getTitle(), new MyPersonalData(holder.itemView.getContext()).formatRange(test.getStartDate(), test.getEndTime())));
            // A null click leaves rows with no listener, so they cannot be clicked.
            if (click != null) {
                // The position is read when the click happens, so a row that has moved reports its
                // current place.
                holder.itemView.setOnClickListener(v -> click.onClick(test, holder.getAdapterPosition()));
            }
        }

        @Override
        public int getItemCount() {
            return tests.size();
        }
    }
}
