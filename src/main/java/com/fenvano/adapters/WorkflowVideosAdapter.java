/*
 * Shows workflow videos as cards with title, duration, uploader, publish age, step count, like
 * state and poster, and forwards actions to one OnVideoInteractionListener. A card tap opens the
 * video, the share icon shares it, and the like icon flips the video's liked flag in place before
 * reporting it. Every bind also asks the listener to fetch the poster for that video and position,
 * so the listener is called while scrolling as well as on taps.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnVideoInteractionListener;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.models.WorkflowVideoAli;
import com.fenvano.models.WorkflowVideoFirebase;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class WorkflowVideosAdapter extends RecyclerView.Adapter<WorkflowVideosAdapter.WorkflowVideoHolder> {


  /**
   * The constructor replaces this default with the caller's list itself, so outside changes appear
   * only after a notify call.
   */
  public List<WorkflowVideo> videos = new ArrayList<>();
  private final Context context;
  private OnVideoInteractionListener mListener;


  public WorkflowVideosAdapter(List<WorkflowVideo> videos, Context context, OnVideoInteractionListener listener) {
    this.context = context;
    this.videos = videos;
    this.mListener = listener;
  }

  @Override
  public WorkflowVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater
      .from(context)
      .inflate(R.layout.item_workflow_video, parent, false);
    return new WorkflowVideoHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull WorkflowVideoHolder holder, int position) {

    WorkflowVideo video = videos.get(position);
    holder.title.setText(video.getTitle());
    holder.duration.setText(Helper.getDuration(video.getVideoDuration()));

    // Falls back to R.string.unknown when the author or its display name is null.
    if (video.getAuthor() != null && video.getAuthor().getDisplayName() != null)
      holder.uploaderName.setText(video.getAuthor().getDisplayName());
    else
      holder.uploaderName.setText(context.getString(R.string.unknown));

    // Any item that is not a WorkflowVideoAli is cast to WorkflowVideoFirebase, so every item must
    // be one of these two types or this cast throws.
    if (video instanceof WorkflowVideoAli)
      holder.period.setText(Helper.convertTimeToText(((WorkflowVideoAli) video).getPublishedDate().toDate()));
    else
      holder.period.setText(Helper.convertTimeToText(((WorkflowVideoFirebase) video).getPublishedDate().toDate()));

    if (video.isUserHasLiked())
      holder.likeState.setImageResource(R.drawable.ic_like_full);
    else
      holder.likeState.setImageResource(R.drawable.ic_like_empty);

    // A count of exactly 1 uses the singular string, and 0 or 3 use the plural one, giving for
    // example "3 " followed by R.string.steps.
    if (video.getSteps().size() == 1)
      holder.steps.setText(video.getSteps().size() + " " + context.getString(R.string.step));
    else
      holder.steps.setText(video.getSteps().size() + " " + context.getString(R.string.steps));


    // Glide loads asynchronously into the thumbnail, and a new load on a recycled holder replaces
    // the request made for its previous item.
    Glide
      .with(context)
      .load(video.getPoster())
      .into(holder.thumbnail);


    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        mListener.onVideoClick(video);

      }
    });

    holder.likeState.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The flag is flipped on the model object itself, so a later rebind of this row shows the
        // new state, and the icon is updated directly without a notify call.
        video.setUserHasLiked(!video.isUserHasLiked());
        if (video.isUserHasLiked())
          holder.likeState.setImageResource(R.drawable.ic_like_full);
        else
          holder.likeState.setImageResource(R.drawable.ic_like_empty);

        mListener.onLikeStateChanged(video);

      }
    });

    holder.share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        mListener.onWorkflowShare(video);

      }
    });

    // Runs on every bind, rebinds from scrolling included, so the listener can get the same video
    // and position more than once.
    mListener.onVideoNeedToFetchPoster(video, position);

  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  /**
   * The constructor's ButterKnife.bind call fills the nine annotated fields from the inflated
   * card.
   */
  public static class WorkflowVideoHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.thumbnail)
    ImageView thumbnail;
    @BindView(R.id.like)
    ImageView likeState;
    @BindView(R.id.root)
    ConstraintLayout root;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.steps_number)
    TextView steps;
    @BindView(R.id.uploader_name)
    TextView uploaderName;
    @BindView(R.id.period)
    TextView period;
    @BindView(R.id.share)
    ImageView share;

    public WorkflowVideoHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }


  }



}
