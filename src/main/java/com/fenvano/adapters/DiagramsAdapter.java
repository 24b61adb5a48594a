/*
 * Lists diagram links in a RecyclerView, loads each link into an image, and marks the row whose
 * link equals selectedItemLink. Clicking a row passes its link to the listener. The adapter never
 * changes the selection itself, so for the mark to move the caller must call setSelectedItem and
 * then refresh the rows.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnDiagramsInteractionListener;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class DiagramsAdapter extends RecyclerView.Adapter<DiagramsAdapter.DiagramViewHolder> {
    public List<String> diagrams = new ArrayList<>();
    private final Context context;
    private OnDiagramsInteractionListener mListener;
    /**
     * Starts empty, so no row is marked until setSelectedItem is called. The match uses equals, so
     * every duplicate of the selected link shows as selected.
     */
    private String selectedItemLink = "";

    public DiagramsAdapter(List<String> diagrams, Context context, OnDiagramsInteractionListener listener) {
        this.context = context;
        this.diagrams = diagrams;
        this.mListener = listener;

    }
    /**
     * Only stores the link. Rows that are already bound keep their look until they are bound
     * again.
     */
    public void setSelectedItem(String link){
        this.selectedItemLink = link;
    }
    @Override
    public DiagramViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_diagram, viewGroup, false);
        return new DiagramViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(DiagramViewHolder holder, int position) {
        String diagram = diagrams.get(position);
        Glide.with(context).load(diagram).into(holder.image);
        // The selected row hides its background view and every other row shows it. Both branches
        // set the visibility because holders are reused.
        if(diagram.equals(selectedItemLink)){
            holder.background.setVisibility(View.GONE);
        }else{
            holder.background.setVisibility(View.VISIBLE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the link only. Any change to the selection has to come back through
                // setSelectedItem.
                mListener.onDiagramSelectedListener(diagram);
            }
        });
        // The last row gets a bottom margin of dpToPx(60) instead of dpToPx(5). With three links,
        // only position 2 gets it, and every row keeps a top margin of dpToPx(5).
        if (position == diagrams.size()-1){
            ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).setMargins(0,Helper.dpToPx(5),0,Helper.dpToPx(60));
            holder.root.requestLayout();
        }else{
            ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).setMargins(0,Helper.dpToPx(5),0,Helper.dpToPx(5));
            holder.root.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return diagrams.size();
    }

    public static class DiagramViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.background)
        View background;
        @BindView(R.id.root)
        ConstraintLayout root;
        public DiagramViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
