/*
 * Shows a list of video quality choices and tracks which one is selected. Each row's label comes
 * either from an ExoPlayer Format's height or from a plain resolution string, whichever source the
 * constructor kept. A row is marked selected when its label equals the stored selected string.
 * Tapping a row updates that string, redraws every row so only matching labels keep the check, and
 * reports the tapped position to the listener.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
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

import com.fenvano.R;
import com.fenvano.listeners.OnQualityInteractionListener;
import com.fenvano.util.Helper;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public class QualitiesAdapter extends RecyclerView.Adapter<QualitiesAdapter.QualitiesViewHolder> {
    public List<Format> formats = new ArrayList<>();
    private final Context context;
    private List<String> resolutions = new ArrayList<>();
    private OnQualityInteractionListener mListener;

    private String selectedItemHeight = "";


    public QualitiesAdapter(List<Format> formats,
                            List<String> resolutions,
                            String selectedItemHeight,
                            Context context,
                            OnQualityInteractionListener mListener) {
        this.context = context;
        // Formats win when both lists are given, and resolutions are kept only when formats is
        // null. A non-null but empty formats list therefore leaves resolutions empty too, and the
        // list shows no rows.
        if (formats != null) {
            this.formats = formats;
        } else if (resolutions != null) {
            this.resolutions = resolutions;
        }
        this.selectedItemHeight = selectedItemHeight;
        this.mListener = mListener;
    }

    public void setSelectedItem(String selectedItemHeight) {
        this.selectedItemHeight = selectedItemHeight;
    }

    @NonNull
    @Override
    public QualitiesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
        return new QualitiesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QualitiesViewHolder holder, int position) {
        String label = "";
        int size = 0;
        if (formats != null && formats.size() > 0) {
            label = String.valueOf(formats.get(position).height);
            size = formats.size();
        } else {
            if (resolutions != null && resolutions.size() > 0) {
                label = resolutions.get(position);
                size = resolutions.size();
            }
        }
        holder.quality.setText(label);
        // Matching is by text. With heights 360, 720 and 1080 and a selected value of "720", only
        // the second row gets the check. Two rows with the same label would both be marked.
        if (selectedItemHeight.equals(label)) {
            changeQualityStatus(holder, true);
        } else {
            changeQualityStatus(holder, false);
        }

        String finalLabel = label;
        holder.quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full refresh is needed because the row that was checked before must be
                // redrawn unchecked. The listener receives the position captured when this row was
                // bound.
                selectedItemHeight = finalLabel;
                notifyDataSetChanged();
                mListener.onQualityChanged(position);
            }
        });
        // Each branch sets all four margins because holders are reused, so a row that was last
        // before would keep its 150dp bottom margin unless it is overwritten. With a single row
        // only this first branch runs, so that row gets the 17dp top margin and no bottom space.
        if (position == 0) {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(17), 0, 0);
            // requestLayout is needed because editing the params object in place does not start a
            // new layout pass.
            holder.root.requestLayout();
        } else if (position == size - 1) {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, Helper.dpToPx(150));
            holder.root.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, 0);
            holder.root.requestLayout();
        }
    }


    private void changeQualityStatus(QualitiesViewHolder holder, boolean isActivated) {
        if (!isActivated) {
            holder.qualityCheck.setVisibility(View.GONE);
            holder.quality.setTextColor(Color.parseColor("#919191"));
        } else {
            holder.qualityCheck.setVisibility(View.VISIBLE);
            holder.quality.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // This uses the same source choice as onBindViewHolder, so the count always matches the
        // list that labels are read from.
        if (formats != null && formats.size() > 0) {
            size = formats.size();
        } else {
            if (resolutions != null && resolutions.size() > 0) {
                size = resolutions.size();
            }
        }
        return size;
    }

    public static class QualitiesViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root)
        ConstraintLayout root;
        @BindView(R.id.quality)
        TextView quality;
        @BindView(R.id.qiality_check)
        ImageView qualityCheck;

        public QualitiesViewHolder(@NonNull View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
