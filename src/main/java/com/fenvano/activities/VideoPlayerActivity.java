/*
 * Plays a workflow's steps as one ExoPlayer playlist and, when a list of workflows is given, moves
 * on to the next one after a countdown. onCreate fetches every step, and HLS links when enabled.
 * The player is built only when both fetches have replied and the screen is not paused. It is
 * released on each pause and rebuilt on resume from the saved window and position. Player
 * listeners keep the step title, subtitles, diagram button and analytics in line with the current
 * window, mapping windows to steps through stepIndex and windowIndex. The overlay fragments report
 * back through the listener methods, which resume playback or show the controls again from the
 * state saved when they opened.
 */
package com.fenvano.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.base.BaseActivity;
import com.fenvano.fragments.DiagramsFragment;
import com.fenvano.fragments.StepsListFragment;
import com.fenvano.fragments.VideoSettingsFragment;
import com.fenvano.fragments.VideoStepsSearchFragment;
import com.fenvano.listeners.OnChangeAndSeekStepListener;
import com.fenvano.listeners.OnDiagramListener;
import com.fenvano.listeners.OnMediaSourceBuilt;
import com.fenvano.listeners.OnStepListListener;
import com.fenvano.listeners.OnVideoSettingsInteractionListener;
import com.fenvano.listeners.OnVideoStepsSearchInteractionListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.NonHlsMediaSourceNetworkCallback;
import com.fenvano.listeners.network.StringStringNetworkCallback;
import com.fenvano.listeners.network.VideoStepNetworkCallback;
import com.fenvano.models.HlsObject;
import com.fenvano.models.HlsRequest;
import com.fenvano.models.StepLayoutWidget;
import com.fenvano.models.Subtitle;
import com.fenvano.models.VideoStep;
import com.fenvano.models.ViewObjectRequest;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.services.AnalyticsManager;
import com.fenvano.util.AnimationUtils;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.PlaybackStats;
import com.google.android.exoplayer2.analytics.PlaybackStatsListener;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.fenvano.events.OnRefreshProgressesSkillContentEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Full-screen player for one workflow. The workflow's steps are played as a single concatenated
 * playlist, which may leave steps out, so videoSteps is read through stepIndex(window). The activity
 * also receives the callbacks of the overlay fragments (step list, settings, diagram, search).
 */
