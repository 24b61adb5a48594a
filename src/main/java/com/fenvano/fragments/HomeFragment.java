/*
 * Shows the published workflow videos of the user's organization in a list and keeps that list in
 * step with user, sort and workspace events. Once the host activity delivers the user, the
 * fragment requests the organization's published workflows, sorts them newest first, copies them
 * into the shown list and the adapter, then asks which ones the user has liked. Three lists are
 * kept: the full fetched list, the shown subset, and the adapter's own list, which is refilled
 * from the shown list after every sort or filter. A request-in-progress flag is set when the fetch
 * starts and cleared by the groups callbacks; it blocks duplicate fetches and keeps the empty-list
 * message hidden.
 */
package com.fenvano.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.activities.MainActivity;
import com.fenvano.activities.ShareWorkflowActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.WorkflowVideosAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.events.SortAlphabeticallyEvent;
import com.fenvano.events.SortByWorkspaceEvent;
import com.fenvano.events.SortLastUpdatedEvent;
import com.fenvano.listeners.OnGroupsFetchedListener;
import com.fenvano.listeners.OnUserFetchedListener;
import com.fenvano.listeners.OnVideoInteractionListener;
import com.fenvano.listeners.OnVideosFetched;
import com.fenvano.listeners.network.ListStringNetworkCallback;
import com.fenvano.listeners.network.ListWorkflowNetworkCallback;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.models.WorkflowVideoAli;
import com.fenvano.models.WorkflowVideoFirebase;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.fenvano.util.SortTypesEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class HomeFragment extends BaseFragment implements OnUserFetchedListener, OnGroupsFetchedListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    @BindView(R.id.videos)
    RecyclerView videos;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.no_workflows)
    LinearLayout noWorkflows;

    /**
     * Full result of the last successful fetch, sorted newest first; the callback's list replaces
     * it, and it is the source for workspace filtering and liked flags.
     */
    public List<WorkflowVideo> videoList = new ArrayList<>();

    private WorkflowVideosAdapter videosAdapter;

    /**
     * Subset currently displayed after any workspace filter, in the current sort order; the
     * adapter's list is rebuilt from it.
     */
    public List<WorkflowVideo> currentShowingVideoList = new ArrayList<>();

    /**
     * The attached context, cast in onAttach; notified when a fetch succeeds or fails.
     */
    private OnVideosFetched mListener;

    /**
     * Set by onUserSuccess; its organization selects which workflows are fetched.
     */
    private DeepHowUser user;

    /**
     * Lets the sort events skip work when the requested order already applies; starts as
     * LAST_UPDATED because fetched lists arrive sorted newest first.
     */
    private SortTypesEnum currentSortType = SortTypesEnum.LAST_UPDATED;

    /**
     * Becomes true once a fetch runs with a user; until then poster requests from the adapter are
     * ignored.
     */
    private boolean getImagesWhenNotFromCache = false;

    /**
     * Set when the published-workflows request starts and cleared only by onGroupsSuccess or
     * onGroupsFailed, so no second fetch starts in between.
     */
    private boolean videosGroupsRequestInProgress = false;

    /**
     * Stays true until the first groups success; before that onResume leaves the progress bar as
     * it is.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for user and groups callbacks; the cast assumes the host is MainActivity and
        // throws otherwise.
        if (getContext() != null)
            ((MainActivity) getContext()).setOnUserFetchedListener(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set the toolbar for the home view
        if (getContext() != null) {
            ((MainActivity) getContext()).setToolbarItems(0,
                 "");
        }

        //make the navigation bar dark
        if (getActivity() != null)
            Helper.makeNavBarDark(getActivity());

        videos.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty and is filled by videosLoaded or by the branch below.
        videosAdapter = new WorkflowVideosAdapter(new ArrayList<>(), getContext(), new OnVideoInteractionListener() {
            @Override
            public void onVideoClick(WorkflowVideo video) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("VIDEO_KEY", Parcels.wrap(video));
                startActivity(intent);
            }

            @Override
            public void onVideoNeedToFetchPoster(WorkflowVideo video, int position) {
                getLinkFromGS(video, position);
            }

            @Override
            public void onLikeStateChanged(WorkflowVideo video) {
                changeLikeState(video);
            }

            @Override
            public void onWorkflowShare(WorkflowVideo video) {
                Intent intent = new Intent(getActivity(), ShareWorkflowActivity.class);
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });

        videos.setAdapter(videosAdapter);

        // When the view is recreated while the fragment still holds videos, the shown list is
        // reused instead of fetching again; a fetch is also skipped while one is running.
        if (videoList.size() == 0 && !videosGroupsRequestInProgress)
            getAllVideos();
        else {
            //adding the video to the adapter
            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(currentShowingVideoList);
            videosAdapter.notifyDataSetChanged();
            checkCurrentShowingVideosList();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the listeners so the activity stops calling back into this fragment once it is
        // destroyed.
        if (getContext() != null)
            ((MainActivity) getContext()).setOnUserFetchedListener(null, null);

        super.onDestroy();
    }

    @Override
    public void onUserSuccess(DeepHowUser user) {
        DeepHowUser usrBeforeAssignment = this.user;

        this.user = user;

        // Only the first user to arrive triggers a fetch; later deliveries just replace the stored
        // user.
        if (usrBeforeAssignment == null && !videosGroupsRequestInProgress)
            getAllVideos();
    }

    @Override
    public void onUserFailed(String message) {

    }

    @Override
    public void onGroupsSuccess() {
        firstLoad = false;
        videosGroupsRequestInProgress = false;
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onGroupsFailed(String message) {
       videosGroupsRequestInProgress = false;
    }

    private void getAllVideos() {
        if (videosGroupsRequestInProgress)
            return;

        // With no user the organization stays empty and no request is sent; the fetch then happens
        // when onUserSuccess delivers the user.
        String companyName = "";

        if (user != null) {
            companyName = user.getOrganization();
            // Having a user enables poster signing in getLinkFromGS.
            getImagesWhenNotFromCache = true;
        }

        if (!companyName.isEmpty()) {
            videosGroupsRequestInProgress = true;
            DeepHowApplication.getCommunicationsManager().getPublishedWorkflows(companyName, new ListWorkflowNetworkCallback() {
                @Override
                public void onSuccess(List<WorkflowVideo> result) {
                    // The returned list itself becomes videoList, and videosLoaded sorts it in
                    // place.
                    videoList = result;
                    videosLoaded();
                }

                @Override
                public void onFailed(String message) {
                    Log.d(TAG, "Published Workflows Request: " + message);
                    // Failure still notifies the listener and hides the progress bar, but leaves
                    // the in-progress flag set.
                    mListener.onVideosFetched();
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    public void videosLoaded() {

        if (videoList.size() > 0) {
            // The first element's class picks the comparator, so every element is assumed to be of
            // that class; reversed gives newest first, e.g. published dates 1, 3, 2 become 3, 2,
            // 1.
            if (videoList.get(0) instanceof WorkflowVideoAli)
                Collections.sort((List) videoList, Comparator.comparing(WorkflowVideoAli::getPublishedDate).reversed());
            else
                Collections.sort((List) videoList, Comparator.comparing(WorkflowVideoFirebase::getPublishedDate).reversed());
        }

        // A new fetch drops any workspace filter: the shown list becomes the whole fetched list.
        currentShowingVideoList.clear();
        currentShowingVideoList.addAll(videoList);
        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);

        mListener.onVideosFetched();

        videosAdapter.notifyDataSetChanged();
        // Liked states are requested only after the list is shown, and arrive as a later redraw.
        getUserLikedVideos();
    }

    private void getUserLikedVideos() {
        DeepHowApplication.getCommunicationsManager().getUserLikedVideos(new ListStringNetworkCallback() {
            @Override
            public void onSuccess(List<String> result) {
                // Every fetched video gets its flag from the returned ID list, so a video whose ID
                // is absent is reset to false.
                for (WorkflowVideo video : videoList) {
                    if (result.contains(video.getId()))
                        video.setUserHasLiked(true);
                    else
                        video.setUserHasLiked(false);
                }
                videosAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "User Liked Workflows Request: " + message);
            }
        });
    }

    private void changeLikeState(WorkflowVideo video) {
        LikeObjectRequest likeObjectRequest = new LikeObjectRequest();
        // Sends the video's current liked flag as the new state, with organization and token read
        // from saved strings.
        likeObjectRequest.setLike(video.isUserHasLiked());
        likeObjectRequest.setOrganization(Helper.getSavedString(getContext(), "user_organisation"));
        likeObjectRequest.setWorkflowId(video.getId());
        likeObjectRequest.setToken(Helper.getSavedString(getContext(), "USER_TOKEN"));

        DeepHowApplication.getCommunicationsManager().uploadNewLike(likeObjectRequest, new NetworkCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "New Like Request: " + message);
                // On failure the flag is inverted and the list redrawn, e.g. a video sent as liked
                // shows unliked again.
                video.setUserHasLiked(!video.isUserHasLiked());
                videosAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getLinkFromGS(WorkflowVideo video, final int position) {
        //checking if we received the post link from cache so we don't try to get a new signed url
        if (getImagesWhenNotFromCache) {
            // A poster that already holds a signed URL needs no new request.
            if (DeepHowApplication.getCommunicationsManager().isSignedUrl(video.getPoster()))
                return;

            DeepHowApplication.getCommunicationsManager().getSignedUrl(video.getPoster(), new StringNetworkCallback() {
                @Override
                public void onSuccess(String response) {
                    // The list may have been sorted or filtered since the request started, so the
                    // poster goes to the video it was asked for, redrawn wherever it now shows.
                    video.setPoster(response);
                    int row = videosAdapter.videos.indexOf(video);
                    if (row >= 0) {
                        videosAdapter.notifyItemChanged(row);
                    }
                }

                @Override
                public void onFailed(String message) {
                    Log.d(TAG, "Sign Url Request: " + message);
                }
            });
        }
    }

    private void sortByLastUpdated() {
        currentSortType = SortTypesEnum.LAST_UPDATED;

        // The shown list is drawn from videoList, so checking videoList's first element picks the
        // right comparator for it.
        if (videoList.size() > 0) {
            if (videoList.get(0) instanceof WorkflowVideoAli)
                Collections.sort((List) currentShowingVideoList, Comparator.comparing(WorkflowVideoAli::getPublishedDate).reversed());
            else
                Collections.sort((List) currentShowingVideoList, Comparator.comparing(WorkflowVideoFirebase::getPublishedDate).reversed());
        }

        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);
        videosAdapter.notifyDataSetChanged();
        checkCurrentShowingVideosList();
    }

    private void sortByAlphabet() {
        currentSortType = SortTypesEnum.ALPHABETICALLY;
        // Sorts the shown list in place by title, leaving videoList in its fetched order.
        Collections.sort(currentShowingVideoList, Comparator.comparing(WorkflowVideo::getTitle));

        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);
        videosAdapter.notifyDataSetChanged();
        checkCurrentShowingVideosList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky sort or workspace event posted while the
        // fragment was stopped; onStop unregisters to pair with it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSortByAlphabet(SortAlphabeticallyEvent event) {
        // Removing the sticky event makes it act once, so it is not redelivered at the next
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        // Skipped when the list is already alphabetical, which also avoids a needless scroll and
        // redraw.
        if (currentSortType != SortTypesEnum.ALPHABETICALLY) {
            videos.smoothScrollToPosition(0);
            sortByAlphabet();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSortByLastUpdated(SortLastUpdatedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (currentSortType != SortTypesEnum.LAST_UPDATED) {
            videos.smoothScrollToPosition(0);
            sortByLastUpdated();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSortByWorkspace(SortByWorkspaceEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        // Any fetched videos mean loading is over, so the progress bar is hidden.
        if (videoList.size() > 0) {
            progress.setVisibility(View.GONE);
        }

        // A null workspace shows every video; otherwise only videos whose group equals the ID
        // stay, e.g. workspace "a" keeps videos in group "a" and drops those with no group.
        if (event.workspaceId == null) {
            videos.smoothScrollToPosition(0);
            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(videoList);
            videosAdapter.notifyDataSetChanged();

            currentShowingVideoList.clear();
            currentShowingVideoList.addAll(videoList);
        } else {
            videos.smoothScrollToPosition(0);
            List<WorkflowVideo> filteredList = new ArrayList<>();

            // The filtered list keeps videoList's newest-first order, whatever currentSortType
            // says.
            for (WorkflowVideo vid : videoList) {
                if (vid.getGroup() != null && vid.getGroup().equals(event.workspaceId))
                    filteredList.add(vid);
            }

            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(filteredList);
            videosAdapter.notifyDataSetChanged();
            currentShowingVideoList.clear();
            currentShowingVideoList.addAll(filteredList);
        }

        // Refreshes the empty message, e.g. a workspace with no videos shows it once no fetch is
        // running.
        checkCurrentShowingVideosList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnVideosFetched; the cast failure is rethrown with a message
            // naming the context.
            mListener = (OnVideosFetched) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnVideosFetched");
        }
    }

    private void checkCurrentShowingVideosList() {
        // && binds before ||, so the message hides when the adapter has videos or a fetch is
        // running; e.g. zero videos with a request in progress still hides it.
        if (videosAdapter != null && videosAdapter.videos != null && videosAdapter.videos.size() > 0 || videosGroupsRequestInProgress)
            noWorkflows.setVisibility(View.GONE);
        else
            noWorkflows.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the first groups success the progress bar keeps its state; afterwards it follows
        // the in-progress flag.
        if (!firstLoad)
            if (videosGroupsRequestInProgress)
                progress.setVisibility(View.VISIBLE);
            else
                progress.setVisibility(View.GONE);
    }
}
