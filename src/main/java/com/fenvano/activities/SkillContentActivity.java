/*
 * Shows one skill's playlist as a list of workflow videos with per-part progress. onCreate reads
 * the skill from the intent and binds the views. getVideos then sends one request per workflow id.
 * Once every request has answered, videosLoaded puts the results in playlist order and
 * getSkillsPartsProgress fetches progress, which showData merges into videoListFetched before
 * filling the adapter. Poster URLs are signed as rows ask for them, a tap opens the player on the
 * whole list, and a refresh event re-runs only the progress fetch.
 */
package com.fenvano.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.adapters.SkillContentAdapter;
import com.fenvano.base.BaseActivity;
import com.fenvano.events.OnRefreshProgressesSkillContentEvent;
import com.fenvano.listeners.OnSkillContentListener;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.WorkflowNetworkCallback;
import com.fenvano.models.PartsFullResponse;
import com.fenvano.models.PartsResponse;
import com.fenvano.models.PlaylistVideo;
import com.fenvano.models.UserSkill;
import com.fenvano.models.UserSkillsRequest;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillContentActivity extends BaseActivity {

  /**
   * Workflows of the current load in playlist order. The adapter shows these same objects and the
   * player receives the whole list. Cleared at the start of each getVideos.
   */
  private List<WorkflowVideo> videoListFetched = new ArrayList<>();

  private UserSkill currentSkill;
  /**
   * Number of workflow requests in the current load that failed; added to the successes, it tells
   * when every request has answered.
   */
  private int unableFetchVideos = 0;

  @BindView(R.id.crop_image_menu_rotate_left)
  RecyclerView contentRv;
  @BindView(R.id.background_content)
  ImageView backIcon;
  @BindView(R.id.center_horizontal)
  TextView category;
  @BindView(R.id.quality_rv)
  TextView parts;
  @BindView(R.id.user_name)
  TextView time;
  @BindView(R.id.version)
  TextView title;
  @BindView(R.id.asConfigured)
  AppBarLayout appbar;
  @BindView(R.id.cos)
  ConstraintLayout collapsingContent;
  @BindView(R.id.video_view)
  TextView titleToolbar;

  @BindView(R.id.rounded)
  ProgressBar progress;

  private SkillContentAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skill_content);
    // Every step below reads currentSkill, so the skill has to arrive wrapped under SKILL_KEY.
    if (getIntent() != null && getIntent().getExtras() != null) {
      currentSkill = Parcels.unwrap(getIntent().getParcelableExtra("SKILL_KEY"));
    }
    Helper.makeNavBarDark(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Views must be bound before getVideos, which shows the progress spinner.
    ButterKnife.bind(this);
    getVideos();
    initAppBar();
    initView();
    initAdapter();
  }

  private void initView()  {
    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    category.setText(getString(R.string.skill));
    title.setText(currentSkill.getPlaylist().getPlaylistTitle());
    titleToolbar.setText(currentSkill.getPlaylist().getPlaylistTitle());
    // The part count is the number of playlist entries, not the number of workflows fetched.
    parts.setText(currentSkill.getPlaylist().getList().size() + " " + getString(R.string.parts));
    int timeDuration = 0;
    // Durations are summed in seconds and truncated to whole minutes: 90 s and 100 s give 190 s,
    // shown as 3 minutes.
    for (int i = 0; i < currentSkill.getPlaylist().getList().size(); i++) {
      timeDuration = timeDuration + currentSkill.getPlaylist().getList().get(i).getVideoDuration().intValue();
    }
    time.setText(TimeUnit.SECONDS.toMinutes(timeDuration) + " " + getString(R.string.minutes));
  }

  //  COLLAPSING ANIMATION
  private void initAppBar() {
    appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fully collapsed: hide the header block and show the toolbar title instead.
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
          collapsingContent.setVisibility(View.INVISIBLE);
          titleToolbar.setVisibility(View.VISIBLE);
        } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() - Helper.dpToPx(20)) {
          // This branch runs only when the bar is more than 20dp short of full collapse. Between
          // that point and full collapse neither branch runs, so the last state holds. For
          // example, with a 300px range and 20dp as 60px, offsets up to 239 expand, 240 to 299
          // keep the current state, and 300 collapses.
          collapsingContent.setVisibility(View.VISIBLE);
          titleToolbar.setVisibility(View.GONE);
        }
      }
    });
  }

//  ADAPTER

  private void initAdapter() {
    contentRv.setLayoutManager(new LinearLayoutManager(this));
    // The adapter starts empty and is only filled by showData.
    adapter = new SkillContentAdapter(new ArrayList<>(), this, new OnSkillContentListener() {
      @Override
      public void onRedirectToPlayer(WorkflowVideo video, int index) {
        Intent intent = new Intent(SkillContentActivity.this, VideoPlayerActivity.class);
        // The player gets the full ordered list and the tapped index, not just the tapped video.
        intent.putExtra("VIDEO_KEY", Parcels.wrap(videoListFetched));
        intent.putExtra("VIDEO_INDEX_KEY", index);
        startActivity(intent);
      }

      @Override
      public void onVideoNeedToFetchPoster(WorkflowVideo video, final int position) {
        getLinkFromGS(video, position);
      }
    });
    contentRv.setAdapter(adapter);
  }

  private void getLinkFromGS(WorkflowVideo video, final int position) {
    // Posters that are already signed are left alone, so rebinding a row does not send another
    // request.
    if (DeepHowApplication.getCommunicationsManager().isSignedUrl(video.getPoster())) return;
    DeepHowApplication.getCommunicationsManager().getSignedUrl(video.getPoster(), new StringNetworkCallback() {
      @Override
      public void onSuccess(String value) {
        // showData may have replaced or shortened the list while the request ran, so the position
        // is checked before writing. On failure the poster stays as it was.
        if (position < adapter.videos.size()) {

          adapter.videos.get(position).setPoster(value);
          adapter.notifyItemChanged(position);
        }
      }

      @Override
      public void onFailed(String error) {

      }
    });
  }

