/*
 * Declares the operations every backend must supply to the screens, most of them reporting through
 * a typed callback, and implements two pieces shared by all backends. createFinalMediaSource
 * combines a step's video with one side-loaded subtitle source per track, and
 * getUserSkillsPartsRequestCallback builds, without starting, the database proxy call for skill
 * progress. Subclasses get the Context passed at construction and a protected field for the
 * notification listener, next to the subscribeNotifications and unsubscribeNotifications pair.
 */
package com.fenvano.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.fenvano.listeners.network.DiagramsNetworkCallback;
import com.fenvano.listeners.network.IntNetworkCallback;
import com.fenvano.listeners.network.ListStringNetworkCallback;
import com.fenvano.listeners.network.ListUserNetworkCallback;
import com.fenvano.listeners.network.ListUserPlaylistNetworkCallback;
import com.fenvano.listeners.network.ListUserSkillsNetworkCallback;
import com.fenvano.listeners.network.ListWorkflowNetworkCallback;
import com.fenvano.listeners.network.ListWorkspaceNetworkCallback;
import com.fenvano.listeners.network.MapStringNetworkCallback;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.NonHlsMediaSourceNetworkCallback;
import com.fenvano.listeners.network.NotificationsNetworkCallback;
import com.fenvano.listeners.network.ShouldDoSSOCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.StringPositionNetworkCallback;
import com.fenvano.listeners.network.StringStringNetworkCallback;
import com.fenvano.listeners.network.ThumbnailsNetworkCallback;
import com.fenvano.listeners.network.TranscriptionsNetworkCallback;
import com.fenvano.listeners.network.UserDataNetworkCallback;
import com.fenvano.listeners.network.VideoStepNetworkCallback;
import com.fenvano.listeners.network.WorkflowNetworkCallback;
import com.fenvano.models.AnalyticsFullRequest;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.EmployeeObjectRequest;
import com.fenvano.models.HlsObject;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.Notification;
import com.fenvano.models.PartsFullResponse;
import com.fenvano.models.RecoverPasswordRequest;
import com.fenvano.models.SearchRequest;
import com.fenvano.models.SearchWorkflowsResult;
import com.fenvano.models.Subtitle;
import com.fenvano.models.UserSkillsRequest;
import com.fenvano.models.VideoStep;
import com.fenvano.models.ViewObjectRequest;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.services.ProxyRedirectApiService;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * The communications layer the screens talk to, reached through
 * DeepHowApplication.getCommunicationsManager(). Each backend extends this class.
 */
public abstract class CommunicationsManager {

    /**
     * Set once by the constructor and available to every backend subclass.
     */
    protected Context context;
    /**
     * Listener of the running notification subscription; null while none is running.
     */
    protected NotificationsNetworkCallback notificationsNetworkCallback;

    public CommunicationsManager(Context context) {
        this.context = context;
    }

    /**
     * Most operations return void and deliver their outcome through the callback passed as the
     * last argument.
     */
    public abstract void getUserData(UserDataNetworkCallback callback);

    public abstract void uploadImage(Uri imageUri, DeepHowUser user, StringNetworkCallback callback);

    public abstract void updateAvatarUrl(String avatarUrl, DeepHowUser user, NetworkCallback callback);

    public abstract void loginWithCredentials(String email, String password, NetworkCallback callback);

    /**
     * Unlike loginWithCredentials, this needs an Activity rather than only the email and password.
     */
    public abstract void loginWithSSO(Activity activity, String email, NetworkCallback callback);

    public abstract void checkShouldLogWithSSO(String email, ShouldDoSSOCallback onShouldDoSSO);

    public abstract void getSignedUrl(String url, StringNetworkCallback callback);

    public abstract void getLanguagesDictionary(MapStringNetworkCallback callback);

    public abstract void logout();

    public abstract void getDocumentId(String collection, StringNetworkCallback callback);

    public abstract void getGroups(String organization, ListWorkspaceNetworkCallback callback);

    public abstract void getAllowedGroups(List<String> allowedGroups, String organization, ListWorkspaceNetworkCallback callback);

    public abstract void getSettings(IntNetworkCallback callback);

    /**
     * getUserId, userAuthenticated, useHLS and isSignedUrl answer directly with a return value,
     * with no callback.
     */
    public abstract String getUserId();

    public abstract boolean userAuthenticated();

    public abstract void getEmployeeFirebaseToken(String host, EmployeeObjectRequest employeeObjectRequest, StringNetworkCallback callback);

    public abstract void loginWithCustomToken(String token, NetworkCallback callback);

    public abstract void getPublishedWorkflows(String organization, ListWorkflowNetworkCallback callback);

    public abstract void getUserLikedVideos(ListStringNetworkCallback callback);

    public abstract void uploadNewLike(LikeObjectRequest likeObjectRequest, NetworkCallback callback);

    public abstract void getStep(String stepId, int currentStep, VideoStepNetworkCallback callback);

    public abstract void getHlsLink(HlsObject hlsObject, String currentStepId, StringStringNetworkCallback callback);

