/*
 * Covers the skills tab, a skill's content screen, playing its parts one after another, the
 * completed tab and the empty states. Activities are driven by hand through ActivityController:
 * openSkill builds SkillContentActivity from the intent MainActivity started, openPart pauses the
 * content, sets up a player and then stops the content, and followNext moves from one player to
 * the next in the same order. Every player built by play is collected in a static list that
 * tearDown closes. Several tests pause ShadowChoreographer so that the countdown after a part ends
 * runs with the looper clock.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.SkillContentActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.TabAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Issue 9: the skills tab, a skill's content and playing its workflows in a row. A tall screen lays
 * out every card and row of the seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SkillsTest {
    /**
     * Static, so it outlives each test; tearDown empties it after closing every controller in it.
     */
    private static final List<ActivityController<VideoPlayerActivity>> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        // Players are closed before closeWindows, and the list is cleared so the next test does
        // not close them again.
        players.forEach(TestApp::close);
        players.clear();
        TestApp.closeWindows();
    }

    private static ActivityController<VideoPlayerActivity> play(Intent intent) {
        // setup runs the player through create, start and resume; the controller just added is the
        // one returned.
        players.add(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup());
        return players.get(players.size() - 1);
    }

    private static MainActivity mainWithTabs() {
        // Signs in, opens main, and waits for its tab pages.
        return withTabs(TestApp.startSignedIn());
    }

    private static MainActivity withTabs(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Only two child pages are required here; the third, completed page is waited for
        // separately in completedTab.
        TestApp.waitUntil("both tab pages", () -> pager.getAdapter() != null && pager.getChildCount() == 2);
        return main;
    }

    private static int tabColor(TabLayout tabs, int i) {
        // Reads the text color of the tab's custom title view; the tests use it to tell the
        // selected tab from the others.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getCurrentTextColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the skills tab and waits for its cards. */
    private static RecyclerView skillsTab(MainActivity main, int cards) {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Clicks the tab's own view, as a user tap does, so the pager switches page.
        tabs.getTabAt(1).view.performClick();
        TestApp.idle();
        RecyclerView skills = main.findViewById(R.id.staticLayout);
        // Waits on the exact number of cards, so a list that is still loading or too long fails
        // after the wait.
        TestApp.waitUntil(cards + " skill cards", () -> skills.getChildCount() == cards);
        return skills;
    }

    private static ActivityController<SkillContentActivity> openSkill(MainActivity main, int card) {
        // The skills tab is expected to hold 2 cards; getNextStartedActivity consumes the intent
        // that the card click started.
        skillsTab(main, 2).getChildAt(card).performClick();
        ActivityController<SkillContentActivity> content = Robolectric.buildActivity(SkillContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView parts = content.get().findViewById(R.id.crop_image_menu_rotate_left);
        // The content screen is ready once its list shows all 3 parts.
        TestApp.waitUntil("parts", () -> parts.getChildCount() == 3);
        return content;
    }

    /** Taps a part: the skill content stops behind the player, as Android orders it. */
    private static ActivityController<VideoPlayerActivity> openPart(ActivityController<SkillContentActivity> content, int part) {
        RecyclerView parts = content.get().findViewById(R.id.crop_image_menu_rotate_left);
        parts.getChildAt(part).performClick();
        Intent intent = shadowOf(content.get()).getNextStartedActivity();
        // The part's position in the list is passed on as VIDEO_INDEX_KEY; -1 is the default when
        // the extra is missing.
        assertEquals(part, intent.getIntExtra("VIDEO_INDEX_KEY", -1));
        content.pause();
        ActivityController<VideoPlayerActivity> player = play(intent);
        // Stopping the content only after the player is set up means the player's resume comes
        // before the content's stop.
        content.stop();
        return player;
    }

    /** Plays the workflow to its end on the stand-in's media. */
    private static void playToEnd(VideoPlayerActivity player) {
        PlayerView view = player.findViewById(R.id.video_view);
        // Waits until the player view has a player and it reports STATE_ENDED; the label names the
        // workflow being played.
        TestApp.waitUntil("end of " + text(player.getWindow().getDecorView(), R.id.workflow_name),
                () -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // Idles after the end so that what the end posts, such as showing the next-part overlay,
        // has run before the caller checks.
        TestApp.idle();
    }

    /** The player starts the next one and finishes, as playNextVideo does on Android. */
    private static ActivityController<VideoPlayerActivity> followNext(ActivityController<VideoPlayerActivity> player) {
        // Consumes the intent for the next part and requires the current player to be finishing
        // already.
        Intent next = shadowOf(player.get()).getNextStartedActivity();
        assertTrue(player.get().isFinishing());
        // What the player posts on pausing (its last playback stats) runs before the next one starts, as on
        // Android: its pending frame is drawn first, then it pauses without moving the clock.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        player.pause();
        TestApp.idle();
        // The next player is set up before the old one is stopped and destroyed, the same order
        // openPart uses.
        ActivityController<VideoPlayerActivity> nextPlayer = play(next);
        player.stop().destroy();
        return nextPlayer;
    }

    @Test
    public void skillsTabListsTheUsersAssignedSkillsNewestFirst() {
        MainActivity main = mainWithTabs();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals("Workflows", tabs.getTabAt(0).getText());
        assertEquals("Skills", tabs.getTabAt(1).getText());
        // On start the first tab has the #4689F3 title and the second has white.
        assertEquals(Color.parseColor("#4689F3"), tabColor(tabs, 0));
        assertEquals(Color.WHITE, tabColor(tabs, 1));
        // The workflows page is the main list: loaded, and the groups listener ended its loading.
        View workflowsPage = ((ViewPager) main.findViewById(R.id.main_pager)).getChildAt(0);
        RecyclerView videos = workflowsPage.findViewById(R.id.videos);
        // Waits both for the 3 workflow rows and for the progress view to be gone, since the rows
        // can show before loading ends.
        TestApp.waitUntil("workflows", () -> videos.getChildCount() == 3 && workflowsPage.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, workflowsPage.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, workflowsPage.findViewById(R.id.no_workflows).getVisibility());

        RecyclerView skills = skillsTab(main, 2);
        // The tap also moves the pager to page 1, and the two tab colors swap.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(Color.WHITE, tabColor(tabs, 0));
        assertEquals(Color.parseColor("#4689F3"), tabColor(tabs, 1));
        // Newest enrolment first; the completed skill and the colleague's skill are not listed.
        View first = skills.getChildAt(0), second = skills.getChildAt(1);
        assertEquals("Safety round", text(first, R.id.version));
        assertEquals("Assigned by Chris Colleague", text(first, R.id.authContainer));
        assertEquals("3 parts", text(first, R.id.quality_rv));
        assertEquals("0 minutes", text(first, R.id.user_name));
        assertEquals("Onboarding", text(second, R.id.version));
        assertEquals("Assigned by Ada Admin", text(second, R.id.authContainer));
        assertEquals("2 parts", text(second, R.id.quality_rv));
        // The second card shows a progress of 33, and its bar is visible.
        assertEquals(33, ((ProgressBar) second.findViewById(R.id.rounded)).getProgress());
        assertEquals(View.VISIBLE, second.findViewById(R.id.rounded).getVisibility());
        // parent_matrix is the empty-state view, whose text the no-skills test reads, so it stays
        // hidden while cards are listed.
        assertEquals(View.GONE, main.findViewById(R.id.parent_matrix).getVisibility());
    }

    @Test
    public void aSkillShowsItsPartsInPlaylistOrderWithTrackedProgress() {
        MainActivity main = mainWithTabs();
        // Card 0 is the newest skill, "Safety round".
        SkillContentActivity content = openSkill(main, 0).get();
        assertEquals("Safety round", text(content.getWindow().getDecorView(), R.id.version));
        assertEquals("Skill", text(content.getWindow().getDecorView(), R.id.center_horizontal));
        assertEquals("3 parts", text(content.getWindow().getDecorView(), R.id.quality_rv));
        assertEquals("0 minutes", text(content.getWindow().getDecorView(), R.id.user_name));
        RecyclerView parts = content.findViewById(R.id.crop_image_menu_rotate_left);
        String[] titles = {"Forklift daily inspection", "Check the safety valve", "Replace the pump filter"};
        String[] steps = {"1 step", "1 step", "2 steps"};
        int[] progress = {0, 0, 50}; // the seed's tracking: 4 s watched of the pump's 8 s
        for (int i = 0; i < 3; i++) {
            View row = parts.getChildAt(i);
            assertEquals(titles[i], text(row, R.id.version));
            assertEquals(steps[i], text(row, R.id.text));
            // Parts are numbered in two digits: "01", "02", "03".
            assertEquals("0" + (i + 1), text(row, R.id.date_picker_actions));
            assertEquals(progress[i], ((ProgressBar) row.findViewById(R.id.rounded)).getProgress());
        }

        AppBarLayout appbar = content.findViewById(R.id.asConfigured);
        // Collapses without animation; collapsed, the cos view is invisible and video_view shows,
        // and expanding reverses both.
        appbar.setExpanded(false, false);
        TestApp.idle();
        assertEquals(View.INVISIBLE, content.findViewById(R.id.cos).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.video_view).getVisibility());
        appbar.setExpanded(true, false);
        TestApp.idle();
        assertEquals(View.VISIBLE, content.findViewById(R.id.cos).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.video_view).getVisibility());

        // The background_content view finishes the content screen.
        content.findViewById(R.id.background_content).performClick();
        assertTrue(content.isFinishing());
    }

    @Test
    public void playingAPartCountsDownToTheNextAndTheSkillRefreshesItsProgress() {
        MainActivity main = mainWithTabs();
        ActivityController<SkillContentActivity> content = openSkill(main, 0);
        // Opens part 1, the valve, so the countdown has a next part to go to.
        ActivityController<VideoPlayerActivity> player = openPart(content, 1);
        assertEquals("Check the safety valve", text(player.get().getWindow().getDecorView(), R.id.workflow_name));
        View overlay = player.get().findViewById(R.id.next_video_overlay);
        assertEquals(View.GONE, overlay.getVisibility());

        // Animation frames follow the clock, so the countdown can be watched (by default they run at once).
        ShadowChoreographer.setPaused(true);
        playToEnd(player.get());
        // On the end the overlay shows, but nothing is started right away.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(shadowOf(player.get()).peekNextStartedActivity());
        // Four seconds of the looper clock are still too few for the countdown to start the next
        // part.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(player.get()).peekNextStartedActivity());
        ActivityController<VideoPlayerActivity> ending = player;
        // The countdown's end makes the player finish, and followNext then plays part 2, the pump.
        TestApp.waitUntil("the countdown's end", () -> ending.get().isFinishing());
        player = followNext(player);
        assertEquals("Replace the pump filter", text(player.get().getWindow().getDecorView(), R.id.workflow_name));

        // Back: the valve's player reported what was watched; the skill content starts again and refreshes.
        player.get().findViewById(R.id.close_video).performClick();
        // Pausing the player, restarting and resuming the content, and only then stopping the
        // player follows the order of a back navigation.
        player.pause();
        content.restart().resume();
        player.stop();
        RecyclerView parts = content.get().findViewById(R.id.crop_image_menu_rotate_left);
        TestApp.waitUntil("the valve part completed",
                () -> parts.getChildAt(1).findViewById(R.id.chip2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, parts.getChildAt(1).findViewById(R.id.rounded).getVisibility());

        // Issue 16: the skill's card on the next start counts the watched valve (4 s) beside the pump's 4 s, of 16 s.
        View card = skillsTab(withTabs(TestApp.fromSplash()), 2).getChildAt(0);
        assertEquals("Safety round", text(card, R.id.version));
        // Trace: the valve's 4 s plus the pump's 4 s is 8 s watched of 16 s, which gives 50.
        assertEquals(50, ((ProgressBar) card.findViewById(R.id.rounded)).getProgress());
    }

    /** Issue 16: a third tab lists the completed skills on their completed cards. */
    @Test
    public void theCompletedTabListsTheCompletedSkills() {
        MainActivity main = mainWithTabs();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // The third tab is titled "Completed".
        assertEquals("Completed", tabs.getTabAt(2).getText());
        View page = completedTab(main);
        RecyclerView completed = page.findViewById(R.id.staticLayout);
        TestApp.waitUntil("the completed card", () -> completed.getChildCount() == 1);
        View card = completed.getChildAt(0);
        assertEquals("Onboarding", text(card, R.id.version));
        // A completed card shows only the skill's name: parts, minutes, progress and the assigning
        // line are all gone.
        for (int id : new int[]{R.id.quality_rv, R.id.user_name, R.id.rounded, R.id.authContainer})
            assertEquals(View.GONE, card.findViewById(id).getVisibility());
        // The completed page's own empty state is hidden while it has a card.
        assertEquals(View.GONE, page.findViewById(R.id.parent_matrix).getVisibility());
    }

    /** Taps the completed tab and returns its page. */
    private static View completedTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).view.performClick();
        TestApp.idle();
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The page counts as ready once the adapter's third fragment has a view; that view is
        // returned as the page.
        TestApp.waitUntil("the completed page", () -> ((TabAdapter) pager.getAdapter()).getItem(2).getView() != null);
        return ((TabAdapter) pager.getAdapter()).getItem(2).getView();
    }

    @Test
    public void nextPlaysAtOnceAndCancelHidesTheOverlayAndShowsTheControls() {
        MainActivity main = mainWithTabs();
        ActivityController<VideoPlayerActivity> player = openPart(openSkill(main, 0), 0);
        ShadowChoreographer.setPaused(true);
        playToEnd(player.get());
        // Next plays the following part without waiting for the countdown.
        player.get().findViewById(R.id.next_video_play).performClick();
        player = followNext(player);
        assertEquals("Check the safety valve", text(player.get().getWindow().getDecorView(), R.id.workflow_name));
        playToEnd(player.get());
        View overlay = player.get().findViewById(R.id.next_video_overlay);
        PlayerView view = player.get().findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the overlay shows, the player's controls are hidden; cancelling swaps the two.
        assertTrue(!view.isControllerVisible());
        player.get().findViewById(R.id.next_video_cancel).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(view.isControllerVisible());
        // Neither the cancelled countdown nor the one of the player left by Next plays anything.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(player.get()).peekNextStartedActivity());
        // The player is not finishing, so cancelling left it open on the ended part.
        assertTrue(!player.get().isFinishing());
    }

    @Test
    public void aWorkflowOfTheListPlaysAloneAndEndsWithoutTheOverlay() {
        MainActivity main = mainWithTabs();
        RecyclerView videos = ((ViewPager) main.findViewById(R.id.main_pager)).getChildAt(0).findViewById(R.id.videos);
        // The workflows list holds 3 rows; row 0 is "Forklift daily inspection".
        TestApp.waitUntil("workflows", () -> videos.getChildCount() == 3);
        videos.getChildAt(0).performClick();
        // Played from the workflows list, not from a skill, so there is no next part to count down
        // to.
        ActivityController<VideoPlayerActivity> player = play(shadowOf(main).getNextStartedActivity());
        assertEquals("Forklift daily inspection", text(player.get().getWindow().getDecorView(), R.id.workflow_name));
        ShadowChoreographer.setPaused(true);
        playToEnd(player.get());
        // Even after 6 s the overlay stays hidden and nothing is started.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.get().findViewById(R.id.next_video_overlay).getVisibility());
        assertNull(shadowOf(player.get()).peekNextStartedActivity());
    }

    /** Issue 22 (14): a skill whose parts' progress cannot be read still lists its parts, and the loading ends. */
    @Test
    public void aSkillWithoutItsProgressStillListsItsParts() {
        // The backend fails the POST requests whose path matches the given pattern, so reading the
        // parts' progress fails.
        TestApp.backend("config", "{\"fail\":\"POST .*/userSkills/parts/.*\"}");
        SkillContentActivity content = openSkill(mainWithTabs(), 0).get();
        RecyclerView parts = content.findViewById(R.id.crop_image_menu_rotate_left);
        ViewGroup screen = (ViewGroup) parts.getParent();
        // The view right after the parts list in its parent is expected gone, so loading ends even
        // though the progress request failed.
        assertEquals(View.GONE, screen.getChildAt(screen.indexOfChild(parts) + 1).getVisibility());
        assertEquals("Replace the pump filter", text(parts.getChildAt(2), R.id.version));
    }

    @Test
    public void aUserWithNoAssignedSkillsSeesTheEmptyState() {
        // This account has no assigned skills, and it is signed in before the app starts from the
        // splash.
        TestApp.signIn("admin@example.com", "admin789");
        MainActivity main = withTabs(TestApp.fromSplash());
        TestApp.waitUntil("empty state", () -> main.findViewById(R.id.parent_matrix).getVisibility() == View.VISIBLE);
        assertEquals("No skills to do", text(main.findViewById(R.id.parent_matrix), R.id.version));
        // With no skills the list is hidden and the empty state shows in its place; the completed
        // tab has an empty state of its own.
        assertEquals(View.GONE, main.findViewById(R.id.staticLayout).getVisibility());
        View completed = completedTab(main);
        TestApp.waitUntil("completed empty state", () -> completed.findViewById(R.id.parent_matrix).getVisibility() == View.VISIBLE);
        assertEquals("No completed skills", text(completed.findViewById(R.id.parent_matrix), R.id.version));
    }

    @Test
    public void backFromSettingsShowsTheMainToolbarOverTheTabsAgain() {
        MainActivity main = mainWithTabs();
        main.findViewById(R.id.avatar).performClick();
        TestApp.idle();
        // Settings swaps the main toolbar area for its own toolbar and hides the workspaces view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_toolbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.workspaces).getVisibility());
        main.findViewById(R.id.backArrow).performClick();
        TestApp.idle();
        assertEquals(View.GONE, main.findViewById(R.id.settings_toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.workspaces).getVisibility());
        // Back removes the settings fragment, leaving the main container empty.
        assertNull(TestApp.fragmentIn(main, R.id.mainContainer));
    }
}