//  API CALL

  private void getVideos() {
    // Both the counter and the list are reset, because the completion check compares successes
    // plus failures with the workflow count.
    unableFetchVideos = 0;
    videoListFetched.clear();
    progress.setVisibility(View.VISIBLE);
    final List<WorkflowVideo> fetchedVideos = new ArrayList<>();
    if (currentSkill.getPlaylist() != null) {
      // One request per workflow id. Results can arrive in any order and are collected in
      // fetchedVideos.
      for (String worflowId : currentSkill.getPlaylist().getWorkflows()) {
        DeepHowApplication.getCommunicationsManager().getWorkflow(worflowId, new WorkflowNetworkCallback() {
          @Override
          public void onSuccess(WorkflowVideo worfklow) {
            fetchedVideos.add(worfklow);
            // videosLoaded fires once, on whichever callback answers last: with 3 ids, 2 successes
            // and 1 failure, the last callback sees 2 + 1 == 3.
            if (fetchedVideos.size() + unableFetchVideos == currentSkill.getPlaylist().getWorkflows().size()) {
              videosLoaded(fetchedVideos);
            }
          }

          @Override
          public void onFailed(String error) {
            // A failed workflow is counted but not added, so the skill still loads with the
            // others.
            unableFetchVideos = unableFetchVideos + 1;
            if (fetchedVideos.size() + unableFetchVideos == currentSkill.getPlaylist().getWorkflows().size()) {
              videosLoaded(fetchedVideos);
            }
          }
        });
      }
    }
    // Nothing to fetch: no callback would end the loading.
    if (currentSkill.getPlaylist() == null || currentSkill.getPlaylist().getWorkflows().isEmpty()) {
      progress.setVisibility(View.GONE);
    }
  }

//  FILTER WORKFLOW

  private void videosLoaded(List<WorkflowVideo> fetchedVideos) {
    // Walks the playlist entries in order and takes the first fetched workflow with the same id.
    // Entries whose workflow failed are skipped, so the list follows playlist order rather than
    // arrival order.
    for (PlaylistVideo video : currentSkill.getPlaylist().getList()) {
      for (WorkflowVideo workflow : fetchedVideos) {
        if (workflow.getId().equals(video.getId())) {
          videoListFetched.add(workflow);
          break;
        }
      }
    }
    getSkillsPartsProgress();
  }

  private void getSkillsPartsProgress() {
    progress.setVisibility(View.VISIBLE);
    // The request carries the saved organisation and the signed-in user id; the saved token is
    // passed beside it.
    UserSkillsRequest request = new UserSkillsRequest();
    request.setOrganization(Helper.getSavedString(SkillContentActivity.this, "user_organisation"));
    request.setUser(DeepHowApplication.getCommunicationsManager().getUserId());
    DeepHowApplication.getCommunicationsManager().getUserSkillsPartsRequestCallback(currentSkill.getPlaylistId(), request, Helper.getSavedString(this, "USER_TOKEN")).enqueue(new Callback<PartsFullResponse>() {
      @Override
      public void onResponse(Call<PartsFullResponse> call, Response<PartsFullResponse> response) {
        // Without progress the workflows are still shown.
        showData(response.isSuccessful() ? response.body() : null);
      }

      @Override
      public void onFailure(Call<PartsFullResponse> call, Throwable t) {
        showData(null);
      }
    });
  }

  private void showData(PartsFullResponse data) {
    progress.setVisibility(View.GONE);
    // A null response loops over an empty list, so no progress is set and the workflows are still
    // shown.
    for (PartsResponse part: data != null ? data.getParts() : new ArrayList<PartsResponse>()) {
      for (WorkflowVideo workflow : videoListFetched) {
        if (part.getWorkflow().getId().equals(workflow.getId())) {
          // Progress is written onto the same objects the adapter shows and the player receives.
          workflow.setProgress(part.getProgress());
          break;
        }
      }
    }
    // The adapter's list is refilled in place and then fully redrawn.
    adapter.videos.clear();
    adapter.videos.addAll(videoListFetched);
    adapter.notifyDataSetChanged();
  }

//  EVENT
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRefreshProgresses(OnRefreshProgressesSkillContentEvent event){
    // Removes the event from the bus's sticky store so it is not handed out again.
    EventBus.getDefault().removeStickyEvent(event);
    progress.setVisibility(View.VISIBLE);
    // After a 1.5 second delay only the progress is reloaded; the fetched workflows are kept.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        getSkillsPartsProgress();
      }
    }, 1500);
  }

//  EVENT BUS
  @Override
  protected void onStart() {
    super.onStart();
    // Registration lasts from onStart to onStop, so refresh events are handled only while the
    // activity is started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

}
