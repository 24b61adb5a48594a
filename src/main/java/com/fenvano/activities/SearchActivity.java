/*
 * Runs a debounced workflow search for the chosen workspace and shows the hits in two tabs, one
 * for title matches and one for content matches. Typing in the search box stores the text in
 * lastKnownQuery and queues a request that runs after 350 ms of quiet. Choosing a workspace sets
 * currentGroupId and runs the current text again. Each reply is checked against both fields so
 * that late answers are dropped. Accepted results are split by their highlight keys and posted on
 * the EventBus for the tab fragments. updateCounter then redraws the tab counts, and the empty,
 * no-results and results layouts switch on what happened last.
 */
package com.fenvano.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.adapters.SearchTabAdapter;
import com.fenvano.base.BaseActivity;
import com.fenvano.events.SearchSortAlphabeticallyEvent;
import com.fenvano.events.SearchSortLastUpdatedEvent;
import com.fenvano.events.SearchTitleContentEvent;
import com.fenvano.fragments.SearchResultsSplittedFragment;
import com.fenvano.models.SearchRequest;
import com.fenvano.models.SearchWorkflowComponentResult;
import com.fenvano.models.SearchWorkflowsResult;
import com.fenvano.models.Workspace;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.workspaces_spinner)
    Spinner workspacesSpinner;
    @BindView(R.id.current_workspace)
    TextView currentWorkspace;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.search_edittext)
    EditText search;

    @BindView(R.id.no_results_layout)
    LinearLayout noResultsLayout;
    @BindView(R.id.empty_screen_layout)
    LinearLayout emptyScreenLayout;

    @BindView(R.id.top_navigation)
    TabLayout tabLayout;
    @BindView(R.id.tabPager2)
    ViewPager tabPager;
    @BindView(R.id.sort_down)
    ImageView sort;
    @BindView(R.id.sort_spinner)
    Spinner sortSpinner;

    private ArrayAdapter<CharSequence> workspacesAdapter;
    private ArrayAdapter<CharSequence> sortAdapter;
    /**
     * Index-aligned with the workspace spinner's entries, so spinner position i is
     * workspaceList.get(i); it is replaced from the intent extras in onCreate.
     */
    private List<Workspace> workspaceList = new ArrayList<>();
    /**
     * Null until a workspace is chosen or restored; while null, requests are sent without a group.
     */
    private String currentGroupId;
    private SearchTabAdapter tabsAdapter;
    /**
     * Used only for the delayed search, so removeCallbacksAndMessages(null) cancels exactly that
     * pending run.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the latest text, "" once the box is cleared. The delayed runnable reads it at run time,
     * so it always searches the newest text.
     */
    private String lastKnownQuery = "";
    /**
     * A result whose highlight holds both keys lands in both lists, and one holding neither key
     * appears in no tab.
     */
    private List<SearchWorkflowComponentResult> titleWorkflows = new ArrayList<>();
    private List<SearchWorkflowComponentResult> contentWorkflows = new ArrayList<>();

    /**
     * Selected tab index; 0 means the title tab and any other value the content tab.
     */
    private int currentTab = 0;
    private int titleCount = 0;
    private int contentCount = 0;
    /**
     * Set by the sort spinner's first selection callback, which comes from the spinner setup
     * rather than the user.
     */
    private boolean wasSortCalledOnInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Without extras, or when opened before the groups have loaded, workspaceList stays empty
        // and the search runs without a group.
        if (getIntent() != null && getIntent().getExtras() != null) {
            workspaceList = Parcels.unwrap(getIntent().getParcelableExtra("WORKSPACES"));
        }
        // Binding must come before the setup helpers below, because every one of them touches the
        // bound views.
        ButterKnife.bind(this);
        // The screen stays awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Helper.makeNavBarDark(this);
        // Reads workspaceList, so it must follow the unwrap of the intent extras.
        addGroupsToSpinner();
        defineSearchBehaviour();
        // Tabs are built before any reply can post results, so the fragments exist when the event
        // arrives.
        initTabs();
        defineSortSpinner();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
    }

    /**
     * Only afterTextChanged acts. Typing "ab" quickly queues a run for "a", then cancels it and
     * queues one for "b", so a single request for "ab" goes out 350 ms after the last key.
     */
    private void defineSearchBehaviour() {
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.isEmpty()) {
                    // Clearing drops the search still waiting for typing to pause, and the query
                    // that a workspace change would run again.
                    mHandler.removeCallbacksAndMessages(null);
                    lastKnownQuery = "";
                    showEmptyState();
                } else {
                    lastKnownQuery = text;
                    // debounce: only search once typing pauses
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            makeSearchRequest(lastKnownQuery);
                        }
                    }, 350);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Fills the workspace spinner with capitalised names. It then restores the workspace whose
     * name matches the saved LAST_CHOSEN_WORKSPACE, ignoring case, or falls back to the first
     * entry.
     */
    private void addGroupsToSpinner() {
        workspacesAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_workspaces_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                // The open dropdown row matching the current selection gets a lighter background
                // than the rest.
                if (position == workspacesSpinner.getSelectedItemPosition()) {
                    v.setBackgroundColor(Color.parseColor("#52545D"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#2C2D32"));
                }
                return v;
            }
        };
        workspacesAdapter.setDropDownViewResource(R.layout.simple_workspaces_spinner_dropdown_item);
        workspacesSpinner.setAdapter(workspacesAdapter);
        workspacesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes workspaceList directly, which holds because the adapter is
                // filled from that list in the same order.
                currentGroupId = workspaceList.get(i).getId();
                currentWorkspace.setText(workspaceList.get(i).getName().substring(0, 1).toUpperCase() + workspaceList.get(i).getName().substring(1));
                // A workspace change repeats the current text at once, with no debounce, so
                // results follow the new group.
                if (!lastKnownQuery.isEmpty()) {
                    makeSearchRequest(lastKnownQuery);
                }
                // Each workspace change resets the sort choice to last-updated.
                sortSpinner.setSelection(MainActivity.SortCriteria.LAST_UPDATED.ordinal());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        workspacesAdapter.clear();
        for (Workspace group : workspaceList) {
            // Each name needs at least one character, since its first character is upper-cased and
            // joined to the rest: "sales" shows as "Sales".
            workspacesAdapter.add(group.getName().substring(0, 1).toUpperCase() + group.getName().substring(1));
        }
        workspacesAdapter.notifyDataSetChanged();
        if (!Helper.getSavedString(this, "LAST_CHOSEN_WORKSPACE").isEmpty()) {
            String lastWs = Helper.getSavedString(this, "LAST_CHOSEN_WORKSPACE");
            // The loop does not stop at a match, so with duplicate names the last match wins; with
            // no match, currentGroupId is left to the selection listener.
            for (int i = 0; i < workspaceList.size(); i++) {
                if (lastWs.toLowerCase().equals(workspaceList.get(i).getName().toLowerCase())) {
                    workspacesSpinner.setSelection(i);
                    currentGroupId = workspaceList.get(i).getId();
                }
            }
        } else if (!workspaceList.isEmpty()) {
            currentGroupId = workspaceList.get(0).getId();
            workspacesSpinner.setSelection(0);
        }
    }

    /**
     * The sort spinner posts a sort event for the tab fragments whenever the user picks an order.
     */
    private void defineSortSpinner() {
        sortAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_workspaces_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (position == sortSpinner.getSelectedItemPosition()) {
                    v.setBackgroundColor(Color.parseColor("#52545D"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#2C2D32"));
                }
                return v;
            }
        };
        sortAdapter.setDropDownViewResource(R.layout.simple_sort_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        // Entries are added alphabetically first and last-updated second. The listener compares
        // positions with the MainActivity.SortCriteria ordinals, so this order must match that
        // enum's order.
        sortAdapter.add(getString(R.string.alphabetically));
        sortAdapter.add(getString(R.string.last_updated));
        sortAdapter.notifyDataSetChanged();

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first selection is fired by the spinner setup itself and is ignored
                if (SearchActivity.this.wasSortCalledOnInit) {
                    if (i == MainActivity.SortCriteria.LAST_UPDATED.ordinal()) {
                        EventBus.getDefault().post(new SearchSortLastUpdatedEvent());
                    } else if (i == MainActivity.SortCriteria.ALPHABETICALLY.ordinal()) {
                        EventBus.getDefault().post(new SearchSortAlphabeticallyEvent());
                    }
                } else {
                    SearchActivity.this.wasSortCalledOnInit = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds a published-workflows search for the given text and sends it through the
     * communications manager. The reply updates the screen only if the text and workspace are
     * still the current ones.
     */
    private void makeSearchRequest(String query) {
        // Uses the device's first system locale, not the app's own. A locale string such as
        // "zh_CN" gives "zh", and anything else, for example "en_GB", gives "en-us".
        String locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).size() > 0
                && ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString().contains("zh_CN") ? "zh" : "en-us";
        SearchRequest request = new SearchRequest();
        request.setText(query);
        request.setLocale(locale);
        request.setToken(Helper.getSavedString(this, "USER_TOKEN"));
        request.setOrganization(Helper.getSavedString(this, "user_organisation"));
        request.setIndex("workflows");
        request.setPublished(true);
        if (currentGroupId != null) {
            request.setGroup(currentGroupId);
        }
        // Captures the workspace in use at send time, so the reply can be compared with
        // currentGroupId when it arrives.
        final String group = currentGroupId;

        DeepHowApplication.getCommunicationsManager().getSearchRequestCallback(request).enqueue(new Callback<SearchWorkflowsResult>() {
            @Override
            public void onResponse(Call<SearchWorkflowsResult> call, Response<SearchWorkflowsResult> response) {
                // An answer for text or a workspace no longer chosen, or a non-2xx response,
                // changes nothing on screen.
                if (!query.equals(lastKnownQuery) || !Objects.equals(group, currentGroupId)) return;
                if (response.isSuccessful()) {
                    SearchWorkflowsResult resultWithWorkflows = response.body();
                    // A null body, a null list or an empty list all count as no results.
                    if (resultWithWorkflows != null && resultWithWorkflows.results != null && resultWithWorkflows.results.size() > 0) {

                        // Every fresh result set starts sorted by last updated.
                        sortSpinner.setSelection(MainActivity.SortCriteria.LAST_UPDATED.ordinal());

                        emptyScreenLayout.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.GONE);

                        // Both lists are cleared before refilling, so results from an earlier
                        // query never mix in.
                        contentWorkflows.clear();
                        titleWorkflows.clear();
                        for (SearchWorkflowComponentResult component : resultWithWorkflows.results) {
                            if (component.highlight.contains("content")) {
                                contentWorkflows.add(component);
                            }
                            if (component.highlight.contains("title")) {
                                titleWorkflows.add(component);
                            }
                        }

                        // The tabs become visible only when updateCounter is called, because
                        // showResultsState is not called here.
                        refreshTabsData();
                    } else {
                        showNoResultsState();
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchWorkflowsResult> call, Throwable t) {
                // Failures use the same staleness check, so a failed old request cannot hide
                // results for the current text.
                if (!query.equals(lastKnownQuery) || !Objects.equals(group, currentGroupId)) return;
                showNoResultsState();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A search still waiting for typing to pause does not run for a closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Tab order is fixed: index 0 is the title tab and index 1 the content tab.
     * highLightCurrentTab and updateCounter map index 0 to titleCount and every other index to
     * contentCount.
     */
    private void initTabs() {
        tabsAdapter = new SearchTabAdapter(getSupportFragmentManager(), this);
        tabsAdapter.addFragment(new SearchResultsSplittedFragment(SearchResultsSplittedFragment.SearchStates.TITLE), getString(R.string.in_the_title));
        tabsAdapter.addFragment(new SearchResultsSplittedFragment(SearchResultsSplittedFragment.SearchStates.CONTENT), getString(R.string.in_the_content));
        tabPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(tabPager);
        // Draws the initial tab views with both counts at zero.
        highLightCurrentTab();
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                highLightCurrentTab();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Rebuilds every tab's custom view in the plain style with its count. It then replaces the
     * selected tab's view with the selected style, so exactly one tab looks active.
     */
    private void highLightCurrentTab() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(null);
                int count;
                if (i == 0) {
                    count = titleCount;
                } else {
                    count = contentCount;
                }
                tabAt.setCustomView(tabsAdapter.getTabView(i, count));
            }
        }
        TabLayout.Tab tabAt = tabLayout.getTabAt(currentTab);
        if (tabAt != null) {
            tabAt.setCustomView(null);
            int count;
            if (currentTab == 0) {
                count = titleCount;
            } else {
                count = contentCount;
            }
            tabAt.setCustomView(tabsAdapter.getSelectedTabView(currentTab, count));
        }
    }

    /**
     * Stores a tab's result count, switches to the results layout and redraws the tabs. For
     * example, updateCounter(1, 4) sets contentCount to 4, and the content tab then shows 4.
     */
    public void updateCounter(int tabPosition, int count) {
        if (tabPosition == 0) titleCount = count;
        else contentCount = count;
        showResultsState();
        highLightCurrentTab();
    }

    private void refreshTabsData() {
        // Results reach the tab fragments only through this event; the activity holds no reference
        // to them for this purpose.
        EventBus.getDefault().post(new SearchTitleContentEvent(titleWorkflows, contentWorkflows));
    }

    /**
     * Shown when the search box is empty. The tab and sort views use INVISIBLE rather than GONE,
     * so they keep their place in the layout.
     */
    private void showEmptyState() {
        emptyScreenLayout.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        tabPager.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        sortSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Shown for an empty reply or a failed request for the current text.
     */
    private void showNoResultsState() {
        emptyScreenLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
        tabPager.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        sortSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Shown only through updateCounter, once a tab has reported its count.
     */
    private void showResultsState() {
        emptyScreenLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);
        tabPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        sort.setVisibility(View.VISIBLE);
        sortSpinner.setVisibility(View.VISIBLE);
    }

}
