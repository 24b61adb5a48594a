package com.fenvano.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.activities.SkillContentActivity;
import com.fenvano.adapters.AssignedSkillsAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.listeners.OnSkillSelectedListener;
import com.fenvano.listeners.network.ListUserSkillsNetworkCallback;
import com.fenvano.models.UserSkill;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

// shows the user's assigned skills of a single state, "TO_DO" or "COMPLETED"
public class SkillsSplittedFragment extends BaseFragment {

    private static final String TAG = "SkillsSplittedFragment";

    @BindView(R.id.staticLayout)    RecyclerView skillsRv;
    @BindView(R.id.parent_matrix)    LinearLayout noSkills;
    @BindView(R.id.version)    TextView title;
    @BindView(R.id.diagrams_number)    TextView description;

    private AssignedSkillsAdapter adapter;
    /**
     * Chooses which skills this instance lists and which details their cards show.
     */
    private SkillsStates currentState = SkillsStates.TO_DO;

    public SkillsSplittedFragment() {}

    /**
     * The state also travels in the arguments Bundle, so it survives fragment re-creation.
     */
    public SkillsSplittedFragment(SkillsStates skillsStates) {
        currentState = skillsStates;
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", skillsStates);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentState = (SkillsStates) getArguments().getSerializable("state");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splitted_skills, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (currentState == SkillsStates.TO_DO) {
            title.setText(R.string.skills_to_do_empty_title);
            description.setText(R.string.skills_to_do_empty_description);
        } else {
            title.setText(R.string.skills_completed_empty_title);
            description.setText(R.string.skills_completed_empty_description);
        }

        initAdapter();
        getSkills();
    }

    private void initAdapter() {
        skillsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty and is filled through adapter.skills once loading finishes.
        adapter = new AssignedSkillsAdapter(new ArrayList<>(), getContext(), currentState,
                new OnSkillSelectedListener() {
                    @Override
                    public void onSkillSelected(UserSkill skill) {
                        Intent intent = new Intent(getActivity(), SkillContentActivity.class);
                        intent.putExtra("SKILL_KEY", Parcels.wrap(skill));
                        startActivity(intent);
                    }

                    // Posters of this flavor are used as they are stored.
                    @Override
                    public void onVideoNeedToFetchPoster(UserSkill skill, int position) {
                    }
                });
        skillsRv.setAdapter(adapter);
    }

    /**
     * The manager lists the newest enrolment first, and this order is kept. A skill counts as
     * completed once its progress reaches 100.
     */
    private void getSkills() {
        DeepHowApplication.getCommunicationsManager().getUserSkills(Helper.getSavedString(getContext(), "user_organisation"), new ListUserSkillsNetworkCallback() {
            @Override
            public void onSuccess(List<UserSkill> userSkills) {
                adapter.skills.clear();
                for (UserSkill skill : userSkills) {
                    SkillsStates state = skill.getProgress().intValue() >= 100 ? SkillsStates.COMPLETED : SkillsStates.TO_DO;
                    if (state == currentState) {
                        adapter.skills.add(skill);
                    }
                }
                adapter.notifyDataSetChanged();
                showNoSkills(adapter.skills.isEmpty());
            }

            // The manager reports an empty list as a failure too.
            @Override
            public void onFailed(String error) {
                Log.d(TAG, "User Skills Request: " + error);
                showNoSkills(true);
            }
        });
    }

    private void showNoSkills(boolean empty) {
        noSkills.setVisibility(empty ? View.VISIBLE : View.GONE);
        skillsRv.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * TO_DO cards show parts, time, progress and assigner; COMPLETED cards hide them.
     */
    public enum SkillsStates { TO_DO, COMPLETED }
}
