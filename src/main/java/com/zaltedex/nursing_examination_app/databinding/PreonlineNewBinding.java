/*
 * Inflates the preonline_new layout and keeps final references to its toolbar, ad container,
 * progress bar, start button, language spinner and the title, info, schedule, marks and timer
 * texts. inflate performs the only construction, and every field is filled before it returns.
 * Callers fill these texts and wire the start button through the fields, then attach getRoot.
 */
package com.zaltedex.nursing_examination_app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltedex.nursing_examination_app.R;

/**
 * View binding for layout preonline_new, written as view binding would generate it.
 */
public final class PreonlineNewBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbarLayout;
    public final FrameLayout adContainer;
    public final ProgressBar progressBar;
    public final Button startButton;
    public final TextView titleText, infoText, scheduleText, marksText, timerText;
    public final Spinner languageSpinner;

    /**
     * Each view is found by id under the root, so a view missing from the layout makes its field
     * null.
     */
    private PreonlineNewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The toolbar include is wrapped in ToolbarBinding, whose bind casts the found view to
        // Toolbar.
        toolbarLayout = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        adContainer = rootView.findViewById(R.id.ad_container);
        progressBar = rootView.findViewById(R.id.progress_bar);
        startButton = rootView.findViewById(R.id.start_button);
        titleText = rootView.findViewById(R.id.title_text);
        infoText = rootView.findViewById(R.id.info_text);
        scheduleText = rootView.findViewById(R.id.schedule_text);
        marksText = rootView.findViewById(R.id.marks_text);
        timerText = rootView.findViewById(R.id.timer_text);
        // The spinner is handed out unconfigured; its adapter and selection listener are the
        // caller's to set.
        languageSpinner = rootView.findViewById(R.id.language_spinner);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PreonlineNewBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the returned root is unattached and the cast needs the
        // layout's root element to be a LinearLayout.
        return new PreonlineNewBinding((LinearLayout) inflater.inflate(R.layout.preonline_new, null, false));
    }
}
