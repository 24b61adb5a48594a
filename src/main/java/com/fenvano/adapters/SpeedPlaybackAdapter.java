/*
 * Shows playback speed labels as rows, with at most one row checked, and reports taps to an
 * OnSpeedInteractionListener. Each bind turns the row's label into a numeric factor. It marks the
 * row checked when its position equals selectedSpeedPosition, and sets margins by where the row
 * sits in the list. A tap stores the new position and redraws every row so the old check clears,
 * then passes the position and factor to the listener.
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
import com.fenvano.listeners.OnSpeedInteractionListener;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class SpeedPlaybackAdapter extends RecyclerView.Adapter<SpeedPlaybackAdapter.SpeedsViewHolder> {
    public List<String> speeds = new ArrayList<>();

    private final Context context;
    private OnSpeedInteractionListener mListener;
    private int selectedSpeedPosition;


    /**
     * The speeds list holds the speed labels shown. selectedSpeedPosition indexes into it,
     * and a value outside its range leaves no row checked.
     */
    public SpeedPlaybackAdapter(List<String> speeds, int selectedSpeedPosition, Context context, OnSpeedInteractionListener mListener) {
        this.context = context;
        this.speeds = speeds;
        this.selectedSpeedPosition = selectedSpeedPosition;
        this.mListener = mListener;

    }

    /**
     * Only stores the position; rows keep their current check state until the caller triggers a
     * rebind, for example with notifyDataSetChanged.
     */
    public void setSelectedItem(int selectedSpeedPosition) {
        this.selectedSpeedPosition = selectedSpeedPosition;
    }

    @NonNull
    @Override
    public SpeedsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_speed_playback, parent, false);
        return new SpeedsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SpeedsViewHolder holder, final int position) {
        String speed = speeds.get(position);
        final float speedFactor;

        // The label equal to the R.string.normal text means factor 1.0. Any other label must start
        // with a number before its first "x": for example "1.5x" splits to "1.5" and parses to
        // 1.5f. A label with no number there makes Float.parseFloat throw.
        if (speed.equals(context.getString(R.string.normal))) {
            speedFactor = 1.0f;
        } else {
            String speedNumber = speed.split("x")[0];
            speedFactor = Float.parseFloat(speedNumber);
        }
        holder.speed.setText(speed);
        if (selectedSpeedPosition == position) {
            changeSpeedStatus(holder, true);
        } else {
            changeSpeedStatus(holder, false);
        }
        holder.speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSpeedPosition = position;
                // Rebinding every row clears the previously checked row; the adapter state is
                // already updated when the listener is called.
                notifyDataSetChanged();
                mListener.onSpeedChanged(position, speedFactor);

            }
        });
        // The first row gets a top margin of 17 and the last row a bottom margin of 150, both
        // through Helper.dpToPx, while other rows get 2 on top. With a single row, position 0
        // wins, so that row gets no bottom margin. Every branch writes all four margins because
        // holders are reused at other positions.
        if (position == 0) {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(17), 0, 0);
            holder.root.requestLayout();
        } else if (position == speeds.size() - 1) {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, Helper.dpToPx(150));
            holder.root.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, 0);
            holder.root.requestLayout();
        }

    }

    private void changeSpeedStatus(SpeedsViewHolder holder, boolean isSelected) {
        if (!isSelected) {
            holder.speedCheck.setVisibility(View.GONE);
            holder.speed.setTextColor(Color.parseColor("#919191"));
        } else {
            holder.speedCheck.setVisibility(View.VISIBLE);
            holder.speed.setTextColor(Color.parseColor("#FFFFFF"));

        }
    }


    @Override
    public int getItemCount() {
        return speeds.size();
    }

    /**
     * Holds the three views of one row, filled by ButterKnife.bind in the constructor; the fields
     * are package-private so the binding class in this package can set and clear them.
     */
    public static class SpeedsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.speed)
        TextView speed;
        @BindView(R.id.speed_check)
        ImageView speedCheck;
        @BindView(R.id.root)
        ConstraintLayout root;

        public SpeedsViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
