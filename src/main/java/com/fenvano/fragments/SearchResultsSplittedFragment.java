/*
 * Shows the workflows matching one search filter, TITLE or CONTENT, as fixed by the constructor
 * argument. A SearchTitleContentEvent supplies the matching ids, and each id is fetched separately
 * and counted. Once every request has answered, the result count goes to SearchActivity, the
 * videos are sorted newest first, and the user's liked ids set each like flag. Sort events reorder
 * videoList and copy it into the adapter's list. Rows request signed poster URLs, likes are
 * uploaded and reverted on failure, and tap and share open other activities.
 */
package com.fenvano.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenvano.activities.SearchActivity;
import com.fenvano.activities.ShareWorkflowActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.adapters.WorkflowVideosAdapter;
import com.fenvano.base.BaseFragment;
import com.fenvano.events.SearchSortAlphabeticallyEvent;
import com.fenvano.events.SearchSortLastUpdatedEvent;
import com.fenvano.events.SearchTitleContentEvent;
import com.fenvano.listeners.OnVideoInteractionListener;
import com.fenvano.listeners.network.ListStringNetworkCallback;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.WorkflowNetworkCallback;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.SearchWorkflowComponentResult;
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

// shows the search results of a single filter, "TITLE" or "CONTENT"
public class SearchResultsSplittedFragment extends BaseFragment {

    /**
     * Bound in onCreateView; the event handlers use these views, and EventBus registration in
     * onStart comes after binding.
     */
    @BindView(R.id.videos)    RecyclerView videosRv;
    @BindView(R.id.progress)    ProgressBar progress;
    @BindView(R.id.no_results_layout)    LinearLayout noResults;

    private WorkflowVideosAdapter adapter;

    /**
     * Replaced by a new list for every search, so its identity marks which search is current.
     */
    private List<String> workflowsId = new ArrayList<>();
    /**
     * Videos fetched for the current search, in arrival order until sorted; the adapter's list is
     * refilled from it.
     */
    private List<WorkflowVideo> videoList = new ArrayList<>();
    /**
     * Count of failed fetches in the current search; together with videoList's size, it tells when
     * all answers are in.
     */
    private int unableFetchVideos = 0;

    // sorting stuff
    private SortTypesEnum currentSortType = SortTypesEnum.LAST_UPDATED;
    /**
     * Chooses which of the event's id lists this instance takes, and the counter slot: 0 for
     * TITLE, 1 for CONTENT.
     */
    private SearchStates currentState;

    /**
     * The framework uses this constructor when re-creating the fragment; the state then comes from
     * the arguments in onCreate.
     */
    public SearchResultsSplittedFragment(){}

    /**
     * The state also travels in the arguments Bundle, so it survives fragment re-creation.
     */
    public SearchResultsSplittedFragment(SearchStates searchStates) {
        currentState = searchStates;
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", searchStates);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the state back from the arguments, so both construction paths end with the
            // same state.
            currentState = (SearchStates) getArguments().getSerializable("state");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splitted_search, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init adapter
        initAdapter();
    }

