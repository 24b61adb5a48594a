/*
 * Shows the player settings screen for subtitle choice, video quality, playback speed and autoplay
 * on or off, and reports each choice to the hosting activity through
 * OnVideoSettingsInteractionListener. The full constructor stores the current selections and
 * builds the speed labels. onAttach casts the host and rebuilds the speed labels if the empty
 * constructor was used. onViewCreated wires the back and title taps, then fills the quality, speed
 * and subtitle lists and sets the autoplay marks. Each list's adapter forwards selections
 * unchanged to the host, and the fragment changes its own views only for autoplay.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.adapters.QualitiesAdapter;
import com.fenvano.adapters.SpeedPlaybackAdapter;
import com.fenvano.adapters.SubtitlesAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnQualityInteractionListener;
import com.fenvano.listeners.OnSpeedInteractionListener;
import com.fenvano.listeners.OnSubtitleInteractionListener;
import com.fenvano.listeners.OnVideoSettingsInteractionListener;
import com.fenvano.models.Subtitle;
import com.fenvano.models.VideoStep;
import com.fenvano.util.Helper;
import com.google.android.exoplayer2.Format;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSettingsFragment extends BaseFragment {

    @BindView(R.id.back_icon)
    ImageView backButton;
    @BindView(R.id.auto_play_off_check)
    ImageView autoPlayOffCheck;
    @BindView(R.id.auto_play_on_check)
    ImageView autoPlayOnCheck;
    @BindView(R.id.subtitles_rv)
    RecyclerView subtitlesRv;
    @BindView(R.id.quality_rv)
    RecyclerView qualityRv;
    @BindView(R.id.speed_rv)
    RecyclerView speedRv;
    @BindView(R.id.auto_play_on)
    TextView autoPlayOn;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.auto_play_off)
    TextView autoPlayOff;

    private OnVideoSettingsInteractionListener mListener;

    private SubtitlesAdapter adapter;
    /**
     * Defaults to an empty step so that the subtitle lookup still has a step object to read after
     * recreation through the empty constructor.
     */
    private VideoStep currentStep = new VideoStep();
    private String selectedSubtitle = "";
    private boolean autoPlayPreference;
    /**
     * Formats and resolutions stay null unless the full constructor receives non-null lists, and
     * the quality adapter is given whatever is stored.
     */
    private List<Format> availableFormats;
    private List<String> availableVideoResolutions;
    private String selectedQuality;
    private SpeedPlaybackAdapter speedAdapter;
    private List<String> availablePlaybackSpeed;
    private QualitiesAdapter qualitiesAdapter;
    /**
     * Index into availablePlaybackSpeed. For example, 2 selects the localized normal-speed label.
     */
    private int selectedSpeedPosition;

    public VideoSettingsFragment() {
        // Required empty public constructor
    }

    public VideoSettingsFragment(VideoStep currentStep, String selectedSubtitle, Boolean autoPlay, List<Format> availableFormats,
                                 List<String> availableVideoResolutions, String selectedQuality, int selectedPlaybackPosition, Context context) {
        this.currentStep = currentStep;
        this.selectedSubtitle = selectedSubtitle;
        this.autoPlayPreference = autoPlay;
        if(availableFormats != null){
            this.availableFormats = availableFormats;
        }
        if(availableVideoResolutions != null){
            this.availableVideoResolutions = availableVideoResolutions;
        }
        this.selectedQuality = selectedQuality;
        this.selectedSpeedPosition = selectedPlaybackPosition;
        // A Context is needed here because the third speed label comes from string resources.
        createPlaybackSpeedList(context);
    }

    /**
     * Builds five labels in a fixed order, with the localized normal label at index 2.
     * selectedSpeedPosition indexes this same list.
     */
    private void createPlaybackSpeedList(Context context){
        availablePlaybackSpeed = new ArrayList<>();
        availablePlaybackSpeed.add("0.5x");
        availablePlaybackSpeed.add("0.75x");
        availablePlaybackSpeed.add(context.getString(R.string.normal));
        availablePlaybackSpeed.add("1.25x");
        availablePlaybackSpeed.add("1.50x");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_settings, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Back and title taps first tell the host to restore its controller and then pop this
        // screen. Both are skipped when the fragment is detached.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mListener.onBackPressedToInflateController();
                    getActivity().onBackPressed();
                }
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mListener.onBackPressedToInflateController();
                    getActivity().onBackPressed();
                }
            }
        });

        initQualityAdapter();
        initSpeedAdapter();
        checkSubtitleLanguages();
        checkAutoPlayPreference();
    }

    /**
     * A subtitle is listed only when its language code has a name in the stored ALL_LANGUAGES map.
     * For example, a code with no map entry is dropped. The name is written onto the step's own
     * Subtitle object. The stored value is a JSON object of code to name; while none is stored (the
     * dictionary could not be loaded) no language has a name, so only "Off" is listed.
     */
    private void checkSubtitleLanguages() {
        List<Subtitle> availableSubtitles = new ArrayList<>();
        availableSubtitles.add(new Subtitle()); //Empty entry comes first

        String stored = Helper.getSavedString(getContext(), "ALL_LANGUAGES");
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        // An empty stored value is replaced with "{}" so that Gson yields an empty map rather than
        // null, and every lookup below simply misses.
        HashMap<String, String> mapLanguage = new Gson().fromJson(stored.isEmpty() ? "{}" : stored, type);
        if(currentStep.getSubtitles() != null) {
            for (Subtitle subtitle: currentStep.getSubtitles()) {
                // Subtitles with a null or empty language code are skipped before the lookup.
                if(subtitle.getLanguage() != null && !subtitle.getLanguage().isEmpty()) {
                    String appLanguage = mapLanguage.get(subtitle.getLanguage());
                    if (appLanguage != null) {
                        subtitle.setLanguageName(appLanguage);
                        availableSubtitles.add(subtitle);
                    }
                }
            }
        }

        initAdapter(availableSubtitles);
    }

    private void checkAutoPlayPreference() {
        // The initial marks come from the constructor value. The click handlers then update the
        // marks and notify the host but do not change autoPlayPreference.
        changeAutoPlayStatus(autoPlayPreference);

        autoPlayOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAutoPlayStatus(true);
                mListener.onAutoPlayChanged(true);
            }
        });

        autoPlayOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAutoPlayStatus(false);
                mListener.onAutoPlayChanged(false);
            }
        });
    }

    /**
     * Shows the check beside the selected option and colours its label white and the other label
     * grey.
     */
    private void changeAutoPlayStatus(boolean state){
        //TRUE -> ON; FALSE -> OFF
        if(state){
            autoPlayOffCheck.setVisibility(View.GONE);
            autoPlayOnCheck.setVisibility(View.VISIBLE);
            autoPlayOff.setTextColor(Color.parseColor("#919191"));
            autoPlayOn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            autoPlayOffCheck.setVisibility(View.VISIBLE);
            autoPlayOnCheck.setVisibility(View.GONE);
            autoPlayOff.setTextColor(Color.parseColor("#FFFFFF"));
            autoPlayOn.setTextColor(Color.parseColor("#919191"));
        }
    }

    private void initAdapter(List<Subtitle> subtitles) {
        subtitlesRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // In the list handed over, index 0 is the empty entry and real subtitles start at index 1.
        // Changes are forwarded to the host unchanged.
        adapter = new SubtitlesAdapter(subtitles, selectedSubtitle, getContext(), new OnSubtitleInteractionListener() {
            @Override
            public void onSubtitleChanged(Subtitle sub, String language, int position) {
                mListener.onSubtitleChanged(sub, language, position);
            }
        });
        subtitlesRv.setAdapter(adapter);
    }

    private void initQualityAdapter() {
        qualityRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // availableFormats and availableVideoResolutions may be null here when the empty
        // constructor was used.
        qualitiesAdapter = new QualitiesAdapter(availableFormats, availableVideoResolutions, selectedQuality, getContext(), new OnQualityInteractionListener() {
            @Override
            public void onQualityChanged(int position) {
                mListener.onQualityChanged(position);
            }
        });
        qualityRv.setAdapter(qualitiesAdapter);
    }

    private void initSpeedAdapter() {
        speedRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Speed changes are passed straight to the host with their position and value, and this
        // fragment keeps no record of the new choice.
        speedAdapter = new SpeedPlaybackAdapter(availablePlaybackSpeed, selectedSpeedPosition, getContext(), new OnSpeedInteractionListener() {
            @Override
            public void onSpeedChanged(int position, float speedValue) {
                mListener.onSpeedChanged(position, speedValue);
            }
        });
        speedRv.setAdapter(speedAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OnVideoSettingsInteractionListener fails at attach
            // time with a ClassCastException naming it.
            mListener = (OnVideoSettingsInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnVideoSettingsInteractionListener");
        }
        // Recreated through the empty constructor, the fragment has no speed list yet.
        if (availablePlaybackSpeed == null) {
            createPlaybackSpeedList(context);
        }
    }
}
