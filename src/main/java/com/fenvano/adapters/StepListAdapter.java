/*
 * Lists the steps of a video, each with a numbered title, its duration, a thumbnail and an icon
 * when it has a diagram, and highlights the current step. The current step is kept in
 * currentStepNumber and compared with each row's position on bind. The thumbnail comes from a
 * signed URL requested through the communications manager on every bind. A tap makes its row
 * current, rebinds all rows and tells the OnStepListFragmentListener, and each bind also asks that
 * listener to fetch the step's poster.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnStepListFragmentListener;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.models.VideoStep;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class StepListAdapter extends RecyclerView.Adapter<StepListAdapter.DiagramViewHolder> {
    public List<VideoStep> steps = new ArrayList<>();

    private final Context context;
    private OnStepListFragmentListener mListener;
    /**
     * Must be non-null, because the comparison with the int position in onBindViewHolder unboxes
     * it.
     */
    private Integer currentStepNumber;
    private Typeface robotoRegular;
    private Typeface robotoMedium;


    public StepListAdapter(List<VideoStep> steps, Integer currentStepNumber, Context context, OnStepListFragmentListener mListener) {
        this.context = context;
        this.steps = steps;
        this.mListener = mListener;
        this.currentStepNumber = currentStepNumber;
        // Both fonts are loaded once here and swapped per bind, so the current step's title uses
        // the medium weight and all others the regular one.
        robotoRegular = ResourcesCompat.getFont(context, R.font.roboto);
        robotoMedium = ResourcesCompat.getFont(context, R.font.roboto_medium);


    }

    @NonNull
    @Override
    public DiagramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_steps_list, parent, false);
        return new DiagramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DiagramViewHolder holder, final int position) {
        VideoStep step = steps.get(position);
        // A null or empty diagram string hides the icon; any other value shows it.
        if (step.getDiagram() == null || step.getDiagram().isEmpty()) {
            holder.diagramExisting.setVisibility(View.GONE);
        } else {
            holder.diagramExisting.setVisibility(View.VISIBLE);
        }

        //add leading zero to numbers smaller than 10
        int stepNumber = position + 1;
        String finalNumber = String.valueOf(stepNumber);
        // For example, position 4 gives step 5, shown as "<b>05.</b> " before the title, and
        // position 11 gives "12." unchanged. The whole title passes through Html.fromHtml, so
        // markup inside step titles is interpreted as well.
        if (stepNumber <= 9) {
            finalNumber = "0" + (position + 1);
        }
        String number = "<b>" + finalNumber + ".</b>" + " ";
        String fullTitle = number + step.getTitle();
        holder.title.setText(Html.fromHtml(fullTitle, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT));
        holder.duration.setText(Helper.getDuration(step.getDuration()));
        // The poster URL is signed asynchronously on every bind, and only a success loads an
        // image, into a holder that still shows this step. A recycled holder's image is cleared
        // first, so a failure leaves it empty.
        Glide.with(context).clear(holder.thumbnail);
        DeepHowApplication.getCommunicationsManager().getSignedUrl(step.getPoster(), new StringNetworkCallback() {
            @Override
            public void onSuccess(String result) {
                if (holder.getAdapterPosition() == position) {
                    Glide.with(context).load(result).into(holder.thumbnail);
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });
        // The else branch resets background, text color, font and marker, so a reused holder does
        // not keep the highlight of the row it showed before.
        if (position == currentStepNumber) {
            holder.root.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.title.setTextColor(Color.parseColor("#000000"));
            holder.title.setTypeface(robotoMedium);
            holder.stepRectangle.setVisibility(View.VISIBLE);
        } else {
            holder.root.setBackgroundColor(Color.parseColor("#191919"));
            holder.title.setTextColor(Color.parseColor("#FFFFFF"));
            holder.title.setTypeface(robotoRegular);
            holder.stepRectangle.setVisibility(View.GONE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStepNumber = position;
                // All rows are rebound so the old current row loses its highlight before the
                // listener hears of the new one.
                notifyDataSetChanged();
                mListener.onStepListClicked(position);

            }
        });
        // Runs on every bind, including the rebinds after each tap, so the listener can receive
        // the same step and position many times.
        mListener.onVideoNeedToFetchPoster(step, position);

    }


    @Override
    public int getItemCount() {
        return steps.size();
    }

    /**
     * Holds the six views of one step row, filled by ButterKnife.bind when the holder is created.
     */
    public static class DiagramViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root)
        ConstraintLayout root;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.diagram_existing)
        ImageView diagramExisting;
        @BindView(R.id.step_rectangle)
        View stepRectangle;


        public DiagramViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
