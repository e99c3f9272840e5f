/*
 * Inflates the tab_layout layout and keeps final references to its toolbar, tab strip, ViewPager2
 * and ad container. inflate fills every field in the constructor, and getRoot is the view to
 * attach.
 */
package com.zaltedex.nursing_examination_app.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.zaltedex.nursing_examination_app.R;

/**
 * View binding for layout tab_layout, written as view binding would generate it.
 */
public final class TabLayoutBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbarLayout;
    public final TabLayout tabLayout;
    /**
     * This pager is a ViewPager2, unlike the ViewPager in FragPagesBinding, so it takes a
     * RecyclerView-style adapter.
     */
    public final ViewPager2 viewPager;
    public final FrameLayout adContainer;

    private TabLayoutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbarLayout = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        adContainer = rootView.findViewById(R.id.ad_container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TabLayoutBinding inflate(LayoutInflater inflater) {
        // The root is inflated without a parent, and the cast needs the layout's root element to
        // be a LinearLayout.
        return new TabLayoutBinding((LinearLayout) inflater.inflate(R.layout.tab_layout, null, false));
    }
}
