/*
 * Loads the diagram images for the diagram id given at construction through the communications
 * manager. It lists them as thumbnails in a RecyclerView and shows the chosen one full size with
 * Glide. A thumbnail tap reaches showDiagram through the adapter callback, and showDiagram loads
 * the image and marks that item in the adapter. The back icon and the title behave the same way:
 * each notifies the host listener and then runs the activity's back handling.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.adapters.DiagramsAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnDiagramListener;
import com.fenvano.listeners.OnDiagramsInteractionListener;
import com.fenvano.listeners.network.DiagramsNetworkCallback;
import com.fenvano.models.Diagrams;
import com.fenvano.util.DeepHowApplication;

import java.util.ArrayList;

/**
 * The diagram images of one step: a list of thumbnails and the selected image at full size. The
 * host activity must implement OnDiagramListener, which onAttach enforces. Back is reported to it
 * before the activity handles back.
 */
public class DiagramsFragment extends BaseFragment {

    private final static String TAG = "DiagramsFragment";

    @BindView(R.id.back_icon)
    ImageView backButton;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.diagrams_number)
    TextView diagramsNumber;
    @BindView(R.id.diagrams)
    RecyclerView diagrams;
    @BindView(R.id.selected_diagram)
    ImageView selectedDiagram;
    @BindView(R.id.progress)
    ProgressBar progress;

    /**
     * Assigned in onAttach. The click handlers use it without a null check and rely on the
     * fragment being attached.
     */
    private OnDiagramListener mListener;
    private DiagramsAdapter adapter;
    private String stepTitle;
    private String diagramId;

    public DiagramsFragment() {
        // Required empty public constructor
    }

    /**
     * diagramId is the step's diagram, a document id in the "addons" collection.
     */
    public DiagramsFragment(String stepTitle, String diagramId) {
        this.stepTitle = stepTitle;
        this.diagramId = diagramId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_diagrams, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        title.setText(stepTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no activity (the fragment is detached), the tap does nothing.
                if (getActivity() != null) {
                    mListener.onDiagramBackPressed();
                    getActivity().onBackPressed();
                }
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    mListener.onDiagramBackPressed();
                    getActivity().onBackPressed();
                }
            }
        });

        // The adapter must exist before getDiagrams runs, because the success callback writes into
        // adapter.diagrams.
        initAdapter();
        getDiagrams();
    }

    private void initAdapter() {
        diagrams.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty and is filled through adapter.diagrams once loading finishes.
        adapter = new DiagramsAdapter(new ArrayList<>(), getContext(), new OnDiagramsInteractionListener() {
            @Override
            public void onDiagramSelectedListener(String link) {
                showDiagram(link);
            }
        });
        diagrams.setAdapter(adapter);
    }

    private void getDiagrams() {
        progress.setVisibility(View.VISIBLE);
        DeepHowApplication.getCommunicationsManager().getDiagrams(diagramId, new DiagramsNetworkCallback() {
            @Override
            public void onSuccess(Diagrams result) {
                // The answer may come after the fragment has closed.
                if (getContext() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);

                // Images are appended to the list that initAdapter created empty.
                adapter.diagrams.addAll(result.getImages());
                // With one image the text is "1 " plus the singular string. With zero or three
                // images the plural string is used, for example "3 " plus it.
                if (adapter.diagrams.size() == 1) {
                    diagramsNumber.setText(adapter.diagrams.size() + " " + getString(R.string.diagrams_number_one));
                } else {
                    diagramsNumber.setText(adapter.diagrams.size() + " " + getString(R.string.diagrams_number_other));
                }

                // The first image starts selected.
                if (adapter.diagrams.size() > 0) {
                    // Nothing notifies the adapter right after addAll. The notifyDataSetChanged
                    // inside showDiagram is what redraws the list with the new items.
                    showDiagram(adapter.diagrams.get(0));
                }
            }

            @Override
            public void onFailed(String error) {
                // On failure the list stays empty and the count text keeps whatever the layout
                // set.
                Log.d(TAG, "Diagrams Request: " + error);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called for the first image after loading and for each thumbnail tap. Rebinding the whole
     * list also refreshes the row that was selected before.
     */
    private void showDiagram(String link) {
        Glide.with(this).load(link).into(selectedDiagram);
        adapter.setSelectedItem(link);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The failed cast is rethrown with a message naming the missing interface. This
            // happens at attach time, not at the first back tap.
            mListener = (OnDiagramListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDiagramListener");
        }
    }
}
