/*
 * Opens the video player from the main list against the test backend and checks playback controls,
 * the step list, settings, transcript search, diagrams, the analytics written on exit, and how
 * missing qualities, languages or failing requests are handled. Every test goes through start or
 * open: start taps the workflow's card and builds the player activity from the intent the main
 * screen sent, and open also turns audio off and waits for a paused READY player. The controller
 * and player fields hold that activity for the helpers and for tearDown. Backend data is read or
 * rewritten over HTTPS as the test user through db, and a config call can make chosen requests
 * fail.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.StepListAdapter;
import com.fenvano.adapters.StepsSearchResultGroupedAdapter;
import com.fenvano.fragments.DiagramsFragment;
import com.fenvano.fragments.StepsListFragment;
import com.fenvano.fragments.VideoSettingsFragment;
import com.fenvano.fragments.VideoStepsSearchFragment;
import com.fenvano.models.VideoStep;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Issue 7: the player, from a workflow tapped in the main list. The stand-in's step media are PCM WAV
 * files: ExoPlayer loads them with their side-loaded WebVTT tracks and plays them through READY to
 * ENDED. With the audio output off (see open), media time runs on Robolectric's clock, so it moves
 * only while a test idles with time.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Title of the workflow every test opens; its two steps are st-pump-1 and st-pump-2.
     */
    private static final String PUMP = "Replace the pump filter";

    /**
     * Null until start finds the card; tearDown closes it only when a test got that far.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;

    @Before
    public void setUp() {
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        // The player activity is closed before the remaining windows.
        if (controller != null) TestApp.close(controller);
        TestApp.closeWindows();
    }

    @Test
    public void playsTheWorkflowStepByStep() {
        open(PUMP);
        assertEquals("01. Shut off the pump", text(R.id.step_number_title));
        assertEquals(PUMP, text(R.id.workflow_name));
        // Opening the player counts one view on the workflow document.
        assertEquals(1, db("GET", "workflows/wf-pump", null).getAsJsonObject().get("views").getAsInt());
        // The first step's 720 file is loaded; 720 is the quality checked at start, as the
        // settings test shows.
        assertTrue(exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-1-720.wav"));
        // Three track groups: the audio, then the English and the Chinese subtitles.
        assertEquals("[null, en, zh]", languages());
        assertFalse(exo().getPlayWhenReady());

        click(R.id.exo_play);
        assertTrue(exo().getPlayWhenReady());
        click(R.id.exo_pause);
        assertFalse(exo().getPlayWhenReady());
        click(R.id.exo_rew);
        // Rewind returns to 0, and fast-forward then lands at 4000 ms within a 1 ms delta.
        assertEquals(0, exo().getCurrentPosition());
        click(R.id.exo_ffwd);
        assertEquals(4000, exo().getCurrentPosition(), 1);

        click(R.id.exo_next_new);
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).equals("02. Swap the filter cartridge"));
        // On the last step the next button shows the grey icon; back on the first step it shows
        // the normal one.
        assertEquals(R.drawable.ic_next_grey, shadowOf(((ImageView) player.findViewById(R.id.exo_next_new)).getDrawable()).getCreatedFromResId());
        click(R.id.exo_prev_new);
        TestApp.waitUntil("first step again", () -> text(R.id.step_number_title).startsWith("01."));
        assertEquals(R.drawable.ic_next, shadowOf(((ImageView) player.findViewById(R.id.exo_next_new)).getDrawable()).getCreatedFromResId());

        click(R.id.exo_play);
        // With autoplay on, playback runs on through the second step, so the end is reached at
        // window 1.
        TestApp.waitUntil("the end", () -> exo().getPlaybackState() == Player.STATE_ENDED);
        assertEquals(1, exo().getCurrentWindowIndex());
        click(R.id.close_video);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theStepListJumpsToAnotherStep() {
        open(PUMP);
        click(R.id.steps_menu);
        StepsListFragment list = (StepsListFragment) TestApp.fragmentIn(player, R.id.root);
        View view = list.getView();
        assertEquals(PUMP, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("2 steps", ((TextView) view.findViewById(R.id.steps_number)).getText().toString());
        RecyclerView steps = view.findViewById(R.id.steps);
        // row scrolls each position into place, so both view holders exist.
        View first = row(steps, 0), second = row(steps, 1);
        assertEquals("01. Shut off the pump", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("0:04", ((TextView) first.findViewById(R.id.duration)).getText().toString());
        // The current step's row is white.
        assertEquals(Color.WHITE, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(View.VISIBLE, second.findViewById(R.id.diagram_existing).getVisibility());
        // The second step's poster is a storage path: the list has it signed into a media URL.
        VideoStep swap = ((StepListAdapter) steps.getAdapter()).steps.get(1);
        // Signing happens asynchronously, so the test waits for the poster to become an https URL.
        TestApp.waitUntil("signed poster", () -> swap.getPoster().startsWith("https://"));
        assertEquals("https://media.proxy.example/dh-media.oss-cn-hangzhou.aliyuncs.com/poster-pump.jpg", swap.getPoster());

        second.performClick();
        TestApp.idle();
        // Tapping a step closes the list, moves to that step's window and starts playing.
        assertNull(TestApp.fragmentIn(player, R.id.root));
        assertEquals(1, exo().getCurrentWindowIndex());
        assertTrue(exo().getPlayWhenReady());
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).startsWith("02."));
    }

    @Test
    public void settingsChangeSubtitlesQualitySpeedAndAutoplay() {
        open(PUMP);
        VideoSettingsFragment settings = openSettings();
        RecyclerView subtitles = settings.getView().findViewById(R.id.subtitles_rv);
        RecyclerView qualities = settings.getView().findViewById(R.id.quality_rv);
        RecyclerView speeds = settings.getView().findViewById(R.id.speed_rv);
        // labels marks each checked row with *, so English is the selected subtitle, 720 the
        // quality and Normal the speed.
        assertEquals("[Off, English*, Chinese]", labels(subtitles, R.id.language, R.id.language_check));
        assertEquals("[360, 720*]", labels(qualities, R.id.quality, R.id.qiality_check));
        assertEquals("[0.5x, 0.75x, Normal*, 1.25x, 1.50x]", labels(speeds, R.id.speed, R.id.speed_check));
        assertEquals("en", subtitle());

        // Subtitle row 2 is Chinese and row 0 is Off; speed row 3 is 1.25x; quality row 0 is 360,
        // which swaps the current media item to the 360 file.
        row(subtitles, 2).findViewById(R.id.language).performClick();
        TestApp.waitUntil("Chinese subtitles", () -> "zh".equals(subtitle()));
        row(subtitles, 0).findViewById(R.id.language).performClick();
        TestApp.waitUntil("no subtitles", () -> subtitle() == null);
        row(speeds, 3).findViewById(R.id.speed).performClick();
        assertEquals(1.25f, exo().getPlaybackParameters().speed, 0.001);
        row(qualities, 0).findViewById(R.id.quality).performClick();
        assertTrue(exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-1-360.wav"));
        // Turning autoplay off shows its check mark.
        settings.getView().findViewById(R.id.auto_play_off).performClick();
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.auto_play_off_check).getVisibility());
        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        assertNull(TestApp.fragmentIn(player, R.id.root));

        // Autoplay off: the step's end pauses the player on that step.
        click(R.id.exo_play);
        // The wait ends when playWhenReady drops, and that must happen while still on window 0.
        TestApp.waitUntil("pause at the step's end", () -> !exo().getPlayWhenReady());
        assertEquals(0, exo().getCurrentWindowIndex());
    }

    /** Native graphics lay the sentences out as a device does: a sentence shorter than the title's lines shows whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transcriptSearchSeeksToTheSentence() throws Exception {
        open(PUMP);
        VideoStepsSearchFragment search = openSearch();
        // Closing the search and opening it again sets up the check below that a second opening
        // adds no thumbnails.
        search.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        search = openSearch();
        RecyclerView results = search.getView().findViewById(R.id.results_rv);
        // Issue 21 (11): a letter cleared before typing pauses runs no search.
        ((EditText) search.getView().findViewById(R.id.search_edittext)).setText("c");
        // Clearing to empty and letting the delay pass leaves the empty screen and no results.
        type(search, "");
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.empty_screen_layout).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        type(search, "zebra");
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.no_results_layout).getVisibility());
        // The query "Cartridge " with a capital letter and a trailing space still finds the one
        // step whose sentences contain cartridge.
        type(search, "Cartridge ");
        assertEquals(1, results.getAdapter().getItemCount());
        View group = row(results, 0);
        assertEquals("02", ((TextView) group.findViewById(R.id.step_number)).getText().toString());
        assertEquals("Swap the filter cartridge", ((TextView) group.findViewById(R.id.step_title)).getText().toString());
        RecyclerView sentences = group.findViewById(R.id.transcriptions_list);
        // The step lists two sentences; row 1 is the one checked below.
        assertEquals(2, sentences.getAdapter().getItemCount());
        View push = row(sentences, 1);
        TextView sentence = push.findViewById(R.id.title);
        // The highlight span can appear after the row binds, so the test waits until one is
        // present.
        TestApp.waitUntil("highlight", () -> sentence.getText() instanceof Spanned
                && ((Spanned) sentence.getText()).getSpans(0, sentence.length(), CharacterStyle.class).length > 0);
        Spanned spanned = (Spanned) sentence.getText();
        CharacterStyle mark = spanned.getSpans(0, spanned.length(), CharacterStyle.class)[0];
        // The highlighted range is the lower-case word as written in the sentence.
        assertEquals("cartridge", spanned.subSequence(spanned.getSpanStart(mark), spanned.getSpanEnd(mark)).toString());
        assertEquals("Push the new cartridge in until it clicks.", spanned.toString());
        assertEquals("0:02", ((TextView) push.findViewById(R.id.duration)).getText().toString());
        // Thumbnails are indexed by second; a second opening of the search must not add them again.
        VideoStep swap = ((StepsSearchResultGroupedAdapter) results.getAdapter()).searchResults.get(0).getCompleteStep();
        // Still four thumbnails after two openings.
        assertEquals(4, swap.getThumbnails().size());

        push.performClick();
        TestApp.idle();
        assertNull(TestApp.fragmentIn(player, R.id.root));
        assertEquals(1, exo().getCurrentWindowIndex());
        // The tap seeks to the sentence's start, 2000 ms within 100 ms, in the second step's
        // window.
        assertEquals(2000, exo().getCurrentPosition(), 100);
        assertTrue(exo().getPlayWhenReady());
    }

    @Test
    public void diagramsOfAStepOpenFromThePlayer() {
        open(PUMP);
        click(R.id.exo_next_new);
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).startsWith("02."));
        View playerView = player.findViewById(R.id.video_view);
        // A tap on the player view hides its controls when they are shown, so the diagram button
        // is checked with the controls hidden.
        if (((PlayerView) playerView).isControllerVisible()) playerView.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.diagram_layout).getVisibility());

        click(R.id.diagram_layout);
        DiagramsFragment diagrams = (DiagramsFragment) TestApp.fragmentIn(player, R.id.root);
        View view = diagrams.getView();
        assertEquals("Swap the filter cartridge", ((TextView) view.findViewById(R.id.title)).getText().toString());
        TestApp.waitUntil("diagram list", () -> ((TextView) view.findViewById(R.id.diagrams_number)).getText().length() > 0);
        assertEquals("2 diagrams", ((TextView) view.findViewById(R.id.diagrams_number)).getText().toString());
        RecyclerView list = view.findViewById(R.id.diagrams);
        // The background is hidden on the selected diagram's row: row 0 at first, row 1 after the
        // tap.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.background).getVisibility());
        row(list, 1).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.background).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.background).getVisibility());
        TestApp.waitUntil("large diagram", () -> ((ImageView) view.findViewById(R.id.selected_diagram)).getDrawable() != null);

        view.findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        assertNull(TestApp.fragmentIn(player, R.id.root));
        // Closing the diagrams brings the player controls back.
        assertTrue(((PlayerView) playerView).isControllerVisible());
    }

    @Test
    public void leavingThePlayerSendsTheSessionAnalytics() {
        open(PUMP);
        // Play, pause and rewind on step 1, then next to step 2, produce the events asserted
        // below.
        click(R.id.exo_play);
        click(R.id.exo_pause);
        click(R.id.exo_rew);
        click(R.id.exo_next_new);
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).startsWith("02."));
        VideoSettingsFragment settings = openSettings();
        row(settings.getView().findViewById(R.id.subtitles_rv), 1).findViewById(R.id.language).performClick();
        row(settings.getView().findViewById(R.id.quality_rv), 0).findViewById(R.id.quality).performClick();
        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();

        JsonObject t = closeAndTrack();
        assertEquals("uid-user", t.get("uid").getAsString());
        assertEquals("org1", t.get("organization").getAsString());
        // stepsArray lists the workflow's steps in order, and onNext holds the single next tap
        // from step 1 to step 2.
        assertEquals("[\"st-pump-1\",\"st-pump-2\"]", t.get("stepsArray").toString());
        assertEquals(JsonParser.parseString("[{\"current\":\"st-pump-1\",\"next\":\"st-pump-2\"}]"), t.get("onNext"));
        // Subtitle row 1 is English and quality row 0 is 360, so each list holds that one choice.
        assertEquals("[\"en\"]", t.get("onSubtitles").toString());
        assertEquals("[\"360\"]", t.get("onChangeRez").toString());
        JsonObject first = t.getAsJsonObject("steps").getAsJsonObject("st-pump-1");
        assertEquals(1, first.getAsJsonArray("onPlay").size());
        assertEquals(2, first.getAsJsonArray("onPause").size()); // open() pauses too
        assertEquals(1, first.getAsJsonArray("onBackward").size());
        // The first step's duration is recorded as 4 seconds.
        assertEquals(4.0, first.get("stepDuration").getAsDouble(), 0);
        assertTrue(t.getAsJsonObject("steps").has("st-pump-2"));
    }

    /**
     * A step lacking the playing quality (or any video) is not in that playlist: titles, the step
     * list, subtitles and a quality change must still name the step that plays.
     */
    @Test
    public void aStepWithoutTheQualityOrANamedLanguageKeepsStepsAndTracksApart() {
        // Removing step 1's 720 video leaves the 720 playlist with step 2 only.
        JsonObject pump1 = db("GET", "steps/st-pump-1", null).getAsJsonObject();
        pump1.getAsJsonObject("videos").remove("720");
        putStep(pump1);
        JsonObject pump2 = db("GET", "steps/st-pump-2", null).getAsJsonObject();
        // Step 2 gets fr and en subtitles; the fr track points at the Chinese file.
        pump2.add("subtitles", JsonParser.parseString("[{\"language\":\"fr\",\"url\":\"" + media("pump-1-zh.vtt") + "\"},"
                + "{\"language\":\"en\",\"url\":\"" + media("pump-2-en.vtt") + "\"}]"));
        putStep(pump2);

        open(PUMP);
        // The player starts at step 2, the only one with a 720 video, and treats it as the last
        // step.
        assertTrue(exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-2-720.wav"));
        assertEquals("02. Swap the filter cartridge", text(R.id.step_number_title));
        assertEquals(R.drawable.ic_next_grey, shadowOf(((ImageView) player.findViewById(R.id.exo_next_new)).getDrawable()).getCreatedFromResId());
        assertEquals("en", subtitle());
        click(R.id.steps_menu);
        RecyclerView steps = TestApp.fragmentIn(player, R.id.root).getView().findViewById(R.id.steps);
        // Row 1 is white because it is the playing step.
        assertEquals(Color.WHITE, ((ColorDrawable) row(steps, 1).getBackground()).getColor());
        row(steps, 0).performClick(); // the first step has no 720 video
        TestApp.idle();
        assertEquals(player.getString(R.string.step_unavailable), ShadowToast.getTextOfLatestToast());

        VideoSettingsFragment settings = openSettings();
        RecyclerView subtitles = settings.getView().findViewById(R.id.subtitles_rv);
        // Only English is listed beside Off; the fr track gets no row.
        assertEquals("[Off, English*]", labels(subtitles, R.id.language, R.id.language_check));
        row(subtitles, 0).findViewById(R.id.language).performClick();
        TestApp.waitUntil("no subtitles", () -> subtitle() == null);
        row(subtitles, 1).findViewById(R.id.language).performClick();
        TestApp.waitUntil("English subtitles", () -> "en".equals(subtitle()));
        row(settings.getView().findViewById(R.id.quality_rv), 0).findViewById(R.id.quality).performClick();
        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        // Switching to 360 rebuilds the playlist with both steps, so step 2 now sits at window 1
        // and keeps playing.
        TestApp.waitUntil("360 playlist", () -> exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("-360.wav"));
        assertEquals(1, exo().getCurrentWindowIndex());
        assertTrue(exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-2-360.wav"));
        assertEquals("02. Swap the filter cartridge", text(R.id.step_number_title));
    }

    /**
     * Issue 14: the second step has no 360 video. Choosing 360 on the first step plays it on; on the second, the player
     * goes on at the last step that 360 holds. Leaving sends analytics that name the steps played.
     */
    @Test
    public void aQualityThatLeavesAStepOutGoesOnAtAStepItHolds() {
        JsonObject pump2 = db("GET", "steps/st-pump-2", null).getAsJsonObject();
        // Step 2 loses its 360 video, so the 360 playlist holds step 1 only.
        pump2.getAsJsonObject("videos").remove("360");
        putStep(pump2);
        open(PUMP);
        // Choosing 360 while on step 1 keeps playing that step.
        chooseQuality(0);
        TestApp.waitUntil("360 on the first step", () -> exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-1-360.wav"));
        // Lets one second of media time pass before switching back to 720.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        chooseQuality(1);
        click(R.id.exo_next_new);
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).startsWith("02."));

        chooseQuality(0);
        // Choosing 360 on step 2 moves playback back to step 1, the last step that playlist holds.
        TestApp.waitUntil("back on the first step", () -> exo().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/pump-1-360.wav"));
        assertEquals(0, exo().getCurrentWindowIndex());
        TestApp.waitUntil("its title", () -> text(R.id.step_number_title).equals("01. Shut off the pump"));
        JsonObject t = closeAndTrack();
        // Each quality change is recorded in order, and both steps played appear under steps.
        assertEquals("[\"360\",\"720\",\"360\"]", t.get("onChangeRez").toString());
        assertEquals(Set.of("st-pump-1", "st-pump-2"), t.getAsJsonObject("steps").keySet());
    }

    /** Without the languages dictionary (its file could not be loaded) no subtitle has a name: settings list Off only. */
    @Test
    public void settingsWithoutTheLanguagesDictionaryListOnlyOff() {
        // The backend fails the dictionary request, so no subtitle language gets a name.
        TestApp.backend("config", "{\"fail\":\"GET .*/player-public/dh-dictionary.json\"}");
        open(PUMP);
        VideoSettingsFragment settings = openSettings();
        assertEquals("[Off]", labels(settings.getView().findViewById(R.id.subtitles_rv), R.id.language, R.id.language_check));
    }

    /** A chosen language sits at another place (or nowhere) in the next step's subtitles. */
    @Test
    public void aChosenSubtitleLanguageFollowsTheSteps() {
        open(PUMP);
        VideoSettingsFragment settings = openSettings();
        // Row 2 is Chinese on step 1.
        row(settings.getView().findViewById(R.id.subtitles_rv), 2).findViewById(R.id.language).performClick();
        TestApp.waitUntil("Chinese subtitles", () -> "zh".equals(subtitle()));
        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();

        click(R.id.exo_next_new);
        TestApp.waitUntil("second step", () -> text(R.id.step_number_title).startsWith("02."));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // On step 2 no subtitle track is selected and the player reports no error.
        assertNull(exo().getPlayerError());
        assertNull(subtitle());
        click(R.id.exo_prev_new);
        // Returning to step 1 selects the Chinese track again.
        TestApp.waitUntil("Chinese subtitles again", () -> "zh".equals(subtitle()));
    }

    /** Issue 21 (9, 10, 18): the system rebuilds the player with the step list, settings and search open, one on another. */
    @Test
    public void overlaysRebuiltByTheSystemOpenWithoutTheirStep() {
        open(PUMP);
        click(R.id.steps_menu);
        openSettings();
        click(R.id.steps_search);
        // Recreating the activity with three overlays stacked rebuilds each fragment without the
        // step data it was opened with.
        controller.recreate();
        player = controller.get();
        // The recreated activity builds a new player, so the field is refreshed and the test waits
        // for READY.
        TestApp.waitUntil("the new player", () -> exo() != null && exo().getPlaybackState() == Player.STATE_READY);
        View search = TestApp.fragmentIn(player, R.id.root).getView();
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_screen_layout).getVisibility());

        search.findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        VideoSettingsFragment settings = (VideoSettingsFragment) TestApp.fragmentIn(player, R.id.root);
        // Settings rebuilt this way list only Off, checked, yet still offer the five speeds.
        assertEquals("[Off*]", labels(settings.getView().findViewById(R.id.subtitles_rv), R.id.language, R.id.language_check));
        assertEquals(5, ((RecyclerView) settings.getView().findViewById(R.id.speed_rv)).getAdapter().getItemCount());

        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        View list = TestApp.fragmentIn(player, R.id.root).getView();
        // The rebuilt step list has no steps to show.
        assertEquals("0 steps", ((TextView) list.findViewById(R.id.steps_number)).getText().toString());
        list.findViewById(R.id.back_icon).performClick();
        TestApp.idle();
        assertNull(TestApp.fragmentIn(player, R.id.root));
    }

    /** Issue 22 (19): without the storage client no playlist can be built: the spinner goes and the user is told. */
    @Test
    public void aPlaylistThatCannotBeBuiltEndsTheLoadingAndSaysSo() {
        // The backend fails the storage token request that building the playlist needs.
        TestApp.backend("config", "{\"fail\":\"POST .*/secret/ali/sts/token\"}");
        // start, not open, because the player never reaches READY here.
        start(PUMP);
        TestApp.waitUntil("the error", () -> player.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, player.findViewById(R.id.video_player_progress_bar).getVisibility());
    }

    // ---- helpers

    /** The item view at an adapter position, scrolled into place and laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first creates the view holder; 20 ms of looper time lets layout run, since
        // findViewHolderForAdapterPosition returns null for a position not laid out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in, taps the workflow's card in the main list and waits for the player's first step; playback is paused. */
    private void open(String title) {
        start(title);
        // Robolectric's AudioTrack takes in any data at once, so an audio clock would run to the end of
        // what is loaded. With the audio renderer off, media time follows Robolectric's clock.
        TestApp.waitUntil("player", () -> exo() != null);
        DefaultTrackSelector selector = (DefaultTrackSelector) exo().getTrackSelector();
        for (int r = 0; r < exo().getRendererCount(); r++)
            if (exo().getRendererType(r) == C.TRACK_TYPE_AUDIO) selector.setParameters(selector.buildUponParameters().setRendererDisabled(r, true));
        TestApp.waitUntil("playback", () -> exo().getPlaybackState() == Player.STATE_READY
                && text(R.id.step_number_title).length() > 0);
        click(R.id.exo_pause);
    }

    /** Signs in and taps the workflow's card in the main list, which starts the player. */
    private void start(String title) {
        MainActivity main = TestApp.startSignedIn();
        RecyclerView videos = TestApp.workflowCards(main);
        // The loop stops once controller is set; the title has to match a card, or controller
        // stays null.
        for (int p = 0; p < videos.getAdapter().getItemCount() && controller == null; p++) {
            View card = row(videos, p);
            if (!title.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) continue;
            card.performClick();
            // Robolectric only records the main screen's startActivity, so the player is built
            // from that intent and taken through create, start and resume by setup.
            controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        }
        player = controller.get();
    }

    private SimpleExoPlayer exo() {
        return (SimpleExoPlayer) ((PlayerView) player.findViewById(R.id.video_view)).getPlayer();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Idling after each click runs whatever the click posted to the main looper.
        TestApp.idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Settings show once the player reports a video size; the stand-in's media are audio only, so the size comes from the player's collector. */
    private VideoSettingsFragment openSettings() {
        exo().getAnalyticsCollector().onVideoSizeChanged(new VideoSize(1280, 720));
        // The settings button is asserted visible before the click, so a missing video size fails
        // here.
        assertEquals(View.VISIBLE, player.findViewById(R.id.steps_settings).getVisibility());
        click(R.id.steps_settings);
        return (VideoSettingsFragment) TestApp.fragmentIn(player, R.id.root);
    }

    /** Closes the player and returns the tracking document that leaving it wrote for the test user. */
    private JsonObject closeAndTrack() {
        click(R.id.close_video);
        // Pausing, stopping and destroying runs the rest of the lifecycle before the tracking
        // document is looked for.
        controller.pause().stop().destroy();
        // The query matches this workflow, the test user's email and an onExit above 0, so only a
        // session that was left counts.
        JsonObject query = JsonParser.parseString("{\"conditions\":{\"compares\":[{\"key\":\"workflowId\",\"operation\":\"==\",\"value\":\"wf-pump\"},"
                + "{\"key\":\"email\",\"operation\":\"==\",\"value\":\"user@example.com\"},{\"key\":\"onExit\",\"operation\":\">\",\"value\":0}]}}").getAsJsonObject();
        // Waits for exactly one match, then queries again to return it.
        TestApp.waitUntil("tracking document", () -> db("POST", "searchDocuments/tracking", query.toString()).getAsJsonArray().size() == 1);
        return db("POST", "searchDocuments/tracking", query.toString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Picks a quality in the settings and closes them, as a user does. */
    private void chooseQuality(int position) {
        VideoSettingsFragment settings = openSettings();
        row(settings.getView().findViewById(R.id.quality_rv), position).findViewById(R.id.quality).performClick();
        settings.getView().findViewById(R.id.back_icon).performClick();
        TestApp.idle();
    }

    /** Opens the search and waits until it holds every step's sentences and thumbnails. */
    private VideoStepsSearchFragment openSearch() throws Exception {
        assertEquals(View.VISIBLE, player.findViewById(R.id.steps_search).getVisibility());
        click(R.id.steps_search);
        VideoStepsSearchFragment search = (VideoStepsSearchFragment) TestApp.fragmentIn(player, R.id.root);
        // videoSteps is private, so reflection gets the fragment's own list, and the wait checks
        // that list directly.
        Field f = VideoStepsSearchFragment.class.getDeclaredField("videoSteps");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") List<VideoStep> steps = (List<VideoStep>) f.get(search);
        // Each step must hold 2 transcription sentences and at least 4 thumbnails.
        TestApp.waitUntil("transcriptions", () -> steps.stream().allMatch(s -> s.getTranscriptionsDetails().size() == 2 && s.getThumbnails().size() >= 4));
        return search;
    }

    private static void type(VideoStepsSearchFragment search, String text) {
        ((EditText) search.getView().findViewById(R.id.search_edittext)).setText(text);
        // 300 ms of looper time lets a search posted with a delay after the text change run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static String labels(RecyclerView list, int label, int check) {
        StringBuilder b = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View item = row(list, p);
            // Example: rows Off, English and Chinese with English checked give [Off, English*,
            // Chinese].
            b.append(p == 0 ? "[" : ", ").append(((TextView) item.findViewById(label)).getText())
                    .append(item.findViewById(check).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return b.append("]").toString();
    }

    /** The languages of the current step's track groups (null for the audio). */
    private String languages() {
        StringBuilder b = new StringBuilder();
        for (int g = 0; g < exo().getCurrentTrackGroups().length; g++)
            b.append(g == 0 ? "[" : ", ").append(exo().getCurrentTrackGroups().get(g).getFormat(0).language);
        return b.append("]").toString();
    }

    /** The language of the selected subtitle track, or null when subtitles are off. */
    private String subtitle() {
        for (int r = 0; r < exo().getRendererCount(); r++)
            if (exo().getRendererType(r) == C.TRACK_TYPE_TEXT && exo().getCurrentTrackSelections().get(r) != null)
                return exo().getCurrentTrackSelections().get(r).getFormat(0).language;
        return null;
    }

    private static String media(String file) {
        // Builds a media URL from a file name, as the subtitle entries above use.
        return "https://media.proxy.example/dh-media.oss-cn-hangzhou.aliyuncs.com/" + file;
    }

    private static void putStep(JsonObject step) {
        JsonObject body = new JsonObject();
        // The step goes under data and is POSTed to its own id path.
        body.add("data", step);
        db("POST", "steps/" + step.get("id").getAsString(), body.toString());
    }

    /** A call to the stand-in's database proxy as the test user. */
    private static JsonElement db(String method, String path, String body) {
        // A fresh ID token is taken on every call, then sent as the id-token header.
        String token = call("https://identitytoolkit.proxy.example/v1/accounts:signInWithPassword?key=YOUR_FIREBASE_API_KEY", "POST", null,
                "{\"email\":\"" + TestApp.EMAIL + "\",\"password\":\"" + TestApp.PASSWORD + "\",\"returnSecureToken\":true}")
                .getAsJsonObject().get("idToken").getAsString();
        return call("https://api-proxy.example:2096/database-dot-player-prod.uc.r.appspot.example/" + path, method, token, body);
    }

    private static JsonElement call(String url, String method, String idToken, String body) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (idToken != null) c.setRequestProperty("id-token", idToken);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above reads the error stream, so an error body is parsed and returned
            // like any other.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            // IO failures become unchecked, so lambdas passed to waitUntil can call db.
            throw new IllegalStateException(e);
        }
    }
}
