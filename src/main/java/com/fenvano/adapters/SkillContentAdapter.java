/*
 * Shows the videos of a skill as numbered rows with a title, duration, step count, poster and
 * progress state, and passes row taps to the listener. Each bind picks one of two visibility sets
 * from the video's progress: a check mark for finished videos, or a progress bar plus a step
 * number otherwise. Binding also asks the listener to fetch the poster for that video, so the
 * listener is called every time a row is bound, not once per video.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnSkillContentListener;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class SkillContentAdapter extends RecyclerView.Adapter<SkillContentAdapter.SkillContentViewHolder> {
    public List<WorkflowVideo> videos = new ArrayList<>();
    private final Context context;
    private OnSkillContentListener mListener;

    public SkillContentAdapter(List<WorkflowVideo> videos, Context context, OnSkillContentListener listener) {
        this.context = context;
        this.videos = videos;
        mListener = listener;
    }

    @NonNull
    @Override
    public SkillContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_skill_content, parent, false);
        return new SkillContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SkillContentViewHolder holder, int position) {
        WorkflowVideo video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.duration.setText(Helper.getDuration(video.getVideoDuration()));
        // Exactly one step uses the singular string. Zero and any larger count use the plural, for
        // example "0 steps" or "3 steps".
        if (video.getSteps().size() == 1) {
            holder.steps.setText(video.getSteps().size() + " " + context.getString(R.string.step));
        } else {
            holder.steps.setText(video.getSteps().size() + " " + context.getString(R.string.steps));
        }
        // Only a progress whose intValue is exactly 100 counts as completed. Null, 0, any value in
        // between and any value above 100 all fall to the in-progress view. Every path calls one
        // of the show methods, which matters because a reused holder could still carry the
        // completed layout.
        if (video.getProgress() != null) {
            //setting progress value
            holder.progress.setProgress(video.getProgress().intValue());
            if (video.getProgress().intValue() == 0) {
                showInProgressPart(holder.checkMark, holder.lock, holder.progress, holder.currentStep);
            } else if (video.getProgress().intValue() == 100) {
                showCompletedPart(holder.checkMark, holder.lock, holder.progress, holder.currentStep);
            } else {
                showInProgressPart(holder.checkMark, holder.lock, holder.progress, holder.currentStep);
            }
        } else {
            holder.progress.setProgress(0);
            showInProgressPart(holder.checkMark, holder.lock, holder.progress, holder.currentStep);
        }
        // Pads one-digit numbers to two characters: position 0 shows "01", position 8 shows "09"
        // and position 9 shows "10".
        if (position + 1 < 10) {
            holder.currentStep.setText("0" + (position + 1));
        } else {
            holder.currentStep.setText("" + (position + 1));
        }
        Glide.with(context)
                .load(video.getPoster())
                .placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.thumbnail_placeholder)))
                .into(holder.thumbnail);
        // A tap anywhere on the row's root goes to the listener with the video and the position
        // this row was bound at.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRedirectToPlayer(video, position);
            }
        });

        // This runs on every bind, so scrolling a row back into view requests the poster again.
        // The Glide load above uses whatever poster the video held at this moment.
        mListener.onVideoNeedToFetchPoster(video, position);
        // Every row keeps a 28dp top margin, and the last row also gets 80dp at the bottom. The
        // other branch resets the bottom to 0 because a reused holder may have been the last row
        // before.
        if (position == videos.size() - 1) {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0,
                    Helper.dpToPx(28),
                    0,
                    Helper.dpToPx(80));
            holder.root.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(28), 0, 0);
            holder.root.requestLayout();
        }

    }

    /**
     * In the finished state only the check mark remains, and the progress bar and step number are
     * set to GONE so they free their space.
     */
    private void showCompletedPart(ImageView checkMark,
                                   ImageView lock,
                                   ProgressBar progressBar,
                                   TextView currentStep) {
        checkMark.setVisibility(View.VISIBLE);
        lock.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        currentStep.setVisibility(View.GONE);
    }

    private void showLockedPart(ImageView checkMark,
                                ImageView lock,
                                ProgressBar progressBar,
                                TextView currentStep) {
        checkMark.setVisibility(View.GONE);
        lock.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        currentStep.setVisibility(View.GONE);
    }

    /**
     * This is the state for unfinished or unknown progress: the progress bar and step number are
     * shown, and the check mark and lock are hidden.
     */
    private void showInProgressPart(ImageView checkMark,
                                    ImageView lock,
                                    ProgressBar progressBar,
                                    TextView currentStep) {
        checkMark.setVisibility(View.GONE);
        lock.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        currentStep.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class SkillContentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.search_go_btn)
        ConstraintLayout root;
        @BindView(R.id.user_checked_state)
        ImageView thumbnail;
        @BindView(R.id.version)
        TextView title;
        @BindView(R.id.enterAlways)
        TextView duration;
        @BindView(R.id.text)
        TextView steps;
        @BindView(R.id.rounded)
        ProgressBar progress;
        @BindView(R.id.date_picker_actions)
        TextView currentStep;
        @BindView(R.id.chip2)
        ImageView checkMark;
        @BindView(R.id.month_navigation_fragment_toggle)
        ImageView lock;

        public SkillContentViewHolder(@NonNull View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