    private void initAdapter(){
        videosRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; rows appear once sortByLastUpdated or sortByAlphabet copies videoList in.
        adapter = new WorkflowVideosAdapter(new ArrayList<>(), getContext(),
                new OnVideoInteractionListener() {
                    @Override
                    public void onVideoClick(WorkflowVideo video) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        // The whole video is parcelled for the player, while sharing passes only
                        // its id.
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
        videosRv.setAdapter(adapter);
    }

    /**
     * The signed poster is written to the video it was requested for. Posters that are already
     * signed are left as they are.
     */
    private void getLinkFromGS(WorkflowVideo video, int itemPosition){

        if (DeepHowApplication.getCommunicationsManager().isSignedUrl(video.getPoster())) return;
        DeepHowApplication.getCommunicationsManager().getSignedUrl(video.getPoster(), new StringNetworkCallback() {
            @Override
            public void onSuccess(String result) {
                // change the video's url to the new fetched url, and redraw its row wherever the
                // list now shows it
                video.setPoster(result);
                // The row is looked up again because a sort or a new search may have moved or
                // removed the video since the request; -1 means it is gone and nothing is redrawn.
                int row = adapter.videos.indexOf(video);
                if (row >= 0) adapter.notifyItemChanged(row);
            }

            @Override
            public void onFailed(String errorMessage) {

            }
        });
    }

    private void changeLikeState(WorkflowVideo video){
        // The request carries the like flag as the video holds it now, with the organisation and
        // token saved on the device.
        LikeObjectRequest like = new LikeObjectRequest();
        like.setLike(video.isUserHasLiked());
        like.setOrganization(Helper.getSavedString(getContext(), "user_organisation"));
        like.setWorkflowId(video.getId());
        like.setToken(Helper.getSavedString(getContext(), "USER_TOKEN"));
        DeepHowApplication.getCommunicationsManager().uploadNewLike(like, new NetworkCallback() {
            @Override
            public void onSuccess() {}
            @Override
            public void onFailed(String errorMessage) {
                // revert like state
                video.setUserHasLiked(!video.isUserHasLiked());
                // Redraws every row, because the video's row position is not tracked here.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getAllVideos(){
        // An empty id list skips the network and goes straight to the no-results state with a zero
        // count.
        if (workflowsId.size() > 0) {
            // call network and get all videos and fill them into "videoList"
            progress.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            // Cleared before the requests go out, so videos from an earlier search do not mix in.
            videoList.clear();
            // Captured by reference: onSetWorkflowsId assigns a new list for each search, so the
            // != checks below drop answers that belong to an older search.
            final List<String> requestedIds = workflowsId;

            for (String id : workflowsId) {
                DeepHowApplication.getCommunicationsManager().getWorkflow(id, new WorkflowNetworkCallback() {
                    @Override
                    public void onSuccess(WorkflowVideo video) {
                        // An answer to an earlier search is dropped.
                        if (requestedIds != workflowsId) return;
                        videoList.add(video);
                        // Completion is reached by whichever answer arrives last. For example,
                        // with 3 ids where 2 succeed and 1 fails, the third answer makes 2 + 1 ==
                        // 3 and calls videosLoaded once.
                        if (videoList.size() + unableFetchVideos == workflowsId.size()) videosLoaded();
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        if (requestedIds != workflowsId) return;
                        unableFetchVideos++;
                        if (videoList.size() + unableFetchVideos == workflowsId.size()) videosLoaded();
                    }
                });
            }
        } else { // Clear videos
            videoList.clear();
            adapter.videos.clear();
            ((SearchActivity)getActivity()).updateCounter(currentState == SearchStates.TITLE ? 0 : 1, 0);
            progress.setVisibility(View.GONE);
            // Redraws the now empty list before the no-results message is shown.
            adapter.notifyDataSetChanged();

            // show "no videos" text message
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the last answer for the current search arrives, and reports the number of videos
     * fetched, not the number of ids.
     */
    public void videosLoaded(){
        // update the counter, unless the user has left the search
        if (getActivity() != null)
            ((SearchActivity)getActivity()).updateCounter(currentState == SearchStates.TITLE ? 0 : 1, videoList.size());

        progress.setVisibility(View.GONE);
        if (videoList.size() > 0){ // update recyclerview
            // Every finished search resets the order to last updated, whatever sort was chosen
            // before.
            sortByLastUpdated();
            // Likes are fetched after the rows are filled, so the redraw in its callback shows the
            // flags on them.
            getUserLikedVideos();
        } else {
            adapter.videos.clear();
            adapter.notifyDataSetChanged();
            // show "no videos" text message
            noResults.setVisibility(View.VISIBLE);
        }
    }

    // fetch user liked videos
    private void getUserLikedVideos(){
        DeepHowApplication.getCommunicationsManager().getUserLikedVideos(new ListStringNetworkCallback() {
            @Override
            public void onSuccess(List<String> result) {
                // set each item like state
                for (WorkflowVideo video: videoList) {
                     // Every video gets an explicit true or false, so flags left from an earlier
                     // state are overwritten.
                     if (result.contains(video.getId())){
                         video.setUserHasLiked(true);
                     } else {
                         video.setUserHasLiked(false);
                     }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(String errorMessage) {}
        });
    }

    /**
     * Both the TITLE and CONTENT instances receive the same event, and each copies its own list
     * into a new one, which tells the answers of this search from those of an earlier one.
     * Resetting unableFetchVideos makes the completion count start from zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetWorkflowsId(SearchTitleContentEvent event){
        EventBus.getDefault().removeStickyEvent(event);

        // A new list rather than clear(), so requests still running for the previous ids see a
        // different list and drop their answers.
        workflowsId = new ArrayList<>();
        this.unableFetchVideos = 0;

        // With neither state set, no ids are taken, and getAllVideos ends in the no-results state.
        if (currentState == SearchStates.CONTENT) {
            // set content list
            for (SearchWorkflowComponentResult item: event.contentWorkflows) {
                workflowsId.add(item.getId());
            }
        } else if (currentState == SearchStates.TITLE){
            // set titles list
            for (SearchWorkflowComponentResult item: event.titleWorkflows) {
                workflowsId.add(item.getId());
            }
        }

        // start downloading
        getAllVideos();
    }

    // SORTING
    // Subscribers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByAlphabet(SearchSortAlphabeticallyEvent event){
        EventBus.getDefault().removeStickyEvent(event);
        // Does nothing if this order is already current; otherwise scrolls to the top before
        // reordering.
        if (currentSortType != SortTypesEnum.ALPHABETICALLY){
            videosRv.smoothScrollToPosition(0);
            sortByAlphabet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByLastUpdated(SearchSortLastUpdatedEvent event){
        EventBus.getDefault().removeStickyEvent(event);
        // Since currentSortType starts as LAST_UPDATED, this event has no effect until an
        // alphabetical sort has been applied.
        if (currentSortType != SortTypesEnum.LAST_UPDATED){
            videosRv.smoothScrollToPosition(0);
            sortByLastUpdated();
        }
    }

    // Helper Methods
    private void sortByLastUpdated(){
        // Recorded before the size check, so even an empty list keeps the choice for the handlers'
        // comparison.
        currentSortType = SortTypesEnum.LAST_UPDATED;
        // sort by last updated
        if (videoList.size() > 0){
            // The comparator is chosen by the first video's class, and reversed puts the latest
            // date first; for example, dates 1, 3, 2 become 3, 2, 1.
            if (videoList.get(0) instanceof WorkflowVideoAli){
                Collections.sort((List) videoList, Comparator.comparing(WorkflowVideoAli::getPublishedDate).reversed());
            } else {
                Collections.sort((List) videoList, Comparator.comparing(WorkflowVideoFirebase::getPublishedDate).reversed());
            }
        }
        // adapter.videos is refilled from videoList rather than replaced, and the whole list is
        // redrawn.
        adapter.videos.clear();
        adapter.videos.addAll(videoList);
        adapter.notifyDataSetChanged();
    }

    private void sortByAlphabet(){
        currentSortType = SortTypesEnum.ALPHABETICALLY;
        // String order is by character code, so uppercase titles come before lowercase ones:
        // "Zeta" sorts before "alpha".
        Collections.sort(videoList, Comparator.comparing(o -> o.getTitle()));
        adapter.videos.clear();
        adapter.videos.addAll(videoList);
        adapter.notifyDataSetChanged();
    }

    // register and deregister methods
    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not received, since onStop unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * TITLE selects event.titleWorkflows and counter slot 0; CONTENT selects contentWorkflows and
     * slot 1.
     */
    public enum SearchStates{ TITLE, CONTENT }
}
