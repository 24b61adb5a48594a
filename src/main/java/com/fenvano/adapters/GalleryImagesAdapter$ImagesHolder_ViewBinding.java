/*
 * Finds the ImageView with id imageView in source, checks its type, and stores it on an
 * ImagesHolder; unbind clears it again. Calling unbind twice throws IllegalStateException, because
 * the first call nulls target.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

public class GalleryImagesAdapter$ImagesHolder_ViewBinding implements Unbinder {
  private GalleryImagesAdapter.ImagesHolder target;

  public GalleryImagesAdapter$ImagesHolder_ViewBinding(GalleryImagesAdapter.ImagesHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryImagesAdapter.ImagesHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
