/*
 * Shows the device's images in a three-column grid, lets the user crop one and uploads it as the
 * avatar of the user passed to newInstance. Image URIs are read from MediaStore on a background
 * AsyncTask and handed to the adapter, with this fragment as the pick listener. A pick opens the
 * crop activity, whose result returns to onActivityResult. A cropped image is uploaded, the
 * returned URL is posted as a sticky event and then saved to the user. Only after both requests
 * succeed is Glide's disk cache cleared and the fragment popped with a broadcast of the local
 * path. Any failure along the way hides the loading views and shows one error toast.
 */
package com.fenvano.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.activities.MainActivity;
import com.fenvano.adapters.GalleryImagesAdapter;
import com.fenvano.base.BaseActivity;
import com.fenvano.events.ShouldChangeAvatarUrl;
import com.fenvano.listeners.OnImagePickListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.models.DeepHowUser;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GalleryFragment extends Fragment implements OnImagePickListener {

    private static final String TAG = "GalleryFragment";
    @BindView(R.id.listView)
    RecyclerView recyclerView;
    @BindView(R.id.galleryProgressBar)
    ProgressBar progressBar;
    @BindView(R.id.galleryProgressBarContainer)
    FrameLayout progressBarContainer;
    private GalleryImagesAdapter adapter;
    /**
     * Always this fragment, set in onCreate, and passed to the adapter so that grid taps reach
     * onImagePick.
     */
    private OnImagePickListener onImagePickListener;
    /**
     * Read from the arguments in onCreate and null without them. In that case a cropped image is
     * not uploaded and an error toast is shown instead.
     */
    private DeepHowUser user;

    /**
     * Stores the user under the key "user", which onCreate reads back.
     */
    public static GalleryFragment newInstance(DeepHowUser user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onImagePickListener = this;

        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Three images per row. setHasFixedSize tells the RecyclerView that its own size does not
        // depend on the adapter's contents.
        int mSpanCount = 3;

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mSpanCount));
        recyclerView.setHasFixedSize(true);
        if (getActivity() != null) {
            Helper.makeNavBarDarkSettings(getActivity());
        }

        // The MediaStore query runs off the main thread, and the adapter is set later in
        // onPostExecute.
        new LoadImages().execute();
    }

    @Override
    public void onImagePick(Uri uri) {
        // Passing this fragment as the result target delivers the crop result to onActivityResult
        // here rather than to the activity.
        if (getActivity() != null) {
            CropImage
                    .activity(uri)
                    .start(getActivity(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request code is handled. A cancelled crop matches neither result branch,
        // so the grid just stays on screen.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                if (user != null) {
                    uploadImage(resultUri);
                } else {
                    showErrorToast();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.d(TAG, "Crop Image: " + result.getError());
                showErrorToast();
            }
        }
    }

    /**
     * Chains two requests: the image upload returns an avatar URL, and that URL is then written to
     * the user. The loading views stay up until success navigates away or a failure calls
     * showErrorToast.
     */
    private void uploadImage(final Uri path) {

        startLoading();

        DeepHowApplication.getCommunicationsManager().uploadImage(path, user, new StringNetworkCallback() {
            @Override
            public void onSuccess(String avatarUrl) {

                // The sticky post keeps the new URL available to subscribers that register later.
                // It is sent before the second request, so it goes out even if saving the URL to
                // the user fails.
                EventBus.getDefault().postSticky(new ShouldChangeAvatarUrl(avatarUrl));
                DeepHowApplication.getCommunicationsManager().updateAvatarUrl(avatarUrl, user, new NetworkCallback() {
                    @Override
                    public void onSuccess() {
                        // Glide's clearDiskCache may not run on the main thread, so it goes to the
                        // AsyncTask executor. Clearing the disk cache drops any cached copy of the
                        // previous avatar.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(DeepHowApplication.getAppContext()).clearDiskCache();
                            }
                        });
                        navigateBackOnImageUpdateSuccess(path);
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "Avatar Url Request: " + error);
                        showErrorToast();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Avatar Image Request: " + error);
                showErrorToast();
            }
        });
    }

    private void showErrorToast() {
        // Posting to the main looper keeps the view changes and the toast on the UI thread,
        // whichever thread the network callback arrives on.
        new Handler(Looper.getMainLooper()).post(() -> {
            stopLoading();
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.updating_avatar_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void stopLoading() {
        progressBarContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void startLoading() {
        progressBarContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void navigateBackOnImageUpdateSuccess(final Uri path) {
        if (getContext() != null) {
            stopLoading();
            Intent intent = new Intent("imagePath");
            // Broadcasts the cropped file's path, with the action and the extra both named
            // imagePath. It then pops this fragment and clears toolbar items 0 and 1.
            intent.putExtra("imagePath", path.getPath());
            getContext().sendBroadcast(intent);
            ((BaseActivity) getContext()).getSupportFragmentManager().popBackStack();
            ((MainActivity) getContext()).setToolbarItems(0, "");
            ((MainActivity) getContext()).setToolbarItems(1, "");
        }
    }

    /**
     * Returns images newest first, or an empty list when the query yields no cursor or no rows.
     */
    public ArrayList<Uri> getImagePaths() {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        Cursor cursor;

        // From Android 10 (Q) on, only _ID is read and each row becomes a content URI, ordered by
        // DATE_TAKEN. For example, id 42 gives EXTERNAL_CONTENT_URI with /42 appended. Earlier
        // versions read the DATA file path, wrap it as a file URI and order by DATE_ADDED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor = DeepHowApplication.getAppContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    null,
                    null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor == null) {
                return uriArrayList;
            }

            // moveToFirst returns false on an empty cursor, so the do-while body never runs for
            // zero rows.
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    uriArrayList.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                }
                while (cursor.moveToNext());
            }
        } else {
            cursor = DeepHowApplication.getAppContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

            if (cursor == null) {
                return uriArrayList;
            }

            if (cursor.moveToFirst()) {
                do {
                    String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    uriArrayList.add(Uri.fromFile(new File(uri)));
                }
                while (cursor.moveToNext());
            }
        }

        // Closes the cursor from either branch. The early returns above happen only when there is
        // no cursor to close.
        cursor.close();
        return uriArrayList;
    }

    /**
     * Runs whether or not an upload finished, so the loading views, toolbar item 1 and the
     * navigation bar settings are reset here as well.
     */
    @Override
    public void onDestroy() {
        stopLoading();
        if (getContext() != null) {
            ((MainActivity) getContext()).setToolbarItems(1, "");
        }
        if (getActivity() != null) {
            Helper.makeNavBarDarkSettings(getActivity());
        }
        super.onDestroy();
    }

    /**
     * doInBackground runs the MediaStore query on a worker thread, and onPostExecute builds the
     * adapter back on the main thread.
     */
    private class LoadImages extends AsyncTask<Void, Void, ArrayList<Uri>> {
        @Override
        protected ArrayList<Uri> doInBackground(Void... voids) {
            return getImagePaths();
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> list) {
            super.onPostExecute(list);
            // getImagePaths never returns null. An empty list still installs an adapter, which
            // leaves the grid empty.
            if (list != null) {
                adapter = new GalleryImagesAdapter(list, getContext(), onImagePickListener);
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
