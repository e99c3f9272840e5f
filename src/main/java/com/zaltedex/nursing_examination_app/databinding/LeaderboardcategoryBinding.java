/*
 * Inflates the leaderboardcategory layout and keeps final references to its toolbar, ad container,
 * topper block with rank and score text, progress bar, list and no-internet panel. inflate builds
 * the whole binding in a single step, and getRoot returns the view to show, so callers switch
 * between the list, the spinner and the offline panel through these fields without looking views
 * up again.
 */
package com.zaltedex.nursing_examination_app.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltedex.nursing_examination_app.R;

/**
 * View binding for layout leaderboardcategory, written as view binding would generate it.
 */
public final class LeaderboardcategoryBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbarLayout;
    public final FrameLayout adContainer;
    public final RelativeLayout topperLayout;
    public final TextView rankText, scoreText;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final LinearLayout noInternetLayout;

    /**
     * The fields are assigned in declaration-independent order, and each lookup is by id below the
     * root; an absent id leaves that field null.
     */
    private LeaderboardcategoryBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Unlike the other bindings, this layout's toolbar include has the id toolbar, not
        // toolbar_layout.
        toolbarLayout = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar));
        adContainer = rootView.findViewById(R.id.ad_container);
        topperLayout = rootView.findViewById(R.id.topper_layout);
        rankText = rootView.findViewById(R.id.rank_text);
        scoreText = rootView.findViewById(R.id.score_text);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        noInternetLayout = rootView.findViewById(R.id.no_internet_layout);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LeaderboardcategoryBinding inflate(LayoutInflater inflater) {
        // The inflated root is detached from any parent and must be a LinearLayout for the cast to
        // hold.
        return new LeaderboardcategoryBinding((LinearLayout) inflater.inflate(R.layout.leaderboardcategory, null, false));
    }
}
