/*
 * Shows a list of UserSkill rows in a RecyclerView. Each row shows the playlist title, part count,
 * total minutes, assigner, progress and first poster. The state passed to the constructor decides
 * for every row whether the part, time, progress and assigner views are shown, and the adapter
 * never changes it. Binding a row installs a click handler that hands the skill to the listener,
 * and also calls onVideoNeedToFetchPoster with the row's position. The list is kept by reference,
 * so changes the caller makes show up only after the adapter is notified.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.fragments.SkillsSplittedFragment;
import com.fenvano.listeners.OnSkillSelectedListener;
import com.fenvano.models.UserSkill;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AssignedSkillsAdapter extends RecyclerView.Adapter<AssignedSkillsAdapter.AssignedSkillsViewHolder> {
    public List<UserSkill> skills = new ArrayList<>();
    private final Context context;
    private OnSkillSelectedListener mListener;
    /**
     * Read on every bind. Only TO_DO shows the detail views; any other value hides them.
     */
    private SkillsSplittedFragment.SkillsStates currentState;
    public AssignedSkillsAdapter(List<UserSkill> list, Context context, SkillsSplittedFragment.SkillsStates currentState, OnSkillSelectedListener onSkillSelectedListener) {
        this.context = context;
        this.skills = list;
        this.mListener = onSkillSelectedListener;
        this.currentState = currentState;

    }

    @Override
    public AssignedSkillsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_assigned_skill, viewGroup, false);
        return new AssignedSkillsViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AssignedSkillsViewHolder holder, int position) {
        UserSkill skill = skills.get(position);
        // Both branches set every visibility so that no view keeps a value from an earlier bind.
        // GONE also removes the hidden views' space from the layout.
        if(currentState == SkillsSplittedFragment.SkillsStates.TO_DO){
            holder.parts.setVisibility(View.VISIBLE);
            holder.partsImage.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.timeImage.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.assigner.setVisibility(View.VISIBLE);
        }else{
            holder.parts.setVisibility(View.GONE);
            holder.partsImage.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.timeImage.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.assigner.setVisibility(View.GONE);
        }
        // The category label is the same R.string.skill text in every state.
        holder.category.setText(context.getString(R.string.skill));
        holder.title.setText(skill.getPlaylist().getPlaylistTitle());
        // The part count is the playlist's list size. For example, 4 entries give "4 " followed by
        // R.string.parts.
        holder.parts.setText(skill.getPlaylist().getList().size() + " " + context.getString(R.string.parts));
        //count total session time
        int duration = 0;
        for (int i = 0; i < skill.getPlaylist().getList().size(); i++){
            duration += skill.getPlaylist().getList().get(i).getVideoDuration().intValue();
        }
        holder.time.setText(TimeUnit.SECONDS.toMinutes(duration) + " " + context.getString(R.string.minutes));
        // getEnrolledBy is read even when the assigner view is hidden, so it must be non-null in
        // every state.
        holder.assigner.setText(context.getString(R.string.assigned_by) + " " + skill.getEnrolledBy().getDisplayName());
        // The progress value is truncated by intValue, and setProgress keeps it within the bar's
        // range.
        holder.progress.setProgress(skill.getProgress().intValue());
        // Loads the poster of the first playlist entry, so the playlist needs at least one item
        // here.
        Glide.with(context).load(skill.getPlaylist().getList().get(0).getPoster()).into(holder.thumbnail);
        // A new listener is attached on every bind, so a reused holder reports the skill it shows
        // now.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mListener.onSkillSelected(skill);
            }
        });
        // Runs on every bind, including re-binds while scrolling, so the listener can be asked
        // more than once for the same position.
        mListener.onVideoNeedToFetchPoster(skill, position);
        // Only position 0 gets a top margin of dpToPx(16); every row gets dpToPx(16) at the sides
        // and none at the bottom. Both branches set the margins because a holder can move between
        // positions.
        if(position == 0){
            ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).setMargins(Helper.dpToPx(16),Helper.dpToPx(16), Helper.dpToPx(16),0);
            holder.root.requestLayout();
        }else{
            ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).setMargins(Helper.dpToPx(16),0, Helper.dpToPx(16),0);
            holder.root.requestLayout();

        }
    }


    @Override
    public int getItemCount() {
        return skills.size();
    }

    public static class AssignedSkillsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.version)
        TextView title;
        @BindView(R.id.search_go_btn)
        ConstraintLayout root;
        @BindView(R.id.user_checked_state)
        ImageView thumbnail;
        @BindView(R.id.authContainer)
        TextView assigner;
        @BindView(R.id.rounded)
        ProgressBar progress;
        @BindView(R.id.quality_rv)
        TextView parts;
        @BindView(R.id.user_name)
        TextView time;
        @BindView(R.id.username)
        ImageView timeImage;
        @BindView(R.id.radio)
        ImageView partsImage;
        @BindView(R.id.center_horizontal)
        TextView category;
        public AssignedSkillsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
