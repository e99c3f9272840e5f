package com.zaltedex.nursing_examination_app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * View binding for layout toolbar, written as view binding would generate it.
 */
public final class ToolbarBinding {
    private final Toolbar rootView;

    private ToolbarBinding(Toolbar rootView) {
        this.rootView = rootView;
    }

    public Toolbar getRoot() {
        return rootView;
    }

    public static ToolbarBinding bind(View rootView) {
        return new ToolbarBinding((Toolbar) rootView);
    }
}
