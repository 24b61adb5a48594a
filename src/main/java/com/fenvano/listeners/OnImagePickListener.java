package com.fenvano.listeners;

import android.net.Uri;

/**
 * An image was picked from the gallery.
 */
public interface OnImagePickListener {
    void onImagePick(Uri image);
}