    public abstract void uploadNewView(ViewObjectRequest viewObjectRequest, NetworkCallback callback);

    public abstract boolean useHLS();

    public abstract boolean isSignedUrl(String url);

    /**
     * Takes the same subtitle format and data source factory that createFinalMediaSource expects,
     * plus all steps of the workflow.
     */
    public abstract void buildNonHlsMediaSource(List<VideoStep> steps, Format sideloadSubtitles, DataSource.Factory dsf, Context context, NonHlsMediaSourceNetworkCallback callback);

    public abstract void getDiagrams(String linkedDiagrams, DiagramsNetworkCallback callback);

    public abstract void getSignedUrlWithPosition(String text, int position, StringPositionNetworkCallback callback);

    public abstract void getAllThumbnails(VideoStep currentStep, ThumbnailsNetworkCallback callback);

    public abstract void getTranscriptions(VideoStep currentStep, String linkedTranscriptions, TranscriptionsNetworkCallback callback);

    public abstract void getRedirectInfo(String qrCode, String workflowIdFromDeepLink, StringNetworkCallback callback);

    public abstract void getWorkflow(String workflowId, WorkflowNetworkCallback callback);

    public abstract void getUserToken(StringNetworkCallback callback);

    public abstract void getUsers(String organization, ListUserNetworkCallback callback);

    public abstract void uploadNotifications(List<DeepHowUser> selectedUsers, String advancedNotificationMessage, WorkflowVideo workflowVideo, NetworkCallback callback);

    public abstract void updateNotificationRead(String notificationId, NetworkCallback callback);

    public abstract void updateNotificationsCounter(List<Notification> notifications, NetworkCallback callback);

    /**
     * Pairs with unsubscribeNotifications; notificationsNetworkCallback is the field available to
     * hold the listener between the two calls.
     */
    public abstract void subscribeNotifications(String organization, Date date, NotificationsNetworkCallback callback);

    public abstract void unsubscribeNotifications();

    public abstract void uploadAnalyticsData(AnalyticsFullRequest fullRequest, StringNetworkCallback callback);

    public abstract void uploadRecoverPassword(String user, RecoverPasswordRequest recoverPasswordRequest, NetworkCallback callback);

    /**
     * Returns a Retrofit Call instead of taking a callback, so the caller decides when to execute,
     * enqueue or cancel it.
     */
    public abstract Call<SearchWorkflowsResult> getSearchRequestCallback(SearchRequest searchRequest);

    public abstract void getUserSkills(String organization, ListUserSkillsNetworkCallback callback);

    public abstract void getUserPlaylist(String playlistId, ListUserPlaylistNetworkCallback callback);

    /**
     * Returns the video source followed by one side-loaded text source per subtitle of the step,
     * in the order of step.getSubtitles(), ready for a MergingMediaSource. Each subtitle source
     * uses the sideloadSubtitles format with the subtitle's language, so the merged source exposes
     * one text group per subtitle in that same order; the player picks subtitles by that index.
     */
    public MediaSource[] createFinalMediaSource(MediaSource source, VideoStep step, Format sideloadSubtitles, DataSource.Factory dataSourceFactory, Context context) {
        // The video source goes first, so subtitle sources sit at index 1 and up; a step with two
        // subtitles gives a three-element array.
        List<MediaSource> mediaSources = new ArrayList<>();
        mediaSources.add(source);

        // A step whose subtitle list is null yields a one-element array holding only the video
        // source.
        if (step.getSubtitles() != null) {
            // One factory serves every subtitle, each createMediaSource call producing a separate
            // source over the shared data source factory.
            SingleSampleMediaSource.Factory subtitleSourceFactory = new SingleSampleMediaSource.Factory(dataSourceFactory);

            for (Subtitle subtitle: step.getSubtitles()) {
                // buildUpon starts a builder from sideloadSubtitles, so each track gets its own
                // language while the format passed in stays unchanged.
                Format subtitleFormat = sideloadSubtitles.buildUpon().setLanguage(subtitle.getLanguage()).build();
                // C.TIME_UNSET leaves the subtitle duration unknown to the player.
                mediaSources.add(subtitleSourceFactory.createMediaSource(Uri.parse(subtitle.getUrl()), subtitleFormat, C.TIME_UNSET));
            }
        }

        // A zero-length array argument lets toArray allocate one of the exact size, keeping the
        // video-then-subtitles order.
        return mediaSources.toArray(new MediaSource[0]);
    }

    /**
     * Returns the call without enqueuing it. The database proxy answers with the progress of each
     * workflow of the playlist for request.user; userToken is the ID token.
     */
    public Call<PartsFullResponse> getUserSkillsPartsRequestCallback(String playlistId, UserSkillsRequest request, String userToken) {
        // The token is the first argument of getUserSkillsParts, ahead of the playlist id and the
        // request body; nothing is sent until the caller runs the returned Call.
        return ProxyRedirectApiService.getDatabaseService().getUserSkillsParts(userToken, playlistId, request);
    }
}
