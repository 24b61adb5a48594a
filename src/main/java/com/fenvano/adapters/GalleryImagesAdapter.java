/*
 * Shows gallery image Uris as cells in a RecyclerView and loads each one with Glide. Each
 * ImagesHolder installs one click listener when it is created. That listener looks up the Uri at
 * the holder's current position and passes it to onImagePickListener, if one was given. The images
 * list is shared with the caller by reference.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnImagePickListener;

import java.util.ArrayList;

public class GalleryImagesAdapter extends RecyclerView.Adapter<GalleryImagesAdapter.ImagesHolder> {

    private Context context;
    private ArrayList<Uri> images;
    private OnImagePickListener onImagePickListener;

    public GalleryImagesAdapter(ArrayList<Uri> images, Context context, OnImagePickListener onImagePickListener) {
        this.images = images;
        this.context = context;
        this.onImagePickListener = onImagePickListener;
    }

    @Override
    public ImagesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_cell, parent, false);
        return new ImagesHolder(view);
    }

    @Override
    public void onBindViewHolder(ImagesHolder holder, int position) {
        Uri image = images.get(position);
        Glide.with(context).load(image).into(holder.imageView);
    }


    /**
     * A null list counts as empty here, so the list shows no cells instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (images != null) {
            return images.size();
        } else {
            return 0;
        }
    }

    /**
     * A non-static inner class, so its click listener can read the images list and
     * onImagePickListener of the adapter that created it.
     */
    public class ImagesHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageView)
        ImageView imageView;

        public ImagesHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(v -> {
                // The position is read when the click happens, so the Uri matches what the cell
                // shows now, not what it showed when the holder was created. A cell being removed
                // or laid out has no position and takes no click.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Uri image = images.get(getAdapterPosition());
                // The listener is optional; when it is null, clicks find the Uri and then do
                // nothing.
                if (onImagePickListener != null) {
                    onImagePickListener.onImagePick(image);
                }
            });
        }
    }
}
