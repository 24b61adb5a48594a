/*
 * Shows the steps of a video as a horizontal, tappable list and reports the chosen step to the
 * hosting activity. The host must implement OnStepListListener, which onAttach casts.
 * onViewCreated then builds the adapter over the shared videoSteps list, fills in the title and
 * step count, and wires back navigation. Tapping a different step notifies the host, and every tap
 * or back press also pops the fragment. When the adapter asks for a poster, getLinkFromGS requests
 * a signed URL, writes it into the adapter's step list and refreshes that one row.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.fenvano.adapters.StepListAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnStepListFragmentListener;
import com.fenvano.listeners.OnStepListListener;
import com.fenvano.models.GsUrlObject;
import com.fenvano.models.VideoStep;
import com.fenvano.services.ApiService;
import com.fenvano.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StepsListFragment extends BaseFragment {

    private final static String TAG = "StepsListFragment";

    @BindView(R.id.steps_number)
    TextView stepsNumber;
    @BindView(R.id.back_icon)
    ImageView backButton;
    @BindView(R.id.steps)
    RecyclerView steps;
    @BindView(R.id.title)
    TextView title;

    private List<VideoStep> videoSteps = new ArrayList<>();

    private StepListAdapter adapter;
    private OnStepListListener mListener;
    private String videoTitle;
    /**
     * Index of the step now playing. It is used both to skip the callback for a repeat tap and to
     * position the list when it opens.
     */
    private Integer currentStep = 0;

    public StepsListFragment() {
        // Required empty public constructor
    }

    /**
     * Values are kept only in fields, not in arguments. After recreation through the empty
     * constructor, videoSteps is empty, the title is null and currentStep is 0.
     */
    public StepsListFragment(String title, List<VideoStep> videoSteps, Integer currentStep) {
        this.videoSteps = videoSteps;
        this.videoTitle = title;
        this.currentStep = currentStep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG,"StepListOnCreate");
        View view = inflater.inflate(R.layout.fragment_steps_list, container, false);
        // Binding here, before onViewCreated runs, is what makes the view fields non-null for the
        // setup that follows.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        initAdapter();

        title.setText(videoTitle);
        // The singular label is used only for exactly one step, so an empty list reads "0" with
        // the plural label.
        if(videoSteps.size() == 1){
            stepsNumber.setText(videoSteps.size() + " " + getString(R.string.step));
        } else {
            stepsNumber.setText(videoSteps.size() + " " + getString(R.string.steps));
        }

        // Back and title taps both tell the host first and then pop. The null check skips both
        // when the fragment is detached.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mListener.onStepBackPressed();
                    getActivity().onBackPressed();
                }
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    mListener.onStepBackPressed();
                    getActivity().onBackPressed();
                }
            }
        });

    }

    private void initAdapter() {
        Log.d(TAG,"StepList initAdapter");
        steps.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new StepListAdapter(videoSteps, currentStep, getContext(), new OnStepListFragmentListener() {
            @Override
            public void onStepListClicked(int position) {
                // currentStep is unboxed here and compared by value. Tapping the step already
                // playing only closes the list without telling the listener.
                if(currentStep != position){
                    mListener.onStepListClicked(position);
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onVideoNeedToFetchPoster(VideoStep videoStep, int position) {
                getLinkFromGS(videoStep, position);
            }

            // Not used by this list, because back handling is done by the header views instead.
            @Override
            public void onStepBackPressed() {

            }
        });
        steps.setAdapter(adapter);

        // Scrolls to the item just before the current one. For example, currentStep 3 scrolls to
        // position 2, while a currentStep of 0 leaves the list unscrolled.
        if(currentStep > 0){
            steps.scrollToPosition(currentStep-1);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnStepListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStepListListener");
        }
    }

    private void getLinkFromGS(VideoStep videoStep, int position) {
        if(videoStep.getPoster().contains("https://")){
            return;
        }
        String token = Helper.getSavedString(getContext(), "USER_TOKEN");

        GsUrlObject signUrlObject = new GsUrlObject();
        signUrlObject.setToken(token);
        signUrlObject.setUrl(videoStep.getPoster());

        // With no saved token, no request is made and the poster keeps its unsigned value.
        if(!token.isEmpty()) {
            ApiService.getSignUrlService()
                    .getSignedUrl(signUrlObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                try {
                                    // The reply arrives asynchronously, so the index is checked
                                    // against the adapter's current list before writing. An
                                    // out-of-range position is dropped.
                                    if(position < adapter.steps.size()) {
                                        // The whole response body is read as the new poster
                                        // string, and only that row is redrawn.
                                        adapter.steps.get(position).setPoster(response.body().string());
                                        adapter.notifyItemChanged(position);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A failed request is ignored, and the step keeps its previous poster.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
        }
    }
}
