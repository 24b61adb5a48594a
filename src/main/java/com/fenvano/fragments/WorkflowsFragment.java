/*
 * Shows the organisation's published workflow videos in a list that can be sorted and filtered by
 * workspace through sticky EventBus events. When the view is first created it fetches all
 * published workflows and keeps them in videoList, newest first. It copies them into
 * currentShowingVideoList and the adapter's own list, then fetches the user's liked ids to mark
 * each video. Sort and filter handlers rebuild currentShowingVideoList and push it into the
 * adapter, then toggle the empty-state view. The host context must be a MainActivity that also
 * implements OnVideosFetched.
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
import com.fenvano.listeners.OnVideoInteractionListener;
import com.fenvano.listeners.OnVideosFetched;
import com.fenvano.listeners.network.ListStringNetworkCallback;
import com.fenvano.listeners.network.ListWorkflowNetworkCallback;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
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

public class WorkflowsFragment extends BaseFragment implements OnGroupsFetchedListener {

    private static final String TAG = WorkflowsFragment.class.getSimpleName();
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.videos)
    RecyclerView videos;
    @BindView(R.id.no_workflows)
    LinearLayout noWorkflows;

    /**
     * Host activity, cast in onAttach; it is notified when the published-workflow request ends, on
     * success and on failure.
     */
    private OnVideosFetched mListener;
    private WorkflowVideosAdapter videosAdapter;
    /**
     * Full result of the last successful fetch; sorting and filtering work on copies and never
     * remove entries from it, so clearing a workspace filter can restore every video.
     */
    public List<WorkflowVideo> videoList = new ArrayList<>();
    /**
     * What is currently shown after the latest filter and sort; it is kept apart from the
     * adapter's list so a rebuilt view can refill a new adapter from it.
     */
    public List<WorkflowVideo> currentShowingVideoList = new ArrayList<>();
    /**
     * Starts as LAST_UPDATED because videosLoaded already sorts newest first; the sort handlers
     * skip work when the requested order matches this.
     */
    private SortTypesEnum currentSortType = SortTypesEnum.LAST_UPDATED;
    private boolean getImagesWhenNotFromCache = false;
    /**
     * Blocks duplicate calls to getAllVideos and keeps the empty-state view hidden while true;
     * getAllVideos sets it, and only onGroupsSuccess and onGroupsFailed clear it.
     */
    private boolean videosGroupsRequestInProgress = false;
    /**
     * Stays true until onGroupsSuccess; before that, onResume leaves the progress bar alone.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the host activity as the second listener argument;
        // onDestroy passes null there to undo it.
        if (getContext() != null) {
            ((MainActivity) getContext()).setOnUserFetchedListener(null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills the three @BindView fields through WorkflowsFragment_ViewBinding; they are null
        // before this call.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            ((MainActivity) getContext()).setToolbarItems(0, "");
        }
        if (getActivity() != null) {
            Helper.makeNavBarDark(getActivity());
        }
        videos.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty; its public videos list is filled directly below and by every
        // sort and filter handler.
        videosAdapter = new WorkflowVideosAdapter(new ArrayList<>(), getContext(), new OnVideoInteractionListener() {
            @Override
            public void onVideoClick(WorkflowVideo video) {
                // The player gets a one-element list wrapped with Parceler, so only the clicked
                // video is passed under "VIDEO_KEY".
                List<WorkflowVideo> singleUserVideos = new ArrayList<>();
                singleUserVideos.add(video);
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("VIDEO_KEY", Parcels.wrap(singleUserVideos));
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
        // A fetch starts only when nothing is held and no request is running; otherwise the held
        // list, with its current sort and filter, is redrawn without a new request.
        if (videoList.size() == 0 && !videosGroupsRequestInProgress) {
            getAllVideos();
        } else {
            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(currentShowingVideoList);
            videosAdapter.notifyDataSetChanged();
            checkCurrentShowingVideosList();
        }
    }

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            ((MainActivity) getContext()).setOnUserFetchedListener(null, null);
        }
        super.onDestroy();
    }

    @Override
    public void onGroupsSuccess() {
        // Clearing firstLoad lets onResume manage the progress bar from here on.
        firstLoad = false;
        videosGroupsRequestInProgress = false;
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onGroupsFailed(String error) {
        // Failure only clears the request flag; the progress bar keeps its current visibility.
        videosGroupsRequestInProgress = false;
    }

    private void getAllVideos() {
        if (videosGroupsRequestInProgress) {
            return;
        }
        videosGroupsRequestInProgress = true;
        // The organisation comes from the saved string "user_organisation"; on success the
        // returned list replaces videoList as a whole.
        DeepHowApplication.getCommunicationsManager().getPublishedWorkflows(Helper.getSavedString(getContext(), "user_organisation"), new ListWorkflowNetworkCallback() {
            @Override
            public void onSuccess(List<WorkflowVideo> videoList) {
                WorkflowsFragment.this.videoList = videoList;
                videosLoaded();
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Published Workflows Request: " + error);
                // videoList keeps its previous contents here, and the host is still notified.
                mListener.onVideosFetched();
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sorts the fetched list newest first, publishes it to both shown lists, and then starts the
     * like lookup. The first element's type picks the comparator, so the list is expected to hold
     * only one subclass; the raw List cast lets that subclass comparator sort a List of
     * WorkflowVideo. The comparator is reversed on published date, so dates 3, 1, 2 end up as 3,
     * 2, 1.
     */
    public void videosLoaded() {
        if (videoList.size() > 0) {
            if (videoList.get(0) instanceof WorkflowVideoAli) {
                Collections.sort((List) videoList, Comparator.comparing((WorkflowVideoAli v) -> v.getPublishedDate()).reversed());
            } else {
                Collections.sort((List) videoList, Comparator.comparing((WorkflowVideoFirebase b) -> b.getPublishedDate()).reversed());
            }
        }
        currentShowingVideoList.clear();
        currentShowingVideoList.addAll(videoList);
        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);
        mListener.onVideosFetched();
        videosAdapter.notifyDataSetChanged();
        // Like flags are fetched after the list is drawn, so the first draw uses whatever flags
        // the models already hold.
        getUserLikedVideos();
    }

    private void getUserLikedVideos() {
        DeepHowApplication.getCommunicationsManager().getUserLikedVideos(new ListStringNetworkCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // Every video is set explicitly to true or false, so flags from an earlier fetch
                // are overwritten; each check is a linear search of the id list.
                for (WorkflowVideo workflowVideo: videoList) {
                    if (list.contains(workflowVideo.getId())) {
                        workflowVideo.setUserHasLiked(true);
                    } else {
                        workflowVideo.setUserHasLiked(false);
                    }
                }
                videosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "User Liked Workflows Request: " + error);
            }
        });
    }

    /**
     * The video's current flag is sent as the desired like state. A success changes nothing
     * locally, while a failure flips the flag and redraws the list.
     */
    private void changeLikeState(WorkflowVideo video) {
        LikeObjectRequest likeObjectRequest = new LikeObjectRequest();
        likeObjectRequest.setLike(video.isUserHasLiked());
        likeObjectRequest.setOrganization(Helper.getSavedString(getContext(), "user_organisation"));
        likeObjectRequest.setWorkflowId(video.getId());
        // The request also carries the saved "USER_TOKEN" string beside the organisation.
        likeObjectRequest.setToken(Helper.getSavedString(getContext(), "USER_TOKEN"));
        DeepHowApplication.getCommunicationsManager().uploadNewLike(likeObjectRequest, new NetworkCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "New Like Request: " + error);
                video.setUserHasLiked(!video.isUserHasLiked());
                videosAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getLinkFromGS(WorkflowVideo workflowVideo, final int position) {
        // Posters that already hold a signed URL are skipped; once a response replaces the poster,
        // later binds of that video make no new request.
        if (DeepHowApplication.getCommunicationsManager().isSignedUrl(workflowVideo.getPoster())) {
            return;
        }
        DeepHowApplication.getCommunicationsManager().getSignedUrl(workflowVideo.getPoster(), new StringNetworkCallback() {
            @Override
            public void onSuccess(String responseString) {
                // The list may have been sorted or filtered before the response arrives, so the
                // poster goes to the video it was asked for, redrawn wherever it now shows.
                workflowVideo.setPoster(responseString);
                // indexOf returns -1 when the video is filtered out; then nothing is redrawn, but
                // the model keeps the signed URL for when it shows again.
                int row = videosAdapter.videos.indexOf(workflowVideo);
                if (row >= 0) {
                    videosAdapter.notifyItemChanged(row);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Sign Url Request: " + error);
            }
        });
    }

    /**
     * Sorts what is shown, not videoList; the type check reads videoList's first element, and both
     * lists hold the same video objects.
     */
    private void sortByLastUpdated() {
        currentSortType = SortTypesEnum.LAST_UPDATED;
        if (videoList.size() > 0) {
            if (videoList.get(0) instanceof WorkflowVideoAli) {
                Collections.sort((List) currentShowingVideoList, Comparator.comparing((WorkflowVideoAli v) -> v.getPublishedDate()).reversed());
            } else {
                Collections.sort((List) currentShowingVideoList, Comparator.comparing((WorkflowVideoFirebase b) -> b.getPublishedDate()).reversed());
            }
        }
        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);
        videosAdapter.notifyDataSetChanged();
        checkCurrentShowingVideosList();
    }

    private void sortByAlphabet() {
        currentSortType = SortTypesEnum.ALPHABETICALLY;
        // Titles use String natural order, which is case-sensitive: "Zeta" sorts before "alpha".
        Collections.sort(currentShowingVideoList, Comparator.comparing(WorkflowVideo::getTitle));
        videosAdapter.videos.clear();
        videosAdapter.videos.addAll(currentShowingVideoList);
        videosAdapter.notifyDataSetChanged();
        checkCurrentShowingVideosList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means sticky events posted while the fragment was stopped are
        // delivered on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSortByAlphabet(SortAlphabeticallyEvent event) {
        // Removing the sticky event makes each request apply once, not again on every later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (currentSortType != SortTypesEnum.ALPHABETICALLY) {
            // The list scrolls to the top before it is reordered.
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
        // Once data exists, a workspace change hides the progress bar.
        if (videoList.size() > 0) {
            progress.setVisibility(View.GONE);
        }
        // A null workspace id means no filter: the list is shown in videoList's stored order,
        // newest first, whatever currentSortType says.
        if (event.workspaceId == null) {
            videos.smoothScrollToPosition(0);
            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(videoList);
            videosAdapter.notifyDataSetChanged();
            currentShowingVideoList.clear();
            currentShowingVideoList.addAll(videoList);
        } else {
            videos.smoothScrollToPosition(0);
            List<WorkflowVideo> filteredVideoList = new ArrayList<>();
            for (WorkflowVideo workflowVideo : videoList) {
                // Videos with a null group never match, and the filtered list keeps videoList's
                // order.
                if (workflowVideo.getGroup() != null && workflowVideo.getGroup().equals(event.workspaceId)) {
                    filteredVideoList.add(workflowVideo);
                }
            }
            videosAdapter.videos.clear();
            videosAdapter.videos.addAll(filteredVideoList);
            videosAdapter.notifyDataSetChanged();
            currentShowingVideoList.clear();
            currentShowingVideoList.addAll(filteredVideoList);
        }
        checkCurrentShowingVideosList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Failing this cast stops attachment with a ClassCastException naming the missing
            // interface.
            mListener = (OnVideosFetched) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnVideosFetched");
        }
    }

    private void checkCurrentShowingVideosList() {
        // Because && binds tighter than ||, a running request on its own hides the empty-state
        // view even when there are no rows.
        if (videosAdapter != null && (videosAdapter.videos != null && videosAdapter.videos.size() > 0) || videosGroupsRequestInProgress) {
            noWorkflows.setVisibility(View.GONE);
        } else {
            noWorkflows.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first groups success the progress bar keeps its layout state; after it, the
        // bar follows the request flag.
        if (!firstLoad) {
            if (videosGroupsRequestInProgress) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
        }
    }

}
