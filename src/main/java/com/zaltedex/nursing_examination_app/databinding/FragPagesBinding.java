/*
 * Inflates the frag_pages layout and looks up its toolbar, tab strip, pager, previous, bookmark,
 * next and speak buttons and ad container once, keeping each as a final field so callers avoid
 * repeated lookups. Call inflate first; every field is filled in the constructor, so all of them
 * are ready when inflate returns, and getRoot gives the view to attach.
 */
package com.zaltedex.nursing_examination_app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.zaltedex.nursing_examination_app.R;

/**
 * View binding for layout frag_pages, written as view binding would generate it.
 */
public final class FragPagesBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbarLayout;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final ImageButton prevButton, bookmarkButton, nextButton;
    public final Button speakButton;
    public final FrameLayout adContainer;

    /**
     * Each lookup searches below the root by id; an id that is not in the layout gives null for
     * that field instead of throwing.
     */
    private FragPagesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The included toolbar gets its own binding, so callers reach the Toolbar through
        // toolbarLayout.getRoot().
        toolbarLayout = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        prevButton = rootView.findViewById(R.id.prev_button);
        bookmarkButton = rootView.findViewById(R.id.bookmark_button);
        nextButton = rootView.findViewById(R.id.next_button);
        speakButton = rootView.findViewById(R.id.speak_button);
        adContainer = rootView.findViewById(R.id.ad_container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragPagesBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, and the cast
        // requires that root to be a LinearLayout; the root's layout_ attributes take effect only
        // once it is added to a parent.
        return new FragPagesBinding((LinearLayout) inflater.inflate(R.layout.frag_pages, null, false));
    }
}
