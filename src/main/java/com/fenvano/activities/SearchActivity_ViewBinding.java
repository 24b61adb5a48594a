/*
 * Looks up each view field of SearchActivity by its id and stores it in the activity. unbind later
 * clears the same fields again. Both constructors end in the same lookups, and the one-argument
 * form searches the activity window's decor view.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;
import com.google.android.material.tabs.TabLayout;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    /**
     * Searches the whole window, so every id must exist somewhere in the content view that is
     * already set.
     */
    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has
        // another type, so a layout change shows up at bind time.
        target.workspacesSpinner = Utils.findRequiredViewAsType(source, R.id.workspaces_spinner, "field 'workspacesSpinner'", Spinner.class);
        target.currentWorkspace = Utils.findRequiredViewAsType(source, R.id.current_workspace, "field 'currentWorkspace'", TextView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
        target.search = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'search'", EditText.class);
        target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResultsLayout'", LinearLayout.class);
        target.emptyScreenLayout = Utils.findRequiredViewAsType(source, R.id.empty_screen_layout, "field 'emptyScreenLayout'", LinearLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.top_navigation, "field 'tabLayout'", TabLayout.class);
        target.tabPager = Utils.findRequiredViewAsType(source, R.id.tabPager2, "field 'tabPager'", ViewPager.class);
        target.sort = Utils.findRequiredViewAsType(source, R.id.sort_down, "field 'sort'", ImageView.class);
        target.sortSpinner = Utils.findRequiredViewAsType(source, R.id.sort_spinner, "field 'sortSpinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call before the fields
        // are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.workspacesSpinner = null;
        target.currentWorkspace = null;
        target.close = null;
        target.search = null;
        target.noResultsLayout = null;
        target.emptyScreenLayout = null;
        target.tabLayout = null;
        target.tabPager = null;
        target.sort = null;
        target.sortSpinner = null;
    }
}
