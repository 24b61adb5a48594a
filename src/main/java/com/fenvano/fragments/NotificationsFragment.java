/*
 * Shows the user's notifications in a list, using the list held by MainActivity rather than
 * fetching its own. When the view is created, it shows either the list or an empty-state message,
 * clears the new-notification flags on the server and builds the adapter. Tapping a row marks it
 * read on the server and opens the video player with the notification's workflow. Rows whose
 * poster is not signed ask for a signed URL and redraw when it arrives. While started, it listens
 * on EventBus for a sticky NotificationsEvent, then redraws, rechecks emptiness and clears the
 * flags again.
 */
package com.fenvano.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.activities.MainActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.NotificationsAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.events.NotificationsEvent;
import com.fenvano.listeners.OnNotificationInteractionListener;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.StringPositionNetworkCallback;
import com.fenvano.models.Notification;
import com.fenvano.models.NotificationAli;
import com.fenvano.models.NotificationFirebase;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class NotificationsFragment extends BaseFragment {
    /**
     * Tag for the debug log lines written when a server update fails.
     */
    private final static String TAG = "NotificationsFragment";

    /**
     * Both views are null until ButterKnife binds them in onCreateView, so the methods below
     * assume the view exists.
     */
    @BindView(R.id.notificationsRv)    RecyclerView notificationsRv;
    @BindView(R.id.no_notifications)    TextView noNotifications;

    /**
     * Starts as an empty list but is replaced in onViewCreated by MainActivity's list, which every
     * later method reads and updates.
     */
    private List<Notification> userNotifications = new ArrayList<>();
    /**
     * Created in initRv; the callbacks and the event handler dereference it, so they assume initRv
     * has already run.
     */
    private NotificationsAdapter notificationsAdapter;

    public static NotificationsFragment newInstance(){
        return new NotificationsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Fills the two @BindView fields from this layout; nothing can touch them before this
        // line.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity() returns null once the fragment is detached, so the nav-bar styling is
        // skipped then.
        if (getActivity() != null){
            Helper.makeNavBarDarkSettings(getActivity());
        }

        //init Notifications list
        userNotifications = ((MainActivity)getContext()).getUserNotifications();
        // Must come after the list is assigned, since it chooses between list and message by its
        // size; with zero items only the message is visible.
        checkForExistingNotifications();

        // reset the counter
        resetCounter();

        //init recycler view
        initRv();
    }

    private void checkForExistingNotifications(){
        // show "No Notifications" if we have an empty list
        if (userNotifications.size() > 0){
            notificationsRv.setVisibility(View.VISIBLE);
            noNotifications.setVisibility(View.GONE);
        } else {
            notificationsRv.setVisibility(View.GONE);
            noNotifications.setVisibility(View.VISIBLE);
        }
    }

    private void initRv(){
        // Vertical linear layout, one notification per row.
        notificationsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the list and a listener whose two callbacks route taps and poster
        // requests back into this fragment.
        notificationsAdapter = new NotificationsAdapter(userNotifications, getContext(),
                new OnNotificationInteractionListener() {
                    @Override
                    public void onNotificationClicked(Notification obj) {
                        // if new notification, mark it as "read"
                        markNotificationAsRead(obj);

                        // open video player query
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        // Each of the two notification subclasses carries a workflow, which is
                        // parcelled under VIDEO_KEY for the player; a notification of any other
                        // class starts the player with no extra.
                        if (obj instanceof NotificationAli) {
                            NotificationAli notif = (NotificationAli) obj;
                            intent.putExtra("VIDEO_KEY", Parcels.wrap(notif.getWorkflow()));
                        } else if (obj instanceof NotificationFirebase){
                            NotificationFirebase notif = (NotificationFirebase) obj;
                            intent.putExtra("VIDEO_KEY", Parcels.wrap(notif.getWorkflow()));
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onNeedToFetchPoster(Notification notification, int itemPosition) {
                        getLinkFromGS(notification, itemPosition);
                    }
                });
        notificationsRv.setAdapter(notificationsAdapter);
    }

    private void markNotificationAsRead(Notification notification){
        // Boolean.TRUE.equals treats a null read flag as unread, so only notifications not already
        // marked true send a request.
        if (!Boolean.TRUE.equals(notification.getRead())) {
            // The row is found before the request; indexOf gives -1 if it is absent, and the
            // bounds check on success skips that and a list that has shrunk meanwhile.
            int index = userNotifications.indexOf(notification);
            DeepHowApplication.getCommunicationsManager().updateNotificationRead(notification.getId(),
                    new NetworkCallback() {
                        @Override public void onSuccess() {
                            if (index >= 0 && index < userNotifications.size()) {
                                // The local flag is set only after the server accepts it, so on
                                // failure the row stays unread and the next tap retries.
                                userNotifications.get(index).setRead(true);
                                notificationsAdapter.notifyItemChanged(index);
                            }
                        }
                        @Override
                        public void onFailed(String errorMessage) {
                            Log.d(TAG, "Notification Mark Read Request: " + errorMessage);
                        }
                    });
        }
    }

    /**
     * Clears the counter flags on the server first, then locally and in the bottom nav bar badge.
     */
    private void resetCounter(){
        // don't reset if there aren't any new notifications
        boolean isNewNotifications = false;
        // A null counter counts as not new. For example, flags [true, null, false] make
        // isNewNotifications true, so one request is sent.
        for (Notification notification: userNotifications) {
            if (notification.getCounter() != null && notification.getCounter()){
                isNewNotifications = true;
            }
        }

        // upload the new updated list
        if (isNewNotifications) {
            // Sends the whole list, not only the flagged notifications.
            DeepHowApplication.getCommunicationsManager().updateNotificationsCounter(userNotifications, new NetworkCallback() {
                @Override
                public void onSuccess() {
                    // Flags are cleared only after the server succeeds; on failure they stay true,
                    // so the next resetCounter call sends them again.
                    for (Notification notification: userNotifications) {
                        if (notification.getCounter() != null && notification.getCounter()){
                            notification.setCounter(false);
                        }
                    }

                    // update counter in the bottom nav bar, unless the user has left this screen
                    if (getActivity() != null)
                        ((MainActivity)getActivity()).updateNotificationCounter();
                }

                @Override
                public void onFailed(String errorMessage) {
                    Log.d(TAG, "Notifications Reset Counter Request: " + errorMessage);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Resets the toolbar through MainActivity when this screen is destroyed; skipped if the
        // fragment has no context any more.
        if (getContext() != null)
            ((MainActivity)getContext()).setToolbarItems(1, "");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky NotificationsEvent at once. The unregister
        // in onStop keeps a single registration per start, since EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // receive the event when we receive new notification (only if we are visiting this fragment)
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewNotificationReceived(NotificationsEvent event){
        // Removing the sticky event stops it being delivered again on the next onStart. The
        // event's contents are not read; the list already held (MainActivity's, which it refills
        // in place) is redrawn and rechecked.
        EventBus.getDefault().removeStickyEvent(event);
        // Uses notificationsAdapter from initRv, which onViewCreated runs before onStart registers
        // this subscriber.
        notificationsAdapter.notifyDataSetChanged();
        checkForExistingNotifications();
        // Newly arrived notifications may carry counter flags, so they are cleared while this
        // screen is open.
        resetCounter();
    }

    /**
     * Requests a signed poster URL for one row, passing the row position through the request so
     * the answer can be applied to that row.
     */
    private void getLinkFromGS(Notification item, int itemPosition){
        String poster;
        if (item instanceof NotificationAli){
            NotificationAli notif = (NotificationAli) item;
            poster = notif.getWorkflow().getPoster();
        } else {
            NotificationFirebase notif = (NotificationFirebase) item;
            poster = notif.getWorkflow().getPoster();
        }
        // Posters that are already signed are left as they are, and no request is made.
        if (!DeepHowApplication.getCommunicationsManager().isSignedUrl(poster)){
            DeepHowApplication.getCommunicationsManager().getSignedUrlWithPosition(poster, itemPosition, new StringPositionNetworkCallback() {
                @Override
                public void onSuccess(String link, int position) {
                    // The position may be stale if the list shrank meanwhile, so positions past
                    // the end are skipped.
                    if (position < notificationsAdapter.notifications.size()){
                        // change item response url to new fetched url
                        Notification notif = notificationsAdapter.notifications.get(position);
                        (notif instanceof NotificationAli ? ((NotificationAli) notif).getWorkflow() : ((NotificationFirebase) notif).getWorkflow()).setPoster(link);
                        // Redraws only this row, so the adapter rebinds it with the new link.
                        notificationsAdapter.notifyItemChanged(position);
                    }
                }
                @Override
                public void onFailed(String errorMessage) {}
            });
        }
    }


}
