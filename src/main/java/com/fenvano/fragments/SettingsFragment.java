package com.fenvano.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.activities.AuthActivity;
import com.fenvano.activities.MainActivity;
import com.fenvano.base.BaseActivity;
import com.fenvano.base.BaseFragment;
import com.fenvano.events.AvatarChangedEvent;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.models.DeepHowUser;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's profile with the notifications, change avatar and sign out rows. It must be hosted by
 * MainActivity. While it exists it listens for the "imagePath" broadcast that GalleryFragment sends
 * after an avatar upload, and passes the new image on to MainActivity.
 */
public class SettingsFragment extends BaseFragment {

    private static final String TAG = "SettingsFragment";
    private static final int READ_IMAGES_REQUEST_CODE = 1;

    @BindView(R.id.avatar)
    CircleImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.notifications)
    ConstraintLayout notifications;
    @BindView(R.id.notifications_count)
    TextView notificationsCount;
    @BindView(R.id.change_avatar)
    ConstraintLayout changeAvatar;
    @BindView(R.id.sign_out)
    ConstraintLayout signOut;

    private DeepHowUser user;
    /**
     * The cropped image of the last avatar change, shown instead of the user's stored avatar.
     */
    private String avatarPath;

    private final BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            avatarPath = intent.getStringExtra("imagePath");
            setAvatar();
            EventBus.getDefault().postSticky(new AvatarChangedEvent(avatarPath));
        }
    };

    /**
     * The user travels in the arguments Bundle, as in GalleryFragment. It may be null while
     * MainActivity is still fetching it; the saved user is used then.
     */
    public static SettingsFragment newInstance(DeepHowUser user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
        if (user == null) {
            user = Helper.getUser(getContext());
        }

        // From Android 13 on, a receiver registered at run time must say whether other apps may
        // reach it; this one only hears the app's own broadcast.
        IntentFilter filter = new IntentFilter("imagePath");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(avatarReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(avatarReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            Helper.makeNavBarDarkSettings(getActivity());
        }
        // Also runs on the way back from notifications or the gallery, which leave the title empty.
        ((MainActivity) getActivity()).setToolbarItems(1, getString(R.string.settings));

        if (user != null) {
            name.setText(user.getDisplayName());
            email.setText(user.getEmail());
        }
        setAvatar();

        notificationsCount.setText(String.valueOf(((MainActivity) getActivity()).getUnreadNotificationsCount()));

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).changeFragmentWithBackStack(R.id.mainContainer, NotificationsFragment.newInstance());
                ((MainActivity) getActivity()).setToolbarItems(1, getString(R.string.settings_notifications));
            }
        });

        changeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionAndOpenGallery();
            }
        });

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepHowApplication.getCommunicationsManager().logout();
                // Nothing of this user is left for the next sign-in: "" is an unset organisation and token,
                // and a user saved as null is read back as none.
                Helper.saveString(getContext(), "user_organisation", "");
                Helper.saveString(getContext(), "USER_TOKEN", "");
                Helper.saveUser(getContext(), null);
                ((BaseActivity) getActivity()).startFreshActivity(AuthActivity.class);
            }
        });
    }

    private void setAvatar() {
        if (getContext() == null) {
            return;
        }
        if (avatarPath != null) {
            Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(avatarPath))).placeholder(R.drawable.ic_avatar).into(avatar);
        } else if (user != null && user.getAvatar() != null) {
            DeepHowApplication.getCommunicationsManager().getSignedUrl(user.getAvatar(), new StringNetworkCallback() {
                @Override
                public void onSuccess(String result) {
                    if (getContext() != null) {
                        Glide.with(getContext().getApplicationContext()).load(result).placeholder(R.drawable.ic_avatar).into(avatar);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Log.d(TAG, "Sign Url Request: " + error);
                }
            });
        }
    }

    /**
     * GalleryFragment reads the device's images, which needs READ_MEDIA_IMAGES from Android 13 on
     * and READ_EXTERNAL_STORAGE before. A refusal leaves this screen as it is.
     */
    private void requestPermissionAndOpenGallery() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            requestPermissions(new String[]{permission}, READ_IMAGES_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_IMAGES_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    /**
     * The gallery shows the cancel-only toolbar. It restores the back-arrow toolbar itself when it
     * closes.
     */
    private void openGallery() {
        ((MainActivity) getActivity()).changeFragmentWithBackStack(R.id.mainContainer, GalleryFragment.newInstance(user));
        ((MainActivity) getActivity()).setToolbarItems(6, "");
    }

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            getContext().unregisterReceiver(avatarReceiver);
        }
        super.onDestroy();
    }
}
