/*
 * Drives the signed-in main screen under Robolectric against the test backend, which is reset
 * before each test, and checks the workflows list, the workspace and sort spinners, likes, and the
 * intents a card sends. Helpers reach the list through page 0 of the main pager and read rows as
 * the RecyclerView's laid-out children, so each assertion sees what is on screen after the main
 * looper idles. Tests that need a second launch finish the first activity and start again from the
 * splash, which is how saved choices and server-side likes are checked. Server state is read
 * directly through the database service with the saved ID token.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.SearchActivity;
import com.fenvano.activities.ShareWorkflowActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.WorkflowVideosAdapter;
import com.fenvano.adapters.TabAdapter;
import com.fenvano.fragments.WorkflowsFragment;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.models.Workspace;
import com.fenvano.services.ProxyRedirectApiService;
import com.fenvano.util.Helper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 4: the main screen's workflows list, workspaces, sorting and likes, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainListTest {
    /**
     * Titles of the three published workflows; newest first they come as FORK, VALVE, PUMP, and
     * sorted by title as VALVE, FORK, PUMP.
     */
    private static final String PUMP = "Replace the pump filter", VALVE = "Check the safety valve", FORK = "Forklift daily inspection";

    @Before
    public void setUp() {
        // Every test starts from the same backend data, so likes, workspace choices and config
        // changes made by one test do not reach the next.
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        TestApp.closeWindows();
    }

    private static RecyclerView list(MainActivity main) {
        // Valid only once the fragment's view exists; workflows first waits for the pager's
        // adapter.
        return workflows(main).getView().findViewById(R.id.videos);
    }

    /** The workflows tab: page 0 of the main pager, once the tabs have started. */
    private static WorkflowsFragment workflows(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The adapter is set only after the tabs start; calling getItem earlier would meet a null
        // adapter.
        TestApp.waitUntil("the tabs", () -> pager.getAdapter() != null);
        return (WorkflowsFragment) ((TabAdapter) pager.getAdapter()).getItem(0);
    }

    /** The titles of the rows on screen, top to bottom. */
    private static List<String> titles(MainActivity main) {
        // Idles first so pending adapter updates are laid out; only attached children are read, so
        // a row scrolled off screen is not listed.
        TestApp.idle();
        RecyclerView rv = list(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.title));
        return out;
    }

    private static View row(MainActivity main, String title) {
        RecyclerView rv = list(main);
        for (int i = 0; i < rv.getChildCount(); i++) if (text(rv.getChildAt(i), R.id.title).equals(title)) return rv.getChildAt(i);
        // The message lists the titles that were found, to show what the screen held instead.
        throw new AssertionError("no row " + title + " in " + titles(main));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean liked(View row) {
        ImageView like = row.findViewById(R.id.like);
        // The liked state is read from the resource the icon's drawable was built from, since the
        // row exposes no liked flag.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_full;
    }

    private static MainActivity startWithList() {
        MainActivity main = TestApp.startSignedIn();
        waitForWorkspaces(main);
        // Three rows means the full published list has loaded.
        TestApp.waitUntil("rows", () -> titles(main).size() == 3);
        return main;
    }

    private static void waitForWorkspaces(MainActivity main) {
        Spinner ws = main.findViewById(R.id.workspaces_spinner);
        // A count above zero means the workspaces request has returned; the idle that follows lets
        // the selection and the list react to it.
        TestApp.waitUntil("workspaces", () -> ws.getAdapter().getCount() > 0);
        TestApp.idle();
    }

    /** The next start of the app, signed in as before: the splash routes to a new main screen. */
    private static MainActivity nextStart(MainActivity previous) {
        // Finishing the old screen before the splash runs leaves one live main screen for the
        // helpers to read.
        previous.finish();
        MainActivity main = TestApp.fromSplash();
        waitForWorkspaces(main);
        return main;
    }

    /** The signed-in user's userLikes document as the stand-in keeps it. */
    private static String likesOnServer() throws Exception {
        // execute() runs the request synchronously; the workflows field comes back as its JSON
        // text, e.g. ["wf-valve"] for the starting data, so callers test it with contains or
        // equals.
        return String.valueOf(ProxyRedirectApiService.getDatabaseService().getDocument(TestApp.idToken(), "userLikes", "uid-user").execute().body().get("workflows"));
    }

    @Test
    public void mainScreenLoadsTheUserAndKeepsTokenLanguagesAndLocation() {
        MainActivity main = TestApp.startSignedIn();
        TextView bubble = main.findViewById(R.id.notification_value);
        // The notification bubble and the saved IP appearing show the start-up requests have
        // returned before the saved values are read.
        TestApp.waitUntil("notification poll", () -> bubble.getText().toString().equals("1"));
        TestApp.waitUntil("location", () -> !Helper.getSavedString(main, "SAVED_IP").isEmpty());

        assertEquals("Test User", Helper.getUser(main).getDisplayName());
        assertEquals("org1", Helper.getSavedString(main, "user_organisation"));
        assertEquals(TestApp.idToken(), Helper.getSavedString(main, "USER_TOKEN"));
        assertTrue(Helper.getSavedString(main, "ALL_LANGUAGES").contains("\"en\":\"English\""));
        assertEquals("30.2741", Helper.getSavedString(main, "SAVED_LATITUDE"));
        assertEquals("120.1551", Helper.getSavedString(main, "SAVED_LONGITUDE"));
        assertEquals("127.0.0.1", Helper.getSavedString(main, "SAVED_IP"));
        ImageView avatar = main.findViewById(R.id.avatar);
        TestApp.waitUntil("avatar", () -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_avatar);
    }

    @Test
    public void theLoadedListShowsAtOnceNewestFirstWithEachCard() {
        MainActivity main = TestApp.startSignedIn();
        WorkflowsFragment home = workflows(main);
        // One main-thread task at a time: the rows must be there when the workflows arrive, not
        // only once the workspaces (asked for after them) have loaded.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Capped at 20 seconds, so a list that never arrives fails the asserts below instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (home.videoList.isEmpty() && System.currentTimeMillis() < end) {
            if (!looper.isIdle()) looper.runOneTask();
            else Thread.yield();
        }
        // A zero workspace count at this point proves the rows appeared before the workspaces
        // loaded.
        assertEquals(0, ((Spinner) main.findViewById(R.id.workspaces_spinner)).getAdapter().getCount());
        assertEquals(3, ((WorkflowVideosAdapter) list(main).getAdapter()).videos.size());

        assertEquals(Arrays.asList(FORK, VALVE, PUMP), titles(main));
        View pump = row(main, PUMP);
        assertEquals("0:08", text(pump, R.id.duration));
        assertEquals("2 steps", text(pump, R.id.steps_number));
        assertEquals("Ada Admin", text(pump, R.id.uploader_name));
        // The age depends on the current date, so only its form is checked.
        assertTrue(text(pump, R.id.period), text(pump, R.id.period).matches("\\d+ years? ago"));
        assertEquals("1 step", text(row(main, FORK), R.id.steps_number));
        assertEquals("Chris Colleague", text(row(main, FORK), R.id.uploader_name));
    }

    @Test
    public void anOrganisationWithoutPublishedWorkflowsShowsTheEmptyState() throws Exception {
        TestApp.signIn("other@example.org", "secret000");
        // Patching wf-other to unpublished before the main screen starts is what leaves this
        // organisation's list empty.
        JsonObject unpublish = JsonParser.parseString("{\"data\":{\"published\":false}}").getAsJsonObject();
        assertTrue(ProxyRedirectApiService.getDatabaseService().patchDocument(TestApp.idToken(), "workflows", "wf-other", unpublish).execute().isSuccessful());

        MainActivity main = TestApp.fromSplash();
        View empty = workflows(main).getView().findViewById(R.id.no_workflows);
        TestApp.waitUntil("empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void choosingAWorkspaceFiltersTheListAndIsRestoredOnTheNextStart() {
        MainActivity main = startWithList();
        Spinner ws = main.findViewById(R.id.workspaces_spinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ws.getAdapter().getCount(); i++) names.add(ws.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList("All workspaces", "General", "Safety"), names);

        // Spinner positions follow the names above: 0 is All workspaces, 1 General, 2 Safety.
        ws.setSelection(2);
        TestApp.waitUntil("Safety only", () -> titles(main).equals(Arrays.asList(VALVE)));
        assertEquals("Safety", text(main.getWindow().getDecorView(), R.id.current_workspace));
        ws.setSelection(0);
        TestApp.waitUntil("all again", () -> titles(main).equals(Arrays.asList(FORK, VALVE, PUMP)));
        ws.setSelection(1);
        TestApp.waitUntil("General only", () -> titles(main).equals(Arrays.asList(PUMP)));

        // The General choice made last must come back on the next start, both as the selection and
        // as the list filter.
        MainActivity next = nextStart(main);
        TestApp.waitUntil("General restored", () -> titles(next).equals(Arrays.asList(PUMP)));
        assertEquals(1, ((Spinner) next.findViewById(R.id.workspaces_spinner)).getSelectedItemPosition());
        assertEquals("General", text(next.getWindow().getDecorView(), R.id.current_workspace));
    }

    @Test
    public void sortingReordersTheList() {
        MainActivity main = startWithList();
        Spinner sort = main.findViewById(R.id.sort_spinner);
        assertEquals("Alphabetically", sort.getAdapter().getItem(0).toString());
        // Position 0 sorts by title, so the first letters C, F and R give VALVE, FORK, PUMP;
        // position 1 restores the newest-first order.
        sort.setSelection(0);
        TestApp.waitUntil("alphabetical", () -> titles(main).equals(Arrays.asList(VALVE, FORK, PUMP)));
        sort.setSelection(1);
        TestApp.waitUntil("last updated", () -> titles(main).equals(Arrays.asList(FORK, VALVE, PUMP)));
    }

    @Test
    public void likesAreRecordedAndComeBackOnTheNextLoad() throws Exception {
        MainActivity main = startWithList();
        assertTrue(liked(row(main, VALVE)));
        assertFalse(liked(row(main, PUMP)));

        // The icon flips at once, before the server answers; the wait that follows checks that the
        // like then reaches the userLikes document.
        row(main, PUMP).findViewById(R.id.like).performClick();
        assertTrue(liked(row(main, PUMP)));
        TestApp.waitUntil("pump liked on the server", () -> call(() -> likesOnServer()).contains("wf-pump"));
        row(main, VALVE).findViewById(R.id.like).performClick();
        assertFalse(liked(row(main, VALVE)));
        TestApp.waitUntil("valve unliked on the server", () -> !call(() -> likesOnServer()).contains("wf-valve"));

        MainActivity next = nextStart(main);
        TestApp.waitUntil("rows", () -> titles(next).size() == 3);
        // Likes arrive from the server on the new load, so the wait covers their request finishing
        // after the rows appear.
        TestApp.waitUntil("likes loaded", () -> liked(row(next, PUMP)));
        assertFalse(liked(row(next, VALVE)));
    }

    @Test
    public void aFailedLikePutsTheIconBack() throws Exception {
        // The like call carries the ID token saved at start-up; once it has expired the like
        // endpoint refuses it.
        TestApp.backend("config", "{\"tokenSeconds\":2}");
        // With two-second tokens, the 2.5-second sleep leaves the token saved at start-up expired
        // before the tap.
        MainActivity main = startWithList();
        Thread.sleep(2500);

        row(main, PUMP).findViewById(R.id.like).performClick();
        assertTrue(liked(row(main, PUMP)));
        // The icon shows liked first, then goes back to unliked once the refused call fails.
        TestApp.waitUntil("icon put back", () -> !liked(row(main, PUMP)));
        // The server still holds only the starting like.
        assertEquals("[\"wf-valve\"]", likesOnServer());
    }

    @Test
    public void aCardOpensThePlayerAndTheShareScreen() {
        MainActivity main = startWithList();
        row(main, VALVE).findViewById(R.id.root).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the tapped workflow as the first entry of the wrapped list.
        assertEquals("wf-valve", ((List<WorkflowVideo>) Parcels.unwrap(play.getParcelableExtra("VIDEO_KEY"))).get(0).getId());

        row(main, PUMP).findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareWorkflowActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("wf-pump", share.getStringExtra("id"));
    }

    @Test
    public void searchOpensWithTheWorkspacesEvenBeforeTheyLoad() {
        MainActivity early = TestApp.startSignedIn();
        // When tapped before the workspaces load, the search is given an empty list.
        early.findViewById(R.id.search).performClick();
        SearchActivity search = TestApp.follow(early, SearchActivity.class);
        assertEquals(0, ((Spinner) search.findViewById(R.id.workspaces_spinner)).getAdapter().getCount());

        MainActivity main = nextStart(early);
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        List<Workspace> passed = Parcels.unwrap(intent.getParcelableExtra("WORKSPACES"));
        // After a full start the search gets the same three entries the spinner shows, the third
        // being the Safety workspace.
        assertEquals(3, passed.size());
        assertEquals("g-safety", passed.get(2).getId());
    }

    /**
     * Lets a lambda throw checked exceptions; call turns them into an AssertionError so waitUntil
     * conditions can use likesOnServer.
     */
    private interface Io<T> {
        T get() throws Exception;
    }

    private static <T> T call(Io<T> io) {
        try {
            return io.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
