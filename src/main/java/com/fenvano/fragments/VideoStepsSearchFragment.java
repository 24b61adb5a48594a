/*
 * Shows a search screen over a list of video steps: when the view is created it starts network
 * requests that append each step's transcription sentences and thumbnail URLs, then sets up a
 * grouped results list. Each edit in the search box schedules a search 300 ms after typing stops.
 * The search walks the steps in order and keeps those with at least one sentence containing the
 * query, ignoring case. Tapping a result asks the host activity to change step and seek, then pops
 * this screen. The host activity must implement both listener interfaces, which onAttach checks.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.adapters.StepsSearchResultGroupedAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnChangeAndSeekStepListener;
import com.fenvano.listeners.OnHttpUrlGetListener;
import com.fenvano.listeners.OnVideoStepsSearchInteractionListener;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.ThumbnailsNetworkCallback;
import com.fenvano.listeners.network.TranscriptionsNetworkCallback;
import com.fenvano.models.SearchResult;
import com.fenvano.models.Transcriptions;
import com.fenvano.models.TranscriptionsObject;
import com.fenvano.models.VideoStep;
import com.fenvano.util.DeepHowApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoStepsSearchFragment extends BaseFragment {

    /**
     * Log tag for the failure messages of the transcription and thumbnail requests.
     */
    private static final String TAG = VideoStepsSearchFragment.class.getSimpleName();
    @BindView(R.id.back_icon)
    ImageView backButton;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.clear_icon)
    ImageView clearIcon;
    @BindView(R.id.search_edittext)
    EditText searchEditext;
    @BindView(R.id.empty_screen_layout)
    LinearLayout emptyScreenLayout;
    @BindView(R.id.no_results_layout)
    LinearLayout noResultsLayout;
    @BindView(R.id.results_rv)
    RecyclerView results;

    /**
     * Bound to the looper of the thread that builds the fragment, so the delayed search runs
     * there; it holds at most one pending search because every edit first removes all its
     * callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * The delayed runnable reads this field when it fires, so it searches the text typed last.
     */
    private String lastKnownQuery = "";

    /**
     * Both listeners are the same host context, cast in onAttach: one restores the host's
     * controller on back, the other receives the chosen step and time.
     */
    private OnVideoStepsSearchInteractionListener mListener;
    private OnChangeAndSeekStepListener changeStepAndSeekListener;

    private StepsSearchResultGroupedAdapter adapter;

    /**
     * With the no-argument constructor this stays empty, so every search shows the no-results
     * layout.
     */
    private List<VideoStep> videoSteps = new ArrayList<>();

    public VideoStepsSearchFragment() {
    }

    /**
     * Every step's transcription and thumbnail lists are emptied here because getAllTranscriptions
     * and getAllThumbnails append with addAll; reusing steps that already hold sentences would list
     * each match twice.
     */
    public VideoStepsSearchFragment(List<VideoStep> videoSteps) {
        this.videoSteps = videoSteps;
        for (VideoStep videoStep : videoSteps) {
            videoStep.transcriptionsDetails.clear();
            videoStep.thumbnails.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video_steps_search, container, false);
        // The annotated view fields are null until this bind runs, so listeners are attached only
        // later, in onViewCreated.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The requests are only started here and their results are appended through callbacks, so
        // a search sees only sentences whose requests have already completed.
        getAllTranscriptions();
        getAllThumbnails();
        // The adapter must exist before any text change, because the text watcher clears and
        // refills it.
        initAdapter();

        // The back icon and the title behave the same way: the host restores its controller before
        // the back stack is popped. Both do nothing once the fragment is detached.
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

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which resets the
                // screen to its empty state.
                searchEditext.setText("");
            }
        });

        searchEditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String query = s.toString();
                // Empty text shows the empty-screen layout and clears the results list.
                if (query.isEmpty()) {
                    // A search still waiting for typing to pause is dropped with its text.
                    mHandler.removeCallbacksAndMessages(null);
                    emptyScreenLayout.setVisibility(View.VISIBLE);
                    noResultsLayout.setVisibility(View.GONE);
                    adapter.searchResults.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    emptyScreenLayout.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.GONE);
                    // Example: typing "pump" quickly replaces the pending search on each key, so
                    // only one search runs, for "pump", 300 ms after the last key.
                    lastKnownQuery = query;
                    // Debounce: only search once typing pauses
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInTranscriptions(lastKnownQuery);
                        }
                    }, 300);
                }
            }
        });

    }

    private void searchInTranscriptions(String query) {
        // Only the query is trimmed, while sentences are just lowercased. A whitespace-only query
        // trims to "", which every sentence contains, so every step with any sentence is listed.
        String lowerCaseQuery = query.toLowerCase().trim();
        List<SearchResult> searchResults = new ArrayList<>();
        for (int i = 0; i < videoSteps.size(); i++) {
            VideoStep step =  videoSteps.get(i);
            SearchResult result = new SearchResult();
            result.setStepName(step.getTitle());
            // Step numbers are 1-based positions in videoSteps, so the third step is numbered 3.
            result.setStepNumber(i + 1);
            result.setCompleteStep(step);
            for (Transcriptions transcription : step.getTranscriptionsDetails()) {
                if (transcription.getSentence().toLowerCase().contains(lowerCaseQuery)) {
                    result.matchingTranscriptions.add(transcription);
                }
            }
            // Steps with no matching sentence are dropped, so the numbers shown can skip, for
            // example 1 then 3.
            if (!result.matchingTranscriptions.isEmpty()) {
                searchResults.add(result);
            }
        }
        if (searchResults.isEmpty()) {
            noResultsLayout.setVisibility(View.VISIBLE);
            adapter.searchResults.clear();
            adapter.notifyDataSetChanged();
        } else {
            noResultsLayout.setVisibility(View.GONE);
            // The adapter gets the same lowercased, trimmed text that was used for matching.
            adapter.setSearchedWord(lowerCaseQuery);
            adapter.searchResults.clear();
            adapter.searchResults.addAll(searchResults);
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        results.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list; searchInTranscriptions replaces its contents on
        // each search.
        adapter = new StepsSearchResultGroupedAdapter(new ArrayList<>(), getContext(), new OnChangeAndSeekStepListener() {
            @Override
            public void onChangeAndSeekStep(int step, int seconds) {
                // The host switches step and seeks first, then this screen is popped to reveal it.
                changeStepAndSeekListener.onChangeAndSeekStep(step, seconds);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }, new OnHttpUrlGetListener() {
            @Override
            public void onGetHttpUrl(VideoStep step, String returnedUrl, int position) {
                // Signed URLs are left alone. For any other URL a signed one is requested and
                // written over the entry at the same position in the step's thumbnails, and the
                // list is then redrawn. A failure leaves the old URL in place.
                if (!DeepHowApplication.getCommunicationsManager().isSignedUrl(returnedUrl)) {
                    DeepHowApplication.getCommunicationsManager().getSignedUrl(returnedUrl, new StringNetworkCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // set requires the step's thumbnails to already hold an entry at this
                            // position.
                            step.thumbnails.set(position, response);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });
                }
            }
        });
        results.setAdapter(adapter);
    }

    private void getAllTranscriptions() {
        for (VideoStep step : videoSteps) {
            // One request is made for each value in the step's transcriptions map, and each
            // response is appended to that same step.
            for (String sentenceId: step.getTranscriptions().values()) {
                DeepHowApplication.getCommunicationsManager().getTranscriptions(step, sentenceId, new TranscriptionsNetworkCallback() {
                    @Override
                    public void onSuccess(VideoStep currentStep, TranscriptionsObject transcriptionsObject) {
                        transcriptionLoaded(transcriptionsObject, currentStep);
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "Transcriptions Request: " + error);
                    }
                });
            }
        }
    }

    private void transcriptionLoaded(TranscriptionsObject transcriptionsObject, VideoStep videoStep) {
        // TypeToken keeps the element type, which Gson needs to build Transcriptions objects
        // rather than generic maps.
        Type listType = new TypeToken<ArrayList<Transcriptions>>(){}.getType();
        // A null response adds nothing to the step.
        if (transcriptionsObject != null) {
            List<Transcriptions> transcriptions = new Gson().fromJson(transcriptionsObject.getSentences(), listType);
            // Sentences are appended in the order responses arrive, not in the order of the map
            // values.
            videoStep.transcriptionsDetails.addAll(transcriptions);
        }
    }

    private void getAllThumbnails() {
        for (VideoStep step : videoSteps) {
            DeepHowApplication.getCommunicationsManager().getAllThumbnails(step, new ThumbnailsNetworkCallback() {
                @Override
                public void onSuccess(VideoStep currentStep, List<String> responses) {
                    // Appends to the thumbnails list that the constructor emptied. The signed-URL
                    // callback later replaces entries by index.
                    currentStep.thumbnails.addAll(responses);
                }

                @Override
                public void onFailed(String error) {
                    Log.d(TAG, "All Thumbnails Request: " + error);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Either failed cast is rethrown with a message naming both interfaces the host must
            // implement.
            mListener = (OnVideoStepsSearchInteractionListener) context;
            changeStepAndSeekListener = (OnChangeAndSeekStepListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnVideoStepsSearchInteractionListener and OnChangeAndSeekStepListener");
        }
    }

}