public class VideoPlayerActivity extends BaseActivity implements  OnStepListListener,
                                                                 OnVideoSettingsInteractionListener,
                                                                 OnDiagramListener,
                                                                 OnVideoStepsSearchInteractionListener,
                                                                 OnChangeAndSeekStepListener{

    String TAG = "VideoPlayer";
    /**
     * Null before the fetches finish, after a failed build, and between releasePlayer and the next
     * initializePlayer.
     */
    private SimpleExoPlayer player;
    /**
     * The playlist now given to the player; a non-HLS quality change replaces it with that
     * quality's playlist.
     */
    private ConcatenatingMediaSource mediaSourceCollection;
    private DataSource.Factory dataSourceFactory;
    /**
     * Passed with each step to the media source builders, marking the side sources as WebVTT text.
     */
    private Format subFormat = new Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).build();
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private DefaultTrackSelector trackSelector;


    /**
     * These three are saved by releasePlayer and restored by initializePlayer, so a pause resumes
     * at the same window and position with the same play state.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * The workflow at videoIndex of videoList; its step ids drive both fetches and its title names
     * the screen.
     */
    private WorkflowVideo video;
    /**
     * The workflows played in a row (a skill's parts) and the index of the one playing. A single
     * workflow is a list of one.
     */
    private List<WorkflowVideo> videoList = new ArrayList<>();
    private int videoIndex = 0;
    /**
     * Overlay counting down to the next workflow, found by id after binding and hidden again by
     * OverlayCancelClickListener.
     */
    View nextVideoOverlay;
    /**
     * The 5-second countdown; null until a workflow ends with another to follow.
     */
    private ValueAnimator overlayAnimator;
    /**
     * Fetched steps in the workflow's order, without those whose fetch failed; every
     * window-to-step mapping reads this list.
     */
    private List<VideoStep> videoSteps = new ArrayList<>();
    /**
     * Step id to HLS link, filled only by successful link replies; a step with no entry here is
     * left out of the HLS playlist.
     */
    private Map<String, String> hlsVideoSteps = new HashMap<>();
    /**
     * Replies received so far, failures included, so the count reaches the step total even when
     * requests fail.
     */
    private Integer loadedSteps = 0;
    private Integer loadedHlsVideos = 0;
    /**
     * Each becomes true when its fetch round is complete, and the second to finish builds the
     * player. Without HLS, the link flag is set true in onCreate.
     */
    private boolean finishedFetchingSteps = false;
    private boolean finishedFetchingHlsVideos = false;
    /**
     * True plays the steps one after another; false loops the current step and pauses it at its
     * start.
     */
    private boolean autoPlaySetting = true;
    /**
     * Language of the chosen subtitle; empty means none is chosen, and the track listener then
     * turns text tracks off.
     */
    private String selectedSubtitle = "";
    /**
     * 1-based position of the subtitle in the current step's list; 0 means subtitles are off.
     */
    private int lastSubtitlePosition = 0;
    /**
     * Whether playback was running when an overlay fragment opened. The back callbacks read it to
     * choose between resuming and showing the controls.
     */
    private boolean wasRunningWhenPaused = false;
    /**
     * HLS only: every video format of the current step, refreshed on track changes; the settings
     * quality position indexes it.
     */
    private List<Format> availableVideoFormats = new ArrayList<>();
    /**
     * Non-HLS only: the quality keys shown in settings and, by key, the playlist built for each
     * quality.
     */
    private List<String> videoResolutionKeys = new ArrayList<>();
    private HashMap<String, ConcatenatingMediaSource> availableVideoResolutions = new HashMap<>();
    /**
     * Non-HLS: the key of the playing quality, which also decides which steps are in the playlist.
     * HLS: the height of the last reported video size, for example "720".
     */
    private String selectedQuality = "";
    /**
     * Speed list position and factor last chosen; both start at normal speed and are reapplied on
     * every track change.
     */
    private int selectedSpeedPosition = 2;
    private float selectedSpeedFactor = 1.0f;
    /**
     * Set in onPause and cleared in onResume. While it is set, initializePlayer builds nothing, so
     * a fetch that finishes in the background waits for onResume.
     */
    boolean isActivityPaused = false;
    /**
     * Fixed in onCreate from the communications manager's HLS setting.
     */
    boolean isHls = true;
    /**
     * Set by a non-HLS quality change, so that returning from settings seeks back to the saved
     * window and position.
     */
    boolean needsToSeek = false;
    /**
     * Window of the last step whose banner was handled; it starts at -1 so the first window counts
     * as a new step.
     */
    int lastPlayedTrack = -1;
    /**
     * Subtracted from the total played time in the playback stats; onResume resets it to 0.
     */
    int lastSentPlayedTime;
    /**
     * A step banner waiting for the controls to hide; it plays once, then is cleared.
     */
    private boolean shouldShowStepAnimation = true;
    /**
     * Once the user picks a subtitle, the picked language, not the workflow's default language, is
     * applied on step changes.
     */
    private boolean wasSubtitleManuallyChanged = false;


    @BindView(R.id.video_view) PlayerView playerView;
    @BindView(R.id.video_player_progress_bar) ProgressBar progressBar;
    @BindView(R.id.step_number_title) TextView stepNumberTitle;
    @BindView(R.id.steps_settings) ImageView stepsSettings;
    @BindView(R.id.steps_menu) ImageView stepsMenu;
    @BindView(R.id.close_video) ImageView closeVideo;
    @BindView(R.id.workflow_name) TextView workflowName;
    @BindView(R.id.exo_next_new) ImageButton exoNextNew;
    @BindView(R.id.exo_prev_new) ImageButton exoPrevNew;
    @BindView(R.id.exo_rew) ImageButton exoBackwards;
    @BindView(R.id.exo_ffwd) ImageButton exoForward;
    @BindView(R.id.diagram_layout) ConstraintLayout diagramLayout;
    @BindView(R.id.steps_search) ImageView stepsSearch;
    @BindView(R.id.exo_play) ImageButton exoPlay;
    @BindView(R.id.exo_pause) ImageButton exoPause;
    @BindView(R.id.current_step_layout) ConstraintLayout currentStepLayout;
    @BindView(R.id.background_white) ImageView backgroundWhite;
    @BindView(R.id.current_step_title) TextView currentStepTitle;
    @BindView(R.id.current_step_number) TextView currentStepNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);



        // Whenever the bars come back (the fullscreen flag is cleared), they are hidden again,
        // which keeps the player in immersive mode.
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        hideSystemUI();
                    }
                });



        // VIDEO_KEY holds either a list of workflows with a start index or a single workflow,
        // which becomes a list of one; the rest of the screen reads video from that list.
        if(getIntent() != null && getIntent().getExtras() != null){
            Object unwrapped = Parcels.unwrap(getIntent().getParcelableExtra("VIDEO_KEY"));
            if (unwrapped instanceof List) {
                videoList = (List<WorkflowVideo>) unwrapped;
                videoIndex = getIntent().getIntExtra("VIDEO_INDEX_KEY", 0);
            } else {
                videoList.add((WorkflowVideo) unwrapped);
            }
            video = videoList.get(videoIndex);

            // Without HLS the link round is marked done at once, so the step fetch alone decides
            // when the player is built.
            if(!DeepHowApplication.getCommunicationsManager().useHLS()){
                finishedFetchingHlsVideos = true;
                isHls = false;
            }else{
                getHlsLinks();
            }
            getVideoSteps();
            // Reports one view of this workflow each time the screen is created; a failure is only
            // logged.
            addNewView();
        }

        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        closeVideo.setOnClickListener(view -> finish());
        nextVideoOverlay = findViewById(R.id.next_video_overlay);
        // Overlay buttons: play opens the next workflow at once, and cancel stops the countdown
        // and restores the controls.
        findViewById(R.id.next_video_play).setOnClickListener(new NextVideoClickListener(this));
        findViewById(R.id.next_video_cancel).setOnClickListener(new OverlayCancelClickListener(this));
        workflowName.setText(video.getTitle());



    }

    /**
     * A playlist holds only the steps it can play: without HLS those with the selected quality, with
     * HLS those with a link. So a window index and a videoSteps index differ once a step is left out.
     */
    private boolean isInPlaylist(VideoStep step) {
        if (isHls) return hlsVideoSteps.get(step.getId()) != null;
        return step.getVideos() != null && step.getVideos().containsKey(selectedQuality);
    }

    /**
     * The videoSteps index of a playlist window.
     */
    private int stepIndex(int window) {
        // Walks the steps, using up one window for each step in the playlist, and stops on the
        // step that uses the last one. With steps A, B and C, and B left out, window 1 goes as
        // follows: A takes window to 0, B is skipped, and C takes it to -1, so the result is 2. A
        // window past the last one yields videoSteps.size().
        int step = -1;
        while (window >= 0 && ++step < videoSteps.size()) {
            if (isInPlaylist(videoSteps.get(step))) window--;
        }
        return step;
    }

    /**
     * The playlist window of a videoSteps index; for a step the playlist leaves out, the window of the
     * next step it holds, or of its last one where none follows.
     */
    private int windowIndex(int step) {
        // Counts the playlist steps before step (window) and the playlist steps in all (windows).
        // With A, B and C, and B left out, step 1 and step 2 both give window 1, which is C's. An
        // empty playlist gives -1.
        int window = 0, windows = 0;
        for (int i = 0; i < videoSteps.size(); i++) {
            if (isInPlaylist(videoSteps.get(i))) {
                if (i < step) window++;
                windows++;
            }
        }
        return Math.min(window, windows - 1);
    }

    /**
     * The videoSteps index of the window an analytics event names, found by the window's video
     * address: a window of an earlier quality's playlist still names the step it played.
     */
    private int stepIndex(AnalyticsListener.EventTime eventTime) {
        // Reads the window's URI from the event's own timeline, which may belong to an earlier
        // playlist than the player's current one.
        String uri = eventTime.timeline.getWindow(eventTime.windowIndex, new Timeline.Window()).mediaItem.playbackProperties.uri.toString();
        for (int step = 0; step < videoSteps.size(); step++) {
            Map<String, String> videos = videoSteps.get(step).getVideos();
            // Matches either the step's HLS link or any of its quality URLs; the result is -1 when
            // no step has this URI.
            if (uri.equals(hlsVideoSteps.get(videoSteps.get(step).getId())) || (videos != null && videos.containsValue(uri))) return step;
        }
        return -1;
    }

    private void initializePlayer() {

        // Non-HLS builds wait on a network call, so the spinner shows until the player is ready or
        // the build fails.
        if(!isHls) progressBar.setVisibility(View.VISIBLE);

        // Builds only when steps are loaded, no player is live and the screen is not paused; any
        // other call returns with nothing built.
        if(videoSteps.size() > 0 && player == null && !isActivityPaused) {

            // Each player gets a fresh adaptive track selector; the subtitle and quality methods
            // change its parameters later.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
            trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector =
                    new DefaultTrackSelector(this, trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            RenderersFactory renderersFactory = ((DeepHowApplication)getApplication()).buildRenderersFactory();

            player = new SimpleExoPlayer.Builder(this,renderersFactory).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);

            // Runs after setPlayer so the player's subtitle view can be styled and fed.
            changeSubtitleAppearance();


            buildMediaSource(  new OnMediaSourceBuilt() {
                @Override
                public void onSuccess(MediaSource mediaSource) {

                    if(player != null && mediaSource != null) {
                        // With autoplay on, the playlist plays through. With it off, the current
                        // window loops, and onPositionDiscontinuity then holds the step at its
                        // start.
                        if (autoPlaySetting) {
                            player.setRepeatMode(Player.REPEAT_MODE_OFF);
                        }else{
                            player.setRepeatMode(Player.REPEAT_MODE_ONE);
                        }

                        player.setPlayWhenReady(playWhenReady);
                        // The seek comes before prepare, and prepare keeps both position and
                        // state. So playback resumes at the window and position saved by
                        // releasePlayer; both are 0 on the first build.
                        player.seekTo(currentWindow, playbackPosition);
                        player.prepare(mediaSource, false, false);
                        // Control listeners are attached only once a media source exists.
                        initializePlayerListener();

                    }
                }

                @Override
                public void onFailed() {
                    // The player has nothing to play: it goes, and the next onResume tries again.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(VideoPlayerActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                    releasePlayer();
                }
            });

        }

    }

    /**
     * Records whether playback was on, then pauses it. It is called before an overlay fragment
     * opens, so that fragment's back callback can restore the same state.
     */
    private void checkIfPlayerIsRunning(){
        if(player.getPlayWhenReady()){
            wasRunningWhenPaused = true;
        }else{
            wasRunningWhenPaused = false;
        }

        player.setPlayWhenReady(false);
    }


    private void initializePlayerListener(){

        exoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each play or pause is reported against the step of the current window.
                if( player != null && videoSteps.size() > 0) {
                    player.setPlayWhenReady(true);

                    AnalyticsManager.addStepPlay(videoSteps.get(stepIndex(player.getCurrentWindowIndex())).getId());
                }

            }
        });

        exoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( player != null && videoSteps.size() > 0) {
                    player.setPlayWhenReady(false);

                    AnalyticsManager.addStepPause(videoSteps.get(stepIndex(player.getCurrentWindowIndex())).getId());
                }
            }
        });

        exoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( player != null && videoSteps.size() > 0) {

                    // The reported position is the one before the jump, in whole seconds: 12 345
                    // ms gives 12.
                    AnalyticsManager.addStepForward(videoSteps.get(stepIndex(player.getCurrentWindowIndex())).getId(), (double) (player.getCurrentPosition() / 1000L));

                    // Jumps 5 s ahead but stops at the duration: at 58 s of 60 s it goes to 60 s.
                    if(player.getCurrentPosition() + 5000 > player.getDuration() ){
                        player.seekTo(player.getDuration());
                    }else{
                        player.seekTo(player.getCurrentPosition() + 5000);
                    }

                }
            }
        });

        exoBackwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( player != null && videoSteps.size() > 0) {

                    AnalyticsManager.addStepBackward(videoSteps.get(stepIndex(player.getCurrentWindowIndex())).getId(), (double) (player.getCurrentPosition() / 1000L));

                    // Jumps 5 s back but stops at 0: at 3 s it goes to 0.
                    if(player.getCurrentPosition() - 5000 < 0 ){
                        player.seekTo(0);
                    }else{
                        player.seekTo(player.getCurrentPosition() - 5000);
                    }

                }
            }
        });

        diagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( player != null && videoSteps.size() > 0) {
                    // Pauses and records the play state before the diagram fragment opens;
                    // onDiagramBackPressed restores it.
                    checkIfPlayerIsRunning();
                    VideoStep currentStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex()));
                    changeFragmentWithBackStack(R.id.root, new DiagramsFragment(currentStep.getTitle(),currentStep.getDiagram()));


                }
            }
        });

        exoNextNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Analytics fire only when a next window exists, pairing the current step with the
                // step that the next window plays.
                if(player.hasNext()){

                    VideoStep fromStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex()));
                    VideoStep toStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex() + 1));
                    AnalyticsManager.addOnNext(fromStep.getId(),toStep.getId());
                }

                player.next();
            }
        });

        exoPrevNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On the first window the step restarts from 0; otherwise the move to the previous
                // window is reported and then made.
                if(player.getCurrentWindowIndex() == 0){
                    player.seekTo(0);
                }else{
                    VideoStep fromStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex()));
                    VideoStep toStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex() - 1));
                    AnalyticsManager.addOnPrevious(fromStep.getId(),toStep.getId());

                    player.previous();
                }
            }
        });

        stepsSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null && videoSteps.size() > 0){
                    // Saved so that a non-HLS quality change chosen in settings restarts at this
                    // position.
                    playbackPosition = player.getCurrentPosition();
                    checkIfPlayerIsRunning();
                    playerView.hideController();
                    VideoStep currentStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex()));

                    VideoSettingsFragment videoSettingsFragment;
                    // HLS settings list the current step's formats and non-HLS settings list the
                    // quality keys; the other argument is null.
                    if(isHls) {
                        videoSettingsFragment = new VideoSettingsFragment(currentStep, selectedSubtitle, autoPlaySetting, availableVideoFormats, null, selectedQuality, selectedSpeedPosition, getApplicationContext());
                    }else{
                        videoSettingsFragment = new VideoSettingsFragment(currentStep, selectedSubtitle, autoPlaySetting, null, videoResolutionKeys, selectedQuality, selectedSpeedPosition, getApplicationContext());
                    }

                    changeFragmentWithBackStack(R.id.root, videoSettingsFragment);
                }
            }
        });

        stepsSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null && videoSteps.size() > 0){
                    checkIfPlayerIsRunning();
                    playerView.hideController();
                    // The search fragment gets every loaded step, including those left out of the
                    // playlist.
                    changeFragmentWithBackStack(R.id.root, new VideoStepsSearchFragment(videoSteps));
                }
            }
        });

        stepsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null && videoSteps.size() > 0){
                    checkIfPlayerIsRunning();
                    playerView.hideController();
                    // The step list, opened from the menu, the step title or the workflow name,
                    // gets videoSteps and the current step's index in it, which is the same kind
                    // of index that onStepListClicked takes.
                    changeFragmentWithBackStack(R.id.root, new StepsListFragment(video.getTitle(),videoSteps,stepIndex(player.getCurrentWindowIndex())));
                }
            }
        });

        stepNumberTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null && videoSteps.size() > 0){
                    checkIfPlayerIsRunning();
                    playerView.hideController();
                    changeFragmentWithBackStack(R.id.root, new StepsListFragment(video.getTitle(),videoSteps,stepIndex(player.getCurrentWindowIndex())));
                }
            }
        });

        workflowName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player != null && videoSteps.size() > 0){
                    checkIfPlayerIsRunning();
                    playerView.hideController();
                    changeFragmentWithBackStack(R.id.root, new StepsListFragment(video.getTitle(),videoSteps,stepIndex(player.getCurrentWindowIndex())));
                }
            }
        });

        // When the controls show, the step banner and the diagram button hide. When the controls
        // hide, a banner deferred by onTracksChanged plays once, and only if a step title has been
        // set.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {

                if(player != null && videoSteps.size() > 0) {
                    VideoStep currentStep = videoSteps.get(stepIndex(player.getCurrentWindowIndex()));
                    if (visibility == View.VISIBLE) {
                        checkDiagramState(currentStep);
                        AnimationUtils.hideAnimationItems(new StepLayoutWidget(currentStepLayout,backgroundWhite, currentStepTitle, currentStepNumber));

                    } else {

                        if(shouldShowStepAnimation && currentStepTitle.getText().toString().length() > 0){
                            shouldShowStepAnimation = false;
                            AnimationUtils.animateStepLayout(new StepLayoutWidget(currentStepLayout,backgroundWhite, currentStepTitle, currentStepNumber));

                        }
                        checkDiagramState(currentStep);
                    }
                }
            }
        });

        player.addListener(new Player.EventListener() {

            @Override
            public void onPositionDiscontinuity(int reason) {

                // An auto transition also happens when REPEAT_MODE_ONE restarts a step. So with
                // autoplay off, playback stops at the step's start with the controls shown.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION){

                    if(!autoPlaySetting) {
                        player.setPlayWhenReady(false);
                        progressBar.setVisibility(View.GONE);
                        playerView.showController();
                    }
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                // Track changes come with each new window and with quality changes; the shown
                // step, subtitles, speed and analytics are refreshed from the current window.
                if(player != null && videoSteps.size() > 0) {
                    currentWindow = player.getCurrentWindowIndex();
                    // In HLS the format list is rebuilt from the new step's tracks.
                    if(isHls)
                        getVideoStepQuality();

                    onSpeedChanged(selectedSpeedPosition, selectedSpeedFactor);


                    // With no subtitle chosen, text tracks are turned off first; the
                    // default-language match below may then turn them back on.
                    if(selectedSubtitle.isEmpty()) {
                        removeSubtitle();
                    }

                    int newWindow = player.getCurrentWindowIndex();
                    VideoStep currentStep = videoSteps.get(stepIndex(newWindow));
                    showDefaultStepSubtitle(currentStep);

                    AnalyticsManager.addPlayedSteps(currentStep.getId());
                    // The step is reported as played, and an analytics map is created with its
                    // duration if it has none yet.
                    AnalyticsManager.createStepMapIfNeeded(currentStep.getId(),currentStep.getDuration());

                    // Step numbers are 1-based and zero-padded to two digits. Step 0 gives "01";
                    // step 9 gives "10".
                    int currentStepNumber = stepIndex(newWindow) + 1;
                    String stepNumber = String.valueOf(currentStepNumber);

                    if( currentStepNumber <= 9)
                        stepNumber = "0" + stepNumber;

                    stepNumberTitle.setText(stepNumber + ". " + currentStep.getTitle());
                    VideoPlayerActivity.this.currentStepNumber.setText(stepNumber);
                    currentStepTitle.setText(currentStep.getTitle());

                    // The banner runs once per new window: at once if the controls are hidden, or
                    // else when they next hide.
                    if(newWindow != lastPlayedTrack) {
                        lastPlayedTrack = player.getCurrentWindowIndex();

                        if(playerView.isControllerVisible()){
                            shouldShowStepAnimation = true;

                        }else {
                            shouldShowStepAnimation = false;
                            AnimationUtils.animateStepLayout(new StepLayoutWidget(currentStepLayout,backgroundWhite, currentStepTitle, VideoPlayerActivity.this.currentStepNumber));
                        }
                    }

                    checkDiagramState(currentStep);

                    // The Next icon is greyed on the playlist's last step.
                    if(!player.hasNext()){
                        exoNextNew.setImageResource(R.drawable.ic_next_grey);

                    }else{
                        exoNextNew.setImageResource(R.drawable.ic_next);
                    }
                }

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Once ready, the spinner goes and the subtitle choice is reapplied by position: 0
                // turns text off, and any other value selects that track group.
                if(playbackState == Player.STATE_READY){
                    progressBar.setVisibility(View.GONE);

                    if(lastSubtitlePosition == 0){
                        removeSubtitle();
                    }else{
                        changeSubtitleLanguage(lastSubtitlePosition);

                    }
                }

                // At the end of a workflow that has a next one, the overlay counts down to it.
                if (playbackState == Player.STATE_ENDED && videoIndex + 1 < videoList.size()) {
                    // Posted to the view's message queue, so the overlay shows after this callback
                    // returns. The countdown lasts 5 s, and its end opens the next workflow unless
                    // it is cancelled first.
                    playerView.post(new ShowNextVideoOverlayRunnable(VideoPlayerActivity.this));
                    overlayAnimator = ValueAnimator.ofInt(5, 0).setDuration(5000);
                    overlayAnimator.addListener(new NextVideoOverlayAnimatorListener(VideoPlayerActivity.this));
                    overlayAnimator.start();
                }

            }


        });

        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The settings button shows only once a video size has been reported. HLS records
                // the height as the quality label: 1280×720 gives "720".
                stepsSettings.setVisibility(View.VISIBLE);
                if(isHls)
                    selectedQuality = String.valueOf(height);
            }
        });

        // The callback reports played time minus lastSentPlayedTime, in whole seconds.
        // eventTime's window selects the step.
        player.addAnalyticsListener(new PlaybackStatsListener( true, new PlaybackStatsListener.Callback() {
            @Override
            public void onPlaybackStatsReady(AnalyticsListener.EventTime eventTime, PlaybackStats playbackStats) {

                long playedTimeToSend = playbackStats.getTotalPlayTimeMs() - lastSentPlayedTime;
                // Integer division drops the remainder: 4 999 ms played gives 4 s.
                AnalyticsManager.addStepPlayedDuration(videoSteps.get(stepIndex(eventTime)).getId(), (double) (playedTimeToSend / 1000L));
            }
        }));

    }

    /**
     * The diagram button shows only for a step with a non-empty diagram, and only while the
     * controls are hidden.
     */
    private void checkDiagramState(VideoStep currentStep){
        if (currentStep.getDiagram() != null && !currentStep.getDiagram().isEmpty()) {
            if(playerView.isControllerVisible()){
                diagramLayout.setVisibility(View.GONE);
            }else{
                diagramLayout.setVisibility(View.VISIBLE);
            }

        } else {
            diagramLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the play state, position and window before releasing, so initializePlayer resumes
     * there; it does nothing when there is no player.
     */
    private void releasePlayer() {

        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    /**
     * Non-HLS: the communications manager builds one playlist per quality and reports the chosen
     * one; it replies asynchronously, and the callback passes the outcome on. HLS: the playlist is
     * built here at once, with one merged source per step that has a link.
     */
    private void buildMediaSource(OnMediaSourceBuilt callback) {

        dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");

        if(!isHls){

            DeepHowApplication.getCommunicationsManager().buildNonHlsMediaSource(videoSteps, subFormat, dataSourceFactory, this, new NonHlsMediaSourceNetworkCallback() {
                @Override
                public void onSuccess(ConcatenatingMediaSource mediaSources, String selectedQuality, HashMap<String, ConcatenatingMediaSource> availableVideoResolutions, List<String> videoResolutionKeys) {

                    mediaSourceCollection = mediaSources;
                    VideoPlayerActivity.this.selectedQuality = selectedQuality;
                    VideoPlayerActivity.this.availableVideoResolutions = availableVideoResolutions;
                    VideoPlayerActivity.this.videoResolutionKeys = videoResolutionKeys;

                    callback.onSuccess(mediaSourceCollection);

                }

                @Override
                public void onFailed(String error) {
                    Log.d(TAG, "Build Non Hls Request: " + error);
                    callback.onFailed();

                }
            });
        }else {


            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);

            mediaSourceCollection = new ConcatenatingMediaSource();

            for (VideoStep step : videoSteps) {

                String hlsLink = hlsVideoSteps.get(step.getId());
                // Steps without a link are skipped, which is why isInPlaylist checks
                // hlsVideoSteps.
                if(hlsLink != null) {

                    HlsMediaSource videoMediaSource = hlsFactory.createMediaSource(Uri.parse(hlsLink));
                    // Merges the HLS video with the sources that createFinalMediaSource returns
                    // for this step and the WebVTT format.
                    MergingMediaSource mergedSource = new MergingMediaSource(DeepHowApplication.getCommunicationsManager().createFinalMediaSource(videoMediaSource, step, subFormat, dataSourceFactory, this));
                    mediaSourceCollection.addMediaSource(mergedSource);
                }
            }

            callback.onSuccess(mediaSourceCollection);
        }


    }

    private void getVideoSteps(){

        // Slots in workflow order: each reply writes to the slot of its request index, so replies
        // that arrive out of order keep their places. With no step ids, no request is made and the
        // player is never built.
        VideoStep[] steps = new VideoStep[video.getSteps().size()];




        for(int i=0; i<video.getSteps().size(); i++){
            String stepId = video.getSteps().get(i);
            DeepHowApplication.getCommunicationsManager().getStep(stepId, i, new VideoStepNetworkCallback() {
                @Override
                public void onSuccess(VideoStep step,int iteration) {

                    steps[iteration] = step;
                    loadedSteps++;
                    checkIfAllStepsLoaded(steps);

                }

                @Override
                public void onFailed(String error) {

                    // A failure counts as a reply but leaves its slot null, so that step is
                    // dropped.
                    loadedSteps++;
                    checkIfAllStepsLoaded(steps);

                }
            });

        }
    }

    private void checkIfAllStepsLoaded(VideoStep[] steps){

        // Runs on every reply but acts only on the last one. Null slots are skipped: ids [a, b, c]
        // with b failing give videoSteps [a, c].
        if(loadedSteps == video.getSteps().size()){

            for(VideoStep step : steps){
                if(step != null)
                    videoSteps.add(step);
            }

            stepsSearch.setVisibility(View.VISIBLE);
            finishedFetchingSteps = true;
            // The player is built here only if the HLS round finished first; otherwise
            // incrementAndCheckLoadedHlsVideos builds it.
            if(finishedFetchingHlsVideos)
                initializePlayer();
        }
    }

    private void getHlsLinks(){

        // Sends one HLS link request per step id, each with the saved user token. Replies may come
        // in any order and are keyed by step id.
        String token = Helper.getSavedString(this,"USER_TOKEN");

        for (String videoId : video.getSteps()) {

            HlsRequest hlsRequest = new HlsRequest();
            hlsRequest.setId(videoId);
            hlsRequest.setType("step");
            hlsRequest.setRez("hls");

            HlsObject request = new HlsObject();
            request.setToken(token);
            request.setRequest(hlsRequest);

            DeepHowApplication.getCommunicationsManager().getHlsLink(request,videoId, new StringStringNetworkCallback() {

                @Override
                public void onSuccess(String id,String link) {
                    hlsVideoSteps.put(id, link);
                    incrementAndCheckLoadedHlsVideos();


                }

                @Override
                public void onFailed(String error) {
                    // A failed link is only counted: that step gets no entry and stays out of the
                    // HLS playlist.
                    Log.d(TAG, "Hls Request: " + error);
                    incrementAndCheckLoadedHlsVideos();
                }

            });

        }
    }

    private void addNewView(){

        // Sends the saved organisation, the workflow id and the user token; the result is used
        // only to log a failure.
        ViewObjectRequest request = new ViewObjectRequest();
        request.setOrganization(Helper.getSavedString(this,"user_organisation"));
        request.setWorkflowId(video.getId());
        request.setToken(Helper.getSavedString(this,"USER_TOKEN"));

        DeepHowApplication.getCommunicationsManager().uploadNewView(request, new NetworkCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "New View Request: " + error);
            }
        });

    }

    private void incrementAndCheckLoadedHlsVideos(){

        // Counterpart of checkIfAllStepsLoaded for the link round: the last reply marks the round
        // done and builds the player if the steps are already in.
        loadedHlsVideos++;
        if(loadedHlsVideos == video.getSteps().size()){
            finishedFetchingHlsVideos = true;

            if(finishedFetchingSteps)
                initializePlayer();
        }
    }


    /**
     * Position is a videoSteps index. Only steps in the playing playlist are played; others (no
     * video, or not in the selected quality) get a toast.
     */
    @Override
    public void onStepListClicked(int position) {

        if(isInPlaylist(videoSteps.get(position))) {
            // Starts the chosen step's window from 0 and plays it.
            player.seekTo(windowIndex(position), 0);

            player.setPlayWhenReady(true);

            AnalyticsManager.addChangedStepFromMenu(videoSteps.get(position).getId());

        }else{
            Toast.makeText(this,R.string.step_unavailable, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onAutoPlayChanged(boolean value) {

        // Stored even when there is no player, so the next build in initializePlayer applies it; a
        // live player gets the same repeat mapping at once.
        autoPlaySetting = value;
        if(player != null) {

            if (value) {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            } else {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
        }
    }

    @Override
    public void onBackPressedToInflateController() {

        // After a non-HLS quality change, seeks back to the window and position saved before
        // settings opened. If the seek throws, the saved position drops to 0, and the flag is
        // cleared either way.
        if(needsToSeek){
            try {
                player.seekTo(currentWindow, playbackPosition);

            }catch (Exception e){
                playbackPosition = 0;

            }finally {
                needsToSeek = false;
            }
        }

        // Playback resumes with the controls hidden if it was running when settings opened;
        // otherwise the controls are shown over the paused video.
        if(wasRunningWhenPaused){
            playerView.hideController();
            player.setPlayWhenReady(true);
        }else{
            progressBar.setVisibility(View.GONE);
            playerView.showController();
        }
    }

    @Override
    public void onStepBackPressed() {

        // Restores the play state recorded by checkIfPlayerIsRunning, as after settings but with
        // no seek.
        if(wasRunningWhenPaused){
            playerView.hideController();
            player.setPlayWhenReady(true);
        }else{
            progressBar.setVisibility(View.GONE);
            playerView.showController();
        }
    }

    @Override
    public void onDiagramBackPressed() {

        // Restores the play state recorded when the diagram fragment opened.
        if(wasRunningWhenPaused){
            playerView.hideController();
            player.setPlayWhenReady(true);
        }else{
            progressBar.setVisibility(View.GONE);
            playerView.showController();
        }

    }

    /**
     * stepPosition is 1-based and time is in seconds. Step 3 at 15 seeks to step 3's window at
     * 15 000 ms.
     */
    @Override
    public void onChangeAndSeekStep(int stepPosition, int time) {

        if(player != null){
            // windowIndex maps a step that is left out of the playlist to the next step the
            // playlist holds.
            player.seekTo(windowIndex(stepPosition - 1),time*1000);
            player.setPlayWhenReady(true);
        }

    }

    @Override
    public void onSubtitleChanged(Subtitle chosenSubtitle, String selectedSubtitle, int subtitlePosition) {

        // Marks the choice as manual, so later steps match this language instead of the
        // workflow's.
        wasSubtitleManuallyChanged = true;
        this.selectedSubtitle = selectedSubtitle;
        lastSubtitlePosition = subtitlePosition;

        // A subtitle with no language is the off choice: text tracks are disabled and nothing is
        // reported.
        if(chosenSubtitle.getLanguage() == null){
            removeSubtitle();
        }else{
            AnalyticsManager.addSubtitles(selectedSubtitle);
            changeSubtitleLanguage(subtitlePosition);
        }


    }

    /**
     * Picks the first subtitle whose language equals the chosen one (the workflow language until the
     * user picks one) and stores its 1-based position (index 0 gives 1). Positions differ from step
     * to step, so with no match the position is 0 and the step plays without subtitles.
     */
    private void showDefaultStepSubtitle(VideoStep videoStep){

        String defaultLanguage = wasSubtitleManuallyChanged ? selectedSubtitle : video.getLanguageCode();
        lastSubtitlePosition = 0;

        for(int i=0; i<videoStep.getSubtitles().size();i++){
            Subtitle subtitle = videoStep.getSubtitles().get(i);
            // Only the first match is used. With none, lastSubtitlePosition stays 0, and
            // onPlayerStateChanged turns text off when the step is ready.
            if(defaultLanguage.equals(subtitle.getLanguage())){

                selectedSubtitle = subtitle.getLanguage();
                lastSubtitlePosition = i+1;
                changeSubtitleLanguage(lastSubtitlePosition);
                break;
            }
        }


    }

    private void changeSubtitleLanguage(int selectedPosition){

        // Does nothing before the track selector has mapped tracks to renderers.
        if(trackSelector.getCurrentMappedTrackInfo() != null){

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            DefaultTrackSelector.ParametersBuilder parametersBuilder =
                    trackSelector.getParameters().buildUpon();


            for(int rendererIndex=0; rendererIndex<mappedTrackInfo.getRendererCount();rendererIndex++) {

                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {

                    // Each text renderer is enabled and forced onto track 0 of one group, which is
                    // chosen from the 1-based position.
                    parametersBuilder
                            .clearSelectionOverrides(rendererIndex)
                            .setRendererDisabled(rendererIndex, false);
                    int[] tracks = {0};

                    DefaultTrackSelector.SelectionOverride selectionOverride;

                    // With no HLS links the group index is the position minus one (position 2
                    // picks group 1); with links it is the position itself (position 2 picks group
                    // 2).
                    if(hlsVideoSteps.isEmpty()) {
                        selectionOverride = new DefaultTrackSelector.SelectionOverride(selectedPosition - 1, tracks);
                    }else{
                        selectionOverride = new DefaultTrackSelector.SelectionOverride(selectedPosition, tracks);
                    }




                    parametersBuilder.setSelectionOverride(
                            rendererIndex,
                            mappedTrackInfo.getTrackGroups(rendererIndex),
                            selectionOverride);

                }

            }

            // Setting the parameters makes the selector choose tracks again with the override in
            // place.
            trackSelector.setParameters(parametersBuilder);
        }


    }

    private void removeSubtitle(){


        // Disables every text renderer and clears its override, so no subtitle shows until
        // changeSubtitleLanguage enables one. It does nothing before tracks are mapped.
        if(trackSelector.getCurrentMappedTrackInfo() != null){

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo =trackSelector.getCurrentMappedTrackInfo();

            DefaultTrackSelector.ParametersBuilder parametersBuilder =
                    trackSelector.getParameters().buildUpon();


            for(int i=0; i<mappedTrackInfo.getRendererCount();i++) {


                if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    parametersBuilder
                            .clearSelectionOverrides(i)
                            .setRendererDisabled(i, true);
                }

            }

            trackSelector.setParameters(parametersBuilder);

        }

    }

    private void changeSubtitleAppearance() {


        // Embedded styles and font sizes are ignored, so the fixed style and the 20 dp size below
        // apply to every subtitle.
        if(playerView.getSubtitleView() != null && player != null){

            playerView.getSubtitleView().setApplyEmbeddedStyles(false);
            playerView.getSubtitleView().setApplyEmbeddedFontSizes(false);
            playerView.getSubtitleView().setPadding(0,0,0, Helper.dpToPx(20));

            // White text on the given background colour, with a transparent window and edge colour
            // and the default typeface.
            playerView.getSubtitleView().setStyle(new CaptionStyleCompat(Color.WHITE, Color.parseColor("#990C0C0E"), Color.TRANSPARENT, 2, Color.TRANSPARENT, null));

            playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.dpToPx(20));
            // Each cue with text is rebuilt with two spaces on each side and the same layout
            // values, which widens its background band; cues without text are dropped.
            player.addTextOutput(new TextOutput() {
                @Override
                public void onCues(List<Cue> cues) {
                    if (cues.size() > 0) {
                        List<Cue> adjustedCues = new ArrayList<>();

                        for(int i=0; i<cues.size(); i++){
                            if(cues.get(i) != null && cues.get(i).text != null) {
                                Cue cue = new Cue("  " + cues.get(i).text + "  ", cues.get(i).textAlignment, cues.get(i).line, cues.get(i).lineType, cues.get(i).lineAnchor, cues.get(i).position, cues.get(i).positionAnchor, cues.get(i).size);
                                adjustedCues.add(cue);
                            }

                        }
                        playerView.getSubtitleView().onCues(adjustedCues);
                    }
                }
            });

        }

    }

    /**
     * Rebuilds availableVideoFormats from every format in every video track group of the current
     * tracks. The list is left empty when tracks are not mapped yet, and the settings quality
     * position indexes it in this order.
     */
    private void getVideoStepQuality() {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
        availableVideoFormats.clear();

        if (trackSelector.getCurrentMappedTrackInfo() != null) {

            mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

                int rendererType = mappedTrackInfo.getRendererType(i);
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);

                switch (rendererType) {

                    case C.TRACK_TYPE_VIDEO:
                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup group = trackGroupArray.get(j);

                            for (int k = 0; k < group.length; k++) {

                                Format format = group.getFormat(k);

                                availableVideoFormats.add(format);

                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onQualityChanged(int qualityPosition) {

        if(isHls) {
            if (trackSelector.getCurrentMappedTrackInfo() != null) {

                // Caps the bitrate and size at the chosen format and forces the highest supported
                // bitrate under the cap, so that rendition is picked: choosing a 1280×720 format
                // caps the size at 1280×720.
                DefaultTrackSelector.Parameters newParam = trackSelector.buildUponParameters()
                        .setMaxVideoBitrate(availableVideoFormats.get(qualityPosition).bitrate)
                        .setMaxVideoSize(availableVideoFormats.get(qualityPosition).width, availableVideoFormats.get(qualityPosition).height)
                        .setForceHighestSupportedBitrate(true).build();

                trackSelector.setParameters(newParam);

                AnalyticsManager.addChangedRez(String.valueOf(availableVideoFormats.get(qualityPosition).height));

            }
        }else{
            if(player != null){

                int step = stepIndex(player.getCurrentWindowIndex());
                // Swaps the whole playlist for the chosen quality's, starting at the current
                // step's window and at the position saved when settings opened.
                selectedQuality = videoResolutionKeys.get(qualityPosition);
                mediaSourceCollection = availableVideoResolutions.get(selectedQuality);
                needsToSeek = true;
                // The new playlist may hold other steps: the step playing keeps playing there.
                currentWindow = windowIndex(step);
                player.setMediaSources(Collections.singletonList(mediaSourceCollection), currentWindow, playbackPosition);
                player.prepare();

                AnalyticsManager.addChangedRez(selectedQuality);
            }
        }
    }

    @Override
    public void onSpeedChanged(int position, float speedFactor) {

        // Stored so that onTracksChanged reapplies it on each step and on a rebuilt player; a
        // factor of 1.5 plays at one and a half times normal speed.
        selectedSpeedPosition = position;
        selectedSpeedFactor = speedFactor;

        PlaybackParameters playbackParameters = new PlaybackParameters(selectedSpeedFactor);
        player.setPlaybackParameters(playbackParameters);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus returns after dialogs and other windows, and the bars may be showing again by
        // then.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {

        // Immersive sticky mode: a swipe shows the bars only for a moment, and the layout flags
        // keep the video laid out as if the bars were hidden.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * After a pause, isActivityPaused is still true here, so this call does nothing and
     * onResume builds the player.
     */
    @Override
    public void onStart(){
        super.onStart();

        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
        }

    }

    /**
     * Package-level access to the countdown for the listener classes; it is null until a workflow
     * ends with another to follow.
     */
    static Animator getOverlayAnimator(VideoPlayerActivity activity) {
        return activity.overlayAnimator;
    }

    /**
     * Opens the next workflow of the list in a new player screen, which loads its steps as this
     * one did.
     */
    static void playNextVideo(VideoPlayerActivity activity) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        // The whole list goes along with the next index, so the new screen can chain on again;
        // finishing this screen removes it from the back stack.
        intent.putExtra("VIDEO_KEY", Parcels.wrap(activity.videoList));
        intent.putExtra("VIDEO_INDEX_KEY", activity.videoIndex + 1);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onStop(){
        super.onStop();
        // The skill content screen is started again by now and refreshes its progress.
        EventBus.getDefault().post(new OnRefreshProgressesSkillContentEvent());
        // A countdown left running would start the next workflow after this screen has gone.
        if (overlayAnimator != null)
            overlayAnimator.cancel();
        if (playerView != null) {
            playerView.onPause();
        }

        // Does nothing when onPause has already released the player.
        releasePlayer();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Each time the screen comes back, a new analytics session starts for this workflow.
        lastSentPlayedTime = 0;

        AnalyticsManager.resetAndAddGeneralData();
        AnalyticsManager.setWorkflowId(video.getId());

        // Cleared before initializePlayer so that it can build; a player that is still alive is
        // kept.
        isActivityPaused = false;
        hideSystemUI();
        if(player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // The current position, in whole seconds, is reported as the step's played duration, and
        // then the collected data is sent.
        if(player != null)
            AnalyticsManager.addStepPlayedDuration(videoSteps.get(stepIndex(player.getCurrentWindowIndex())).getId(), (double) (player.getCurrentPosition() / 1000L));

        AnalyticsManager.setOnExitAndSendData();

        // Set so that fetches finishing while the screen is paused build no player; the player is
        // released here and rebuilt on resume at the saved position.
        isActivityPaused = true;
        if (playerView != null) {
            playerView.onPause();
        }

        releasePlayer();
    }

}
