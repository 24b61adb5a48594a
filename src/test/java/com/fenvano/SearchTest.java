/*
 * Tests the search screen against the backend's fixed workflows. A signed-in main screen with a
 * chosen workspace opens SearchActivity, and text typed into its field drives searches whose
 * results split into a title tab and a content tab of a ViewPager. Helpers read the tab labels and
 * the titles of laid-out rows. waitForResults polls until both tabs match the expected labels and
 * ordered lists, because answers arrive asynchronously. The tests cover likes, opening and sharing
 * a row, the empty and no-match states, workspace and sort changes, superseded searches, and a
 * rebuilt or closed screen.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.SearchActivity;
import com.fenvano.activities.ShareWorkflowActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.models.WorkflowVideo;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 6: searching workflows from the main screen, on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest {
    /**
     * Titles of the backend's three workflows; "the" appears in the first two titles but not in
     * FORK's, which is why that query gets two title hits.
     */
    private static final String PUMP = "Replace the pump filter", VALVE = "Check the safety valve", FORK = "Forklift daily inspection";

    @Before
    public void setUp() {
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        TestApp.closeWindows();
    }

    /** The main screen once its workspaces have loaded, with the workspace at the given position chosen. */
    private static MainActivity mainWithWorkspace(int position) {
        MainActivity main = TestApp.startSignedIn();
        Spinner ws = main.findViewById(R.id.workspaces_spinner);
        // Selecting before the adapter has items would have nothing to select, so this waits for
        // the workspaces to load and idles once more so the adapter settles.
        TestApp.waitUntil("workspaces", () -> ws.getAdapter().getCount() > 0);
        TestApp.idle();
        ws.setSelection(position);
        // Idles so the selection is handled before the search screen is opened from this main
        // screen.
        TestApp.idle();
        return main;
    }

    private static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.search).performClick();
        return TestApp.follow(main, SearchActivity.class);
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(text);
    }

    private static String tab(SearchActivity search, int i) {
        TabLayout tabs = search.findViewById(R.id.top_navigation);
        // Tabs use a custom view, so the label is read from its R.id.label text, such as "In the
        // title 2".
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.label)).getText().toString();
    }

    private static RecyclerView results(SearchActivity search, int page) {
        // Asks the pager's adapter for the fragment of that page, 0 for titles and 1 for content,
        // and takes the result list from its view.
        Fragment f = (Fragment) ((ViewPager) search.findViewById(R.id.tabPager2)).getAdapter().instantiateItem(search.findViewById(R.id.tabPager2), page);
        return f.getView().findViewById(R.id.videos);
    }

    private static List<String> titles(SearchActivity search, int page) {
        // Idles first so pending adapter updates are laid out; only rows attached as children are
        // read, so rows beyond the screen's height would be missing from the list.
        TestApp.idle();
        RecyclerView rv = results(search, page);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return out;
    }

    private static View row(SearchActivity search, int page, String title) {
        RecyclerView rv = results(search, page);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) return rv.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static boolean liked(View row) {
        ImageView like = row.findViewById(R.id.like);
        // Whether a row is liked is judged by the resource the like icon's drawable was created
        // from, which Robolectric's drawable shadow records.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_full;
    }

    private static void waitForResults(SearchActivity search, String title, List<String> titles, String content, List<String> contents) {
        // List equality depends on order, so the wait also checks the sort order of both tabs.
        TestApp.waitUntil(title + " / " + content, () -> tab(search, 0).equals(title) && tab(search, 1).equals(content)
                && titles(search, 0).equals(titles) && titles(search, 1).equals(contents));
    }

    @Test
    public void typingSearchesAndSplitsTheResultsIntoTitleAndContentTabs() {
        SearchActivity search = openSearch(mainWithWorkspace(0));
        type(search, "the");
        // All three workflows match "the" in their content, listed in the same order the
        // last-updated sort gives later.
        waitForResults(search, "In the title 2", Arrays.asList(VALVE, PUMP), "In the content 3", Arrays.asList(FORK, VALVE, PUMP));
        // VALVE comes back already liked from the backend, so this waits for the like state to
        // show.
        TestApp.waitUntil("likes", () -> liked(row(search, 0, VALVE)));

        row(search, 0, PUMP).findViewById(R.id.like).performClick();
        // Checked right after the click, so the filled icon must be set without waiting for the
        // backend.
        assertTrue(liked(row(search, 0, PUMP)));
        // Tapping a content-tab row opens it in the player, with the workflow as a Parceler extra.
        row(search, 1, FORK).findViewById(R.id.root).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("wf-fork", ((WorkflowVideo) Parcels.unwrap(play.getParcelableExtra("VIDEO_KEY"))).getId());
        row(search, 0, VALVE).findViewById(R.id.share).performClick();
        Intent share = shadowOf(search).getNextStartedActivity();
        assertEquals(ShareWorkflowActivity.class.getName(), share.getComponent().getClassName());
        // Sharing passes only the workflow id, as a plain string extra.
        assertEquals("wf-valve", share.getStringExtra("id"));

        // The like is kept: a new search shows it.
        type(search, "pump");
        waitForResults(search, "In the title 1", Arrays.asList(PUMP), "In the content 0", new ArrayList<>());
        TestApp.waitUntil("pump liked", () -> liked(row(search, 0, PUMP)));
    }

    @Test
    public void clearingShowsTheEmptyStateAndNoMatchTheNoResultsState() {
        SearchActivity search = openSearch(mainWithWorkspace(0));
        View pager = search.findViewById(R.id.tabPager2), empty = search.findViewById(R.id.empty_screen_layout);
        // The activity's own no-results view (each results page has one of that id too).
        View none = ((ViewGroup) pager.getParent()).getChildAt(2);
        // Guards the child index, so a change in the layout's child order fails here before the
        // visibility checks.
        assertEquals(R.id.no_results_layout, none.getId());
        type(search, "cartridge");
        // "cartridge" matches only PUMP's content, and no title.
        waitForResults(search, "In the title 0", new ArrayList<>(), "In the content 1", Arrays.asList(PUMP));
        assertEquals(View.VISIBLE, pager.getVisibility());

        type(search, "");
        TestApp.idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty query shows the empty state and hides the pager as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, pager.getVisibility());

        type(search, "zebra");
        TestApp.waitUntil("no results", () -> none.getVisibility() == View.VISIBLE);
        // No match shows the no-results view instead, and the empty state goes GONE.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.INVISIBLE, pager.getVisibility());
    }

    @Test
    public void theLastWorkspaceIsPreselectedAndChoosingOneReRunsTheQuery() {
        SearchActivity search = openSearch(mainWithWorkspace(2));
        Spinner ws = search.findViewById(R.id.workspaces_spinner);
        // MainActivity's chosen workspace, position 2, must arrive preselected here, named Safety.
        assertEquals(2, ws.getSelectedItemPosition());
        assertEquals("Safety", ((TextView) search.findViewById(R.id.current_workspace)).getText().toString());
        type(search, "the");
        waitForResults(search, "In the title 1", Arrays.asList(VALVE), "In the content 1", Arrays.asList(VALVE));

        // Changing the workspace reruns "the" without retyping: position 1 holds only PUMP, and
        // position 0 brings back all three.
        ws.setSelection(1);
        waitForResults(search, "In the title 1", Arrays.asList(PUMP), "In the content 1", Arrays.asList(PUMP));
        ws.setSelection(0);
        waitForResults(search, "In the title 2", Arrays.asList(VALVE, PUMP), "In the content 3", Arrays.asList(FORK, VALVE, PUMP));
    }

    @Test
    public void sortingReordersTheResults() {
        SearchActivity search = openSearch(mainWithWorkspace(0));
        type(search, "the");
        waitForResults(search, "In the title 2", Arrays.asList(VALVE, PUMP), "In the content 3", Arrays.asList(FORK, VALVE, PUMP));
        Spinner sort = search.findViewById(R.id.sort_spinner);
        sort.setSelection(0);
        // Position 0 sorts titles alphabetically, Check, Forklift, Replace; the title tab keeps
        // VALVE before PUMP, as alphabetical order also gives.
        TestApp.waitUntil("alphabetical", () -> titles(search, 1).equals(Arrays.asList(VALVE, FORK, PUMP)) && titles(search, 0).equals(Arrays.asList(VALVE, PUMP)));
        sort.setSelection(1);
        // Position 1 restores the last-updated order, the same order in which the results first
        // came.
        TestApp.waitUntil("last updated", () -> titles(search, 1).equals(Arrays.asList(FORK, VALVE, PUMP)));
    }

    /** Issues 22 (1) and 21 (17): a search cleared before it runs, or replaced while its workflows load, leaves nothing. */
    @Test
    public void aClearedOrReplacedSearchLeavesNothingBehind() {
        SearchActivity search = openSearch(mainWithWorkspace(0));
        View empty = search.findViewById(R.id.empty_screen_layout);
        Spinner ws = search.findViewById(R.id.workspaces_spinner);
        type(search, "the");
        type(search, "");
        // Typed and cleared at once, then 2000 ms of run time for any pending search to land; the
        // empty state must still show after it.
        TestApp.runFor(2000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Changing the workspace with an empty query must not start a search either.
        ws.setSelection(1);
        TestApp.runFor(2000);
        assertEquals(View.VISIBLE, empty.getVisibility());

        ws.setSelection(0);
        // From here on, the backend delays GET requests whose path matches the workflows pattern,
        // so a search's workflows are still loading when the next query is typed.
        TestApp.backend("config", "{\"slow\":\"GET .*/workflows/.*\"}");
        type(search, "the");
        // Waits only until the first search's answer has replaced the empty state, then replaces
        // that search while its workflows are delayed.
        TestApp.waitUntil("the search's answer", () -> empty.getVisibility() == View.GONE);
        type(search, "forklift");
        // Only the forklift results may show; the delayed workflows of the "the" search must not
        // overwrite them.
        waitForResults(search, "In the title 1", Arrays.asList(FORK), "In the content 0", new ArrayList<>());
    }

    /** Issue 21 (8, 22): rebuilt by the system, the screen keeps each tab's part; closed, it takes late answers quietly. */
    @Test
    public void aRebuiltSearchKeepsItsTabsAndAClosedOneTakesLateAnswersQuietly() {
        MainActivity main = mainWithWorkspace(0);
        main.findViewById(R.id.search).performClick();
        // Built by hand from the intent that main started, so the test holds the controller needed
        // to recreate and close the screen.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate rebuilds the activity as on a configuration change, and get then returns the
        // new instance, which must still fill both tabs.
        screen.recreate();
        SearchActivity search = screen.get();
        type(search, "the");
        waitForResults(search, "In the title 2", Arrays.asList(VALVE, PUMP), "In the content 3", Arrays.asList(FORK, VALVE, PUMP));

        TestApp.backend("config", "{\"slow\":\"GET .*/workflows/.*\"}");
        type(search, "cartridge");
        // The content page's progress view sits beside its list, in the list's parent.
        View loading = ((View) results(search, 1).getParent()).findViewById(R.id.progress);
        TestApp.waitUntil("the workflows asked for", () -> loading.getVisibility() == View.VISIBLE);
        TestApp.close(screen);
        // Closed while the delayed workflows are still outstanding, then run on for 3000 ms so
        // they arrive; no assertion follows, so the test fails only if handling those late answers
        // throws.
        TestApp.runFor(3000);
    }
}
