/*
 * Implements the app's network operations for an Alibaba Cloud back end. Many calls first get a
 * Firebase ID token, then read, search, patch or batch-write documents through
 * ProxyRedirectApiService's database service, parse the JSON with Gson, and usually post the
 * result or error to a listener on the main thread. Image uploads and video playback first wait
 * for the asynchronously initialized OSS client from the application's OSS manager. Workflows and
 * notifications are kept only when their video URL points at an aliyuncs.com host. Notification
 * polling runs on a shared Timer whose cursor, first-call flag and listener are fields that
 * unsubscribeNotifications resets, so subscribe and unsubscribe calls must alternate.
 */
package com.fenvano.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenvano.R;
import com.fenvano.listeners.OnAlicloudClientInitialized;
import com.fenvano.listeners.OnFirebaseTokenValidated;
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
import com.fenvano.models.BatchWriteRequestBody;
import com.fenvano.models.ConditionsRequestBody;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.Diagrams;
import com.fenvano.models.EmployeeObjectRequest;
import com.fenvano.models.FirebaseRestApiToken;
import com.fenvano.models.HlsObject;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.LikedWorkflows;
import com.fenvano.models.Notification;
import com.fenvano.models.NotificationAli;
import com.fenvano.models.NotificationSentRequest;
import com.fenvano.models.NotificationSentRequestAli;
import com.fenvano.models.QrCodeResult;
import com.fenvano.models.RecoverPasswordRequest;
import com.fenvano.models.SearchRequest;
import com.fenvano.models.SearchWorkflowsResult;
import com.fenvano.models.TranscriptionsObject;
import com.fenvano.models.VideoStep;
import com.fenvano.models.VideoStepAli;
import com.fenvano.models.ViewObjectRequest;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.models.WorkflowVideoAli;
import com.fenvano.models.Workspace;
import com.fenvano.services.ProxyRedirectApiService;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The context and notificationsNetworkCallback used below are not declared here, so they come from
 * CommunicationsManager; the callback field is what subscribeNotifications stores and
 * unsubscribeNotifications clears.
 */
public class CommunicationsManagerAlicloud extends CommunicationsManager {
    private static final String TAG = CommunicationsManagerAlicloud.class.getSimpleName();

    /**
     * One Gson instance parses the responses in this class, and the playlist and user-skill
     * callback classes also use it through their manager reference.
     */
    Gson gson = new Gson();
    /**
     * Runs the notification poll task on its own background thread; see unsubscribeNotifications
     * for why it is replaced rather than reused.
     */
    Timer timer = new Timer();
    /**
     * Poll cursor in whole seconds. Only notifications with createdAt greater than this are
     * fetched, it advances to the newest createdAt seen, and unsubscribe sets it back to 0.
     */
    long newestNotificationDate;
    /**
     * True until the first successful poll result is delivered. That result goes to
     * onAllNotifications and every later one goes to onPollNotifications.
     */
    boolean firstCall = true;
    /**
     * Organization given to subscribeNotifications; unsubscribe clears it to an empty string.
     */
    String organization;

    public CommunicationsManagerAlicloud(Context context) {
        super(context);
    }

    /**
     * Loads the signed-in user's document from the users collection. The document id is the user
     * id carried in the Firebase token. The parsed user and its roles map are passed to the
     * callback.
     */
    @Override
    public void getUserData(UserDataNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                // The request is enqueued, so the method returns before any reply, and each
                // outcome below reaches the callback once.
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "users", firebaseRestApiToken.getUserId()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit leaves body() null for non-2xx replies, so HTTP errors also end
                        // in the null-body message. That message carries the status code.
                        if (response.body() != null) {
                            try {
                                DeepHowUser deepHowUser = gson.fromJson(response.body(), DeepHowUser.class);
                                // Roles default to an empty map, so a user document without a
                                // roles field still succeeds. Gson reads the roles object into a
                                // raw HashMap, so nested values come back as Gson's default types,
                                // such as strings, doubles and maps.
                                HashMap rolesMap = new HashMap();

                                if (response.body().get("roles") != null)
                                    rolesMap = gson.fromJson(response.body().get("roles"), HashMap.class);

                                // Copied into a final local because the lambda below can capture
                                // only effectively final variables.
                                HashMap finalRolesMap = rolesMap;
                                // The user is stored on the OSS manager before the callback runs,
                                // so code that reacts to onSuccess already finds it there.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    DeepHowApplication.getAlicloudOSSManager().setUser(deepHowUser);
                                    callback.onSuccess(deepHowUser, finalRolesMap);
                                });
                            }
                            catch (Exception e) {
                                // Parse errors end here and are reported with the exception
                                // message, for example when roles is not a JSON object.
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Transport errors, such as a lost connection, arrive here instead of
                        // onResponse.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            // Token failures throughout this class report the numeric code in the form "Error:
            // firebase token error <code>".
            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Uploads the file at imageUri's path to the OSS bucket. The object key and the reported URL
     * are built from the same organization/images/avatars/user id segments, and the URL only adds
     * the formatted endpoint in front. A change to one must be mirrored in the other.
     */
    @Override
    public void uploadImage(Uri imageUri, DeepHowUser user, StringNetworkCallback callback) {
        String filename = Helper.pathForDirectories(new String[]{user.getOrganization(), "images", "avatars", user.getId()});

        // The request is built and sent only once the OSS client has been initialized, since the
        // bucket and endpoint come with its STS credentials; initialization failure reports its
        // numeric code.
        DeepHowApplication.getAlicloudOSSManager().getAlicloudClient(new OnAlicloudClientInitialized() {
            @Override
            public void onSuccess(OSS oss) {
                // PutObjectRequest takes a bucket, an object key and a local file path.
                // imageUri.getPath() is used as that path, so the Uri has to name a file on disk.
                PutObjectRequest put = new PutObjectRequest(DeepHowApplication.getAlicloudOSSManager().getBucketName(), filename, imageUri.getPath());
                // The URL is built before the upload finishes, from the endpoint that the OSS
                // manager formats. It is delivered only if the put succeeds.
                String uploadFilePath = Helper.pathForDirectories(new String[]{DeepHowApplication.getAlicloudOSSManager().getFormattedEndpoint(), user.getOrganization(), "images", "avatars", user.getId()});
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(uploadFilePath));
                    }

                    // If neither exception is set, the callback receives a null message.
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // only one of the two exceptions is set
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(clientException != null ? clientException.getMessage() : serviceException != null ? serviceException.getMessage() : null));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: alicloud oss initialization error "+errorCode));
            }
        });
    }

    /**
     * Patches the avatar field of the signed-in user's document with the body {"data": {"avatar":
     * avatarUrl}}. The document id comes from the token, not from the user argument.
     */
    @Override
    public void updateAvatarUrl(String avatarUrl, DeepHowUser user, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                JsonObject data = new JsonObject();
                JsonObject field = new JsonObject();
                field.addProperty("avatar", avatarUrl);
                data.add("data", field);

                ProxyRedirectApiService.getDatabaseService().patchDocument(firebaseRestApiToken.getIdToken(), "users", firebaseRestApiToken.getUserId(), data).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // Only the HTTP status is checked; the reply body is not read.
                        if (response.isSuccessful())
                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: request failed: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Signs in with email and password through the Firebase REST manager. Unlike the calls that
     * post to the main looper, the callback runs directly on whatever thread the manager reports
     * on. Any failure code is replaced by the localized unable_login text.
     */
    @Override
    public void loginWithCredentials(String email, String password, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().logIn(email, password, new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onFailed(context.getString(R.string.unable_login));
            }
        });
    }

    @Override
    public void loginWithSSO(Activity activity, String email, NetworkCallback callback) {
        // does nothing because this class has no use for SSO
    }

    /**
     * Always answers false with no extra data, synchronously, before any network work.
     */
    @Override
    public void checkShouldLogWithSSO(String email, ShouldDoSSOCallback onShouldDoSSO) {
        onShouldDoSSO.shouldDoSSoStatus(false, null);
    }

    /**
     * URLs need no signing here, so the input is handed back unchanged. It is posted to the main
     * thread so callers get the same asynchronous delivery as the other calls. isSignedUrl matches
     * this by returning true for every URL.
     */
    @Override
    public void getSignedUrl(String url, StringNetworkCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(url));
    }

    /**
     * Downloads the language dictionary without a token and returns the string map found under
     * <locale>.languageCode for the device's locale section.
     */
    @Override
    public void getLanguagesDictionary(MapStringNetworkCallback callback) {
        ProxyRedirectApiService.getGoogleStorageService().getLanguagesDictionary().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The section key defaults to "en-us". It becomes "zh" when the first system
                // locale's string form contains "zh_CN", for example zh_CN or zh_CN_#Hans.
                // Resources.getSystem() gives the device configuration, not any locale the app may
                // override.
                String locale = "en-us";

                if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).size() > 0 && ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString().contains("zh_CN"))
                    locale = "zh";

                // Each level is checked before reading: the body, the locale key, that the key
                // holds an object, and that its languageCode holds an object. If any check fails,
                // the failure below reports the null-body message even when a body exists.
                if (response.body() != null && response.body().has(locale) && response.body().get(locale).isJsonObject() && response.body().get(locale).getAsJsonObject().has("languageCode") && response.body().get(locale).getAsJsonObject().get("languageCode").isJsonObject()) {
                    try {
                        JsonObject languages = response.body().getAsJsonObject(locale).getAsJsonObject("languageCode");
                        Map<String, String> lang = new HashMap<>();
                        // Each value is read with getAsString. A nested object there throws, and
                        // the whole map is reported as a failure rather than as a partial result.
                        for (String key : languages.keySet())
                            lang.put(key, languages.get(key).getAsString());
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(lang));
                    }
                    catch (Exception e) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                    }
                }
                else
                    new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Delegates to the Firebase REST manager. Notification polling is not stopped by this call.
     */
    @Override
    public void logout() {
        DeepHowApplication.getFirebaseRestApiManager().logout();
    }

    /**
     * Asks the database service for a new document id in the given collection and returns the id
     * field of the reply. uploadAnalyticsData uses it to name the tracking document before writing
     * that document.
     */
    @Override
    public void getDocumentId(String collection, StringNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocumentId(firebaseRestApiToken.getIdToken(), collection).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A reply without an id field is treated the same as a null body.
                        if (response.body() != null && response.body().get("id") != null) {
                            try {
                                String result = response.body().get("id").getAsString();
                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Searches the groups collection for documents whose organization equals the argument. Every
     * document that parses as a Workspace is returned.
     */
    @Override
    public void getGroups(String organization, ListWorkspaceNetworkCallback callback) {
        // A new list is created for each call and filled only inside its own response callback, so
        // concurrent calls do not share a list.
        List<Workspace> workspaceList = new ArrayList<>();

        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ConditionsRequestBody request = new ConditionsRequestBody();
                ConditionsRequestBody.ConditionsOnly conditions = request.getConditionsOnlyInstance();
                conditions.addCondition("organization", organization, "==");
                request.setConditions(conditions);

                ProxyRedirectApiService.getDatabaseService().searchDocuments(firebaseRestApiToken.getIdToken(), "groups", request).enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (response.body() != null && response.body().isJsonArray()) {
                            // Each element is parsed on its own and failures are dropped silently,
                            // so one malformed group does not lose the others. An empty array is a
                            // success with an empty list.
                            for (JsonElement item: response.body()) {
                                try {
                                    Workspace workspace = gson.fromJson(item, Workspace.class);
                                    workspaceList.add(workspace);
                                } catch (Exception ignored) {}
                            }

                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(workspaceList));
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Fetches all of the organization's groups with getGroups and keeps those whose id is in
     * allowedGroups, in server order. Example: groups a, b and c with allowedGroups [c, a] give
     * [a, c]. Errors from getGroups are forwarded unchanged.
     */
    @Override
    public void getAllowedGroups(List<String> allowedGroups, String organization, ListWorkspaceNetworkCallback callback) {
        List<Workspace> workspaceList = new ArrayList<>();

        getGroups(organization, new ListWorkspaceNetworkCallback() {
            @Override
            public void onSuccess(List<Workspace> workspaces) {
                for (Workspace workspace: workspaces) {
                    if (allowedGroups.contains(workspace.getId()))
                        workspaceList.add(workspace);
                }

                // getGroups already delivers on the main thread; this second post only defers the
                // callback to a later turn of the main loop.
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(workspaceList));
            }

            @Override
            public void onFailed(String error) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(error));
            }
        });
    }

    /**
     * Reads the settings JSON without a token and returns the integer at
     * player.versions.android["minimum-ch"].
     */
    @Override
    public void getSettings(IntNetworkCallback callback) {
        ProxyRedirectApiService.getGoogleStorageService().getSettings().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.body() != null) {
                    try {
                        // If a level is missing, getAsJsonObject returns null and the next call
                        // throws. That exception, or one from a non-numeric value, is caught below
                        // and reported with its message.
                        int vc = response.body().getAsJsonObject("player").getAsJsonObject("versions").getAsJsonObject("android").get("minimum-ch").getAsInt();

                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(vc));
                    }
                    catch (Exception e) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                    }

                }
                else
                    new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Answered from the Firebase REST manager's state; no request is made. userAuthenticated below
     * works the same way.
     */
    @Override
    public String getUserId() {
        return DeepHowApplication.getFirebaseRestApiManager().getUserId();
    }

    @Override
    public boolean userAuthenticated() {
        return DeepHowApplication.getFirebaseRestApiManager().authenticated();
    }

    /**
     * Posts the employee request to the API chosen by host and returns the userToken field. A
     * non-2xx status, a null body and a missing userToken all end in the same null-body message
     * with the HTTP code.
     */
    @Override
    public void getEmployeeFirebaseToken(String host, EmployeeObjectRequest employeeObjectRequest, StringNetworkCallback callback) {
        ProxyRedirectApiService.getApi(host).getEmployeeFirebaseToken(employeeObjectRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null && response.body().get("userToken") != null) {
                    String userToken = response.body().get("userToken").getAsString();
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(userToken));
                }
                else
                    new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Signs in with a custom token. Unlike loginWithCredentials, both outcomes are posted to the
     * main thread. Failure codes become the localized unable_login text.
     */
    @Override
    public void loginWithCustomToken(String token, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().logInWithCustomToken(token, new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                new Handler(Looper.getMainLooper()).post(callback::onSuccess);
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(context.getString(R.string.unable_login)));
            }
        });
    }

    /**
     * Searches workflows that match the organization and have published == true, and parses each
     * result into WorkflowVideoAli.
     */
    @Override
    public void getPublishedWorkflows(String organization, ListWorkflowNetworkCallback callback) {
        // A new list per call, filled only by this call's response callback.
        List<WorkflowVideo> videos = new ArrayList<>();
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ConditionsRequestBody request = new ConditionsRequestBody();
                ConditionsRequestBody.ConditionsOnly conditions = request.getConditionsOnlyInstance();
                conditions.addCondition("organization", organization, "==");
                conditions.addCondition("published", true, "==");
                request.setConditions(conditions);

                ProxyRedirectApiService.getDatabaseService().searchDocuments(firebaseRestApiToken.getIdToken(), "workflows", request).enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (response.body() != null && response.body().isJsonArray()) {
                            for (JsonElement item: response.body()) {
                                try {
                                    WorkflowVideoAli video = gson.fromJson(item, WorkflowVideoAli.class);
                                    // A workflow is kept only when a published date is set and the
                                    // video URL points at an aliyuncs.com host. Example: of three
                                    // results, one without publishedDate and one hosted elsewhere,
                                    // one video remains. An item whose video is null throws here
                                    // and is skipped through the catch.
                                    if (video.getPublishedDate() != null && video.getVideo().contains(".aliyuncs.com/"))
                                        videos.add(video);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Unlike getGroups, an empty filtered list is reported through
                            // onFailed, so callers never get a success with zero workflows. The
                            // body is logged first for debugging.
                            if (videos.size() > 0)
                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(videos));
                            else {
                                Log.d(TAG, String.valueOf(response.body()));
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                            }
                        }
                        else {
                            Log.d(TAG, String.valueOf(response.body()));
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Reads userLikes/<user id> for the token's user and returns the workflows list of the parsed
     * LikedWorkflows, passed through as the model returns it.
     */
    @Override
    public void getUserLikedVideos(ListStringNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "userLikes", firebaseRestApiToken.getUserId()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                LikedWorkflows likedWorkflows = gson.fromJson(response.body(), LikedWorkflows.class);

                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(likedWorkflows.getWorkflows()));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Posts the like without a Firebase token through the like/view service, and logs the request
     * JSON first. A non-2xx status logs the code and body, then reports the null-body message with
     * the code.
     */
    @Override
    public void uploadNewLike(LikeObjectRequest likeObjectRequest, NetworkCallback callback) {
        Log.d(TAG, gson.toJson(likeObjectRequest));
        ProxyRedirectApiService.postLikeOrView().postNewLike(likeObjectRequest).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful())
                    new Handler(Looper.getMainLooper()).post(callback::onSuccess);
                else {
                    Log.d(TAG, String.valueOf(response.code()));
                    Log.d(TAG, String.valueOf(response.body()));
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Loads steps/<stepId> as VideoStepAli. currentStep is not sent with the request; it is handed
     * back with the result so a caller with several step requests in flight can tell which
     * position each answer belongs to.
     */
    @Override
    public void getStep(String stepId, int currentStep, VideoStepNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "steps", stepId).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                VideoStepAli videoStep = gson.fromJson(response.body(), VideoStepAli.class);

                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(videoStep, currentStep));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Requests a playable URL for hlsObject without a token and returns it together with
     * currentStepId. HTTP errors report "request failed", while a 2xx reply without videoURL
     * reports the null-body message.
     */
    @Override
    public void getHlsLink(HlsObject hlsObject, String currentStepId, StringStringNetworkCallback callback) {
        ProxyRedirectApiService.getStepsHls().getHlsLink(hlsObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().has("videoURL")) {
                        String url = response.body().get("videoURL").getAsString();
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(currentStepId, url));
                    }
                    else
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                }
                else
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: request failed: " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Follows the same flow as uploadNewLike, for a view record and without the logging.
     */
    @Override
    public void uploadNewView(ViewObjectRequest viewObjectRequest, NetworkCallback callback) {
        ProxyRedirectApiService.postLikeOrView().postNewView(viewObjectRequest).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful())
                    new Handler(Looper.getMainLooper()).post(callback::onSuccess);
                else
                   new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * False here, because this class builds playback from progressive per-quality files in
     * buildNonHlsMediaSource.
     */
    @Override
    public boolean useHLS() {
        return false;
    }

    /**
     * Every URL counts as signed, which matches getSignedUrl returning URLs unchanged.
     */
    @Override
    public boolean isSignedUrl(String url) {
        return true;
    }

    /**
     * Once the OSS client is ready, builds one playlist per video quality from the steps' video
     * maps and picks a default. The callback receives the default playlist, its quality label, a
     * map from quality to playlist and the sorted list of qualities present. The callback is
     * called directly, not posted, so it runs on whatever thread the OSS manager reports on.
     */
    @Override
    public void buildNonHlsMediaSource(List<VideoStep> steps, Format sideloadSubtitles, DataSource.Factory dsf, Context context, NonHlsMediaSourceNetworkCallback callback) {
        DeepHowApplication.getAlicloudOSSManager().getAlicloudClient(new OnAlicloudClientInitialized() {
            @Override
            public void onSuccess(OSS oss) {
                String defaultQuality = "";
                // Holds only the qualities that at least one step has; a quality that no step has
                // is never added.
                HashMap<String, ConcatenatingMediaSource> concatenatingMediaSourceHashMap = new HashMap<>();
                List<String> qualities = new ArrayList<>();

                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dsf);

                // Each playlist is independent: a step that lacks a quality is left out of that
                // playlist, so playlists can differ in length. Example: step A has 480 and 1080,
                // step B has only 480; the 480 playlist has two items and the 1080 playlist has
                // one.
                ConcatenatingMediaSource concatenatingMediaSource360 = new ConcatenatingMediaSource();
                ConcatenatingMediaSource concatenatingMediaSource480 = new ConcatenatingMediaSource();
                ConcatenatingMediaSource concatenatingMediaSource720 = new ConcatenatingMediaSource();
                ConcatenatingMediaSource concatenatingMediaSource1080 = new ConcatenatingMediaSource();

                for (VideoStep videoStep: steps) {
                    // A step whose video map is null or empty adds nothing to any playlist.
                    if (videoStep.getVideos() != null && videoStep.getVideos().size() > 0) {
                        // checks for 720 video
                        if (videoStep.getVideos().containsKey("720")) {
                            MergingMediaSource mergedMediaSource = getMediaSource(oss, videoStep.getVideos().get("720"), videoStep, mediaSourceFactory, sideloadSubtitles, context, dsf);
                            concatenatingMediaSource720.addMediaSource(mergedMediaSource);

                            // Each label is added once, the first time any step has it, so the
                            // list holds no duplicates.
                            if (!qualities.contains("720"))
                                qualities.add("720");
                        }

                        // checks for 1080 video
                        if (videoStep.getVideos().containsKey("1080")) {
                            MergingMediaSource mergedMediaSource = getMediaSource(oss, videoStep.getVideos().get("1080"), videoStep, mediaSourceFactory, sideloadSubtitles, context, dsf);
                            concatenatingMediaSource1080.addMediaSource(mergedMediaSource);

                            if (!qualities.contains("1080"))
                                qualities.add("1080");
                        }

                        // checks for 480 video
                        if (videoStep.getVideos().containsKey("480")) {
                            MergingMediaSource mergedMediaSource = getMediaSource(oss, videoStep.getVideos().get("480"), videoStep, mediaSourceFactory, sideloadSubtitles, context, dsf);
                            concatenatingMediaSource480.addMediaSource(mergedMediaSource);

                            if (!qualities.contains("480"))
                                qualities.add("480");
                        }

                        // checks for 360 video
                        if (videoStep.getVideos().containsKey("360")) {
                            MergingMediaSource mergedMediaSource = getMediaSource(oss, videoStep.getVideos().get("360"), videoStep, mediaSourceFactory, sideloadSubtitles, context, dsf);
                            concatenatingMediaSource360.addMediaSource(mergedMediaSource);

                            if (!qualities.contains("360"))
                                qualities.add("360");
                        }
                    }
                }

                // Sorted with Helper.NumberStringComparator, and the callback receives this order.
                // The if-blocks below set the default preference separately.
                Collections.sort(qualities, new Helper.NumberStringComparator());

                ConcatenatingMediaSource finalMediaSource;

                // The default preference is 720, then 1080, then 480, then 360, because each later
                // block sets the default only if no earlier block did. Example: qualities [360,
                // 1080] give the default 1080.
                if (qualities.contains("720")) {
                    defaultQuality = "720";
                    concatenatingMediaSourceHashMap.put("720", concatenatingMediaSource720);
                    finalMediaSource = concatenatingMediaSource720;
                }
                else
                    finalMediaSource = null;

                // Each quality present is added to the map whether or not it becomes the default.
                if (qualities.contains("1080")) {
                    concatenatingMediaSourceHashMap.put("1080", concatenatingMediaSource1080);

                    if (finalMediaSource == null) {
                        defaultQuality = "1080";
                        finalMediaSource = concatenatingMediaSource1080;
                    }
                }

                if (qualities.contains("480")) {
                    concatenatingMediaSourceHashMap.put("480", concatenatingMediaSource480);

                    if (finalMediaSource == null) {
                        defaultQuality = "480";
                        finalMediaSource = concatenatingMediaSource480;
                    }
                }

                if (qualities.contains("360")) {
                    concatenatingMediaSourceHashMap.put("360", concatenatingMediaSource360);

                    if (finalMediaSource == null) {
                        defaultQuality = "360";
                        finalMediaSource = concatenatingMediaSource360;
                    }
                }

                // With no usable videos this is still onSuccess, with a null source, an empty
                // default quality, an empty map and an empty list.
                callback.onSuccess(finalMediaSource, defaultQuality, concatenatingMediaSourceHashMap, qualities);
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onFailed("Error: alicloud oss initialization error "+errorCode);
            }
        });
    }

    /**
     * Creates a progressive source from one step's video URL. createFinalMediaSource builds the
     * step's sources from it, the subtitle format and the data source factory, and those sources
     * are wrapped in a single MergingMediaSource.
     */
    private MergingMediaSource getMediaSource(OSS oss, String originalUri, VideoStep videoStep, ProgressiveMediaSource.Factory mediaSourceFactory, Format sideloadSubtitles, Context context, DataSource.Factory dsf) {
        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(originalUri));

        return new MergingMediaSource(createFinalMediaSource(mediaSource, videoStep, sideloadSubtitles, dsf, context));
    }

    /**
     * Loads addons/<linkedDiagrams> as a Diagrams object. The raw body is logged after a
     * successful parse.
     */
    @Override
    public void getDiagrams(String linkedDiagrams, DiagramsNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "addons", linkedDiagrams).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        if (response.body() != null) {
                            Diagrams diagram;
                            try {
                                diagram = gson.fromJson(response.body(), Diagrams.class);
                                Log.d(TAG, String.valueOf(response.body()));

                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(diagram));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() ->callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Passes text through getSignedUrl and returns the result together with position, so the
     * caller can match the answer to the request. getSignedUrl already posts to the main thread,
     * so these callbacks run there without another post.
     */
    @Override
    public void getSignedUrlWithPosition(String text, int position, StringPositionNetworkCallback callback) {
        getSignedUrl(text, new StringNetworkCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response, position);
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed(errorMessage);
            }
        });
    }

    /**
     * Loads imagemap/<the step's imageMap id> and turns the document into an ordered list of
     * thumbnails, returned together with the step.
     */
    @Override
    public void getAllThumbnails(VideoStep currentStep, ThumbnailsNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "imagemap", currentStep.getImageMap()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                // The document is read into a map whose thumbnails sit under the
                                // keys "0", "1", "2" and so on.
                                HashMap<String, String> result = gson.fromJson(response.body(), HashMap.class);

                                List<String> thumbnails = new ArrayList<>();

                                if (result != null) {
                                    // Keys are read in order from "0" up to the first missing
                                    // index, so a gap ends the list. Example: keys 0, 1 and 3 give
                                    // two thumbnails. Keys that are not numbers are ignored, and
                                    // an empty map gives an empty list that still counts as a
                                    // success.
                                    int i = 0;
                                    while (result.containsKey(String.valueOf(i))) {
                                        thumbnails.add(result.get(String.valueOf(i)));
                                        i++;
                                    }
                                }

                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(currentStep, thumbnails));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() ->callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Loads transcriptions/<linkedTranscriptions> and returns it with currentStep, so the caller
     * can attach it to the step that asked for it.
     */
    @Override
    public void getTranscriptions(VideoStep currentStep, String linkedTranscriptions, TranscriptionsNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "transcriptions", linkedTranscriptions).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                TranscriptionsObject transcriptionsObject = gson.fromJson(response.body(), TranscriptionsObject.class);

                                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(currentStep, transcriptionsObject));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() ->callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Resolves a QR code through redirect/<qrCode> and returns the workflowId stored there. A
     * document without a workflowId is reported as a failure.
     */
    @Override
    public void getRedirectInfo(String qrCode, String workflowIdFromDeepLink, StringNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "redirect", qrCode).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                QrCodeResult qrCodeResult = gson.fromJson(response.body(), QrCodeResult.class);

                                if (qrCodeResult != null && qrCodeResult.getWorkflowId() != null)
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(qrCodeResult.getWorkflowId()));
                                else
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Loads workflows/<workflowId> as WorkflowVideoAli. It is accepted only when its video URL
     * points at an aliyuncs.com host, the same host rule as getPublishedWorkflows, but the
     * published date is not checked here. Other hosts report the null-body message, and a null
     * video URL throws and is reported with the exception message.
     */
    @Override
    public void getWorkflow(String workflowId, WorkflowNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ProxyRedirectApiService.getDatabaseService().getDocument(firebaseRestApiToken.getIdToken(), "workflows", workflowId).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            try {
                                WorkflowVideo workflowVideo = gson.fromJson(response.body(), WorkflowVideoAli.class);

                                if (workflowVideo.getVideo().contains(".aliyuncs.com/"))
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(workflowVideo));
                                else
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                            }
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Returns the current ID token string. The callback is not posted, so it runs on whatever
     * thread the Firebase REST manager reports on.
     */
    @Override
    public void getUserToken(StringNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                callback.onSuccess(firebaseRestApiToken.getIdToken());
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onFailed("Error: firebase token error "+errorCode);
            }
        });
    }

    /**
     * Searches users by organization. Entries that fail to parse are skipped, and an empty result
     * is a success with an empty list.
     */
    @Override
    public void getUsers(String organization, ListUserNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                ConditionsRequestBody conditionsRequestBody = new ConditionsRequestBody();
                ConditionsRequestBody.ConditionsOnly conditions = conditionsRequestBody.getConditionsOnlyInstance();
                conditions.addCondition("organization", organization, "==");
                conditionsRequestBody.setConditions(conditions);

                ProxyRedirectApiService.getDatabaseService().searchDocuments(firebaseRestApiToken.getIdToken(), "users", conditionsRequestBody).enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (response.body() != null && response.body().isJsonArray()) {
                            List<DeepHowUser> deepHowUsers = new ArrayList<>();
                            for (JsonElement item: response.body()) {
                                try {
                                    DeepHowUser deepHowUser = gson.fromJson(item, DeepHowUser.class);
                                    deepHowUsers.add(deepHowUser);
                                }
                                catch (Exception e) {
                                    // ignores entry
                                }
                            }

                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deepHowUsers));
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Sends one notification to each selected user through three chained requests. First it
     * reserves that many document ids in notifications, then it reads the server timestamp, then
     * it writes all the notifications in one batch. A failure at any step stops the chain and is
     * reported through the callback.
     */
    @Override
    public void uploadNotifications(List<DeepHowUser> selectedUsers, String advancedNotificationMessage, WorkflowVideo workflowVideo, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                // The number of ids requested equals selectedUsers.size(). With no users the chain
                // still runs and ends with an empty batch.
                ProxyRedirectApiService.getDatabaseService().getDocumentIds(firebaseRestApiToken.getIdToken(), "notifications", selectedUsers.size()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null && response.body().get("ids") != null) {
                            List<String> notificationIds;
                            try {
                                // Read into a raw ArrayList, so JSON strings come back as Java
                                // Strings, which the later get(i) relies on.
                                notificationIds = gson.fromJson(response.body().get("ids"), ArrayList.class);
                            }
                            catch (Exception e) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(e.getMessage()));
                                // Returns here so the timestamp request is never started without
                                // ids.
                                return;
                            }

                            // gets the server timestamp, then creates the batch write body
                            ProxyRedirectApiService.getDatabaseService().getTimestamp(firebaseRestApiToken.getIdToken()).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    if (response.body() != null && response.body().has("timestamp")) {
                                        // Using the single server timestamp gives every
                                        // notification in the batch the same createdAt, the field
                                        // that subscribeNotifications compares against its cursor.
                                        long timestamp = response.body().get("timestamp").getAsLong();
                                        BatchWriteRequestBody batchWriteRequestBody = new BatchWriteRequestBody();
                                        // User i is paired with id i, so the reply must hold at
                                        // least as many ids as there are users. Each write is a
                                        // set on its own document.
                                        for (int i=0; i<selectedUsers.size(); i++) {
                                            DeepHowUser user = selectedUsers.get(i);
                                            String notificationId = notificationIds.get(i);
                                            batchWriteRequestBody.addNotificationWrite("notifications", notificationId, "set", createNotificationSentRequest(notificationId, user, advancedNotificationMessage, workflowVideo, timestamp));
                                        }

                                        ProxyRedirectApiService.getDatabaseService().batchWrites(firebaseRestApiToken.getIdToken(), batchWriteRequestBody).enqueue(new Callback<JsonElement>() {
                                            @Override
                                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                                if (response.isSuccessful())
                                                    new Handler(Looper.getMainLooper()).post(callback::onSuccess);
                                                else
                                                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                                            }

                                            @Override
                                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                                            }
                                        });
                                    }
                                    else
                                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                                }
                            });
                        }
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Fills one notification record. The sender comes from the locally stored user, the receiver
     * from the selected user, and the workflow is stored both embedded and by id. The record
     * starts unread with counter true, and updateNotificationsCounter later clears counter.
     */
    private NotificationSentRequest createNotificationSentRequest(String id, DeepHowUser receiver, String advancedNotificationMessage, WorkflowVideo workflowVideo, long timestamp) {
        NotificationSentRequestAli request = new NotificationSentRequestAli();
        request.setCreatedAt(timestamp);
        request.setId(id);
        // Helper.getUser is called for each sender field and for the organization, so all four
        // values come from the stored user at the time of this call.
        request.setSenderId(Helper.getUser(DeepHowApplication.getAppContext()).getId());
        request.setSenderEmail(Helper.getUser(DeepHowApplication.getAppContext()).getEmail());
        request.setSenderName(Helper.getUser(DeepHowApplication.getAppContext()).getDisplayName());
        request.setReceiverId(receiver.getId());
        request.setReceiverEmail(receiver.getEmail());
        request.setMessage(advancedNotificationMessage);
        request.setWorkflow(workflowVideo);
        request.setWorkflowId(workflowVideo.getId());
        request.setRead(false);
        request.setOrganization(Helper.getUser(DeepHowApplication.getAppContext()).getOrganization());
        request.setCounter(true);

        return request;
    }

    /**
     * Patches notifications/<notificationId> with {"data": {"read": true}}. Only the HTTP status
     * of the reply is checked.
     */
    @Override
    public void updateNotificationRead(String notificationId, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                JsonObject data = new JsonObject();
                JsonObject field = new JsonObject();
                field.addProperty("read", true);
                data.add("data", field);

                ProxyRedirectApiService.getDatabaseService().patchDocument(firebaseRestApiToken.getIdToken(), "notifications", notificationId, data).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful())
                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: request failed: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Clears the counter flag on each given notification that has it set, in one batch write.
     */
    @Override
    public void updateNotificationsCounter(List<Notification> notifications, NetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                // creates batch write body
                BatchWriteRequestBody batchWriteRequestBody = new BatchWriteRequestBody();
                for (Notification notification: notifications) {
                    // A null counter counts as unset and is skipped, so the batch can hold fewer
                    // writes than the list or none at all, and it is sent even when empty.
                    if (notification.getCounter() != null && notification.getCounter()) {
                        JsonObject batchNotification = new JsonObject();
                        batchNotification.addProperty("counter", false);
                        batchWriteRequestBody.addJsonObjectWrite("notifications", notification.getId(), "update", batchNotification);
                    }
                }

                ProxyRedirectApiService.getDatabaseService().batchWrites(firebaseRestApiToken.getIdToken(), batchWriteRequestBody).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful())
                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
                        else
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: response body is null: " + response.code()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    /**
     * Polls the signed-in user's notifications every ten minutes, starting at once. Each poll
     * fetches at most 500 notifications newer than the cursor, advances the cursor, and hands the
     * aliyuncs.com ones to the stored listener on the main thread. Call unsubscribeNotifications
     * before subscribing again; otherwise a second task joins the same timer and both share the
     * cursor and listener.
     */
    @Override
    public void subscribeNotifications(String organization, Date date, NotificationsNetworkCallback callback) {
        this.notificationsNetworkCallback = callback;
        // Milliseconds are converted to whole seconds to match the seconds read from createdAt
        // below. Example: 1,700,000,000,999 ms becomes 1,700,000,000.
        this.newestNotificationDate = date.getTime() / 1000;
        this.organization = organization;

        // A delay of 0 fires the first poll at once, and a period of 600000 ms is ten minutes. The
        // TimerTask runs on the timer's background thread, which is why results are posted to the
        // main looper.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
                    @Override
                    public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                        ConditionsRequestBody request = new ConditionsRequestBody();
                        ConditionsRequestBody.ConditionsOrdersLimit conditions = request.getConditionsOrdersLimitInstance();
                        // organization here is the method parameter captured by the task, not the
                        // field. The query asks for createdAt strictly greater than the cursor,
                        // newest first.
                        conditions.addCondition("organization", organization, "==");
                        conditions.addCondition("receiverId", firebaseRestApiToken.getUserId(), "==");
                        conditions.addCondition("createdAt", newestNotificationDate, ">");
                        conditions.addOrder("createdAt", "desc");
                        conditions.setLimit(500);
                        request.setConditions(conditions);

                        ProxyRedirectApiService.getDatabaseService().searchDocuments(firebaseRestApiToken.getIdToken(), "notifications", request).enqueue(new Callback<JsonArray>() {
                            @Override
                            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                                if (response.body() != null && response.body().isJsonArray()) {
                                    // Results come ordered by createdAt descending, so the first
                                    // item that parses is the newest and becomes the next cursor.
                                    // Example: if createdAt values 1,700,000,500 and 1,700,000,200
                                    // are returned, the cursor becomes 1,700,000,500 and the next
                                    // poll asks only for later ones.
                                    boolean firstItem = true;

                                    List<Notification> notifications = new ArrayList<>();
                                    for (JsonElement item: response.body()) {
                                        try {
                                            NotificationAli notification = gson.fromJson(item, NotificationAli.class);

                                            // The cursor is advanced before the host filter, so a
                                            // notification that is filtered out is still not
                                            // fetched again. If the first element fails to parse
                                            // or lacks createdAt, the next one that succeeds sets
                                            // the cursor.
                                            if (firstItem) {
                                                newestNotificationDate = notification.getCreatedAt().getSeconds();
                                                firstItem = false;
                                            }

                                            // checks if notification has proper workflow object
                                            if (notification.getWorkflow().getVideo().contains(".aliyuncs.com/"))
                                                notifications.add(notification);
                                        } catch (Exception ignored) {}
                                    }
                                    // firstCall is read and cleared on the main thread in the same
                                    // runnable, so the first delivered result goes to
                                    // onAllNotifications. An empty array still delivers an empty
                                    // list and leaves the cursor unchanged.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        // unsubscribeNotifications may clear the listener while a
                                        // request is in flight; in that case the result is
                                        // dropped.
                                        if (notificationsNetworkCallback != null) {
                                            if (firstCall)
                                                notificationsNetworkCallback.onAllNotifications(notifications);
                                            else
                                                notificationsNetworkCallback.onPollNotifications(notifications);
                                        }
                                        firstCall = false;
                                    });
                                }
                                else {
                                    // Failures do not stop the timer; the next tick polls again
                                    // with the same cursor.
                                    if (notificationsNetworkCallback != null) {
                                        new Handler(Looper.getMainLooper()).post(() -> notificationsNetworkCallback.onFailed("Error: response body is null: " + response.code()));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonArray> call, Throwable t) {
                                if (notificationsNetworkCallback != null) {
                                    new Handler(Looper.getMainLooper()).post(() -> notificationsNetworkCallback.onFailed(t.getMessage()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (notificationsNetworkCallback != null)
                            new Handler(Looper.getMainLooper()).post(() -> notificationsNetworkCallback.onFailed("Error: firebase token error "+errorCode));
                    }
                });
            }
        }, 0, 600000);
    }

    /**
     * Stops polling and resets the subscription state, so a later subscribeNotifications starts
     * fresh with onAllNotifications.
     */
    @Override
    public void unsubscribeNotifications() {
        timer.cancel();
        // A cancelled java.util.Timer cannot schedule tasks again, so a new one is created for the
        // next subscribe.
        timer = new Timer();
        firstCall = true;
        // Requests already in flight still complete, but the null checks on the listener then drop
        // their results.
        notificationsNetworkCallback = null;
        newestNotificationDate = 0;
        organization = "";
    }

    /**
     * Writes the analytics request as a new tracking document and returns the document's id. The
     * id is fetched first with getDocumentId and set on the request so the stored data carries its
     * own id, then the document is posted under that same id.
     */
    @Override
    public void uploadAnalyticsData(AnalyticsFullRequest fullRequest, StringNetworkCallback callback) {
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken firebaseRestApiToken) {
                // fetches a new tracking document id and sets it on the request
                getDocumentId("tracking", new StringNetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        JsonObject data = new JsonObject();
                        fullRequest.setId(response);
                        // The body is {"data": <request as JSON>}, the same wrapper that the patch
                        // calls in this class use.
                        data.add("data", gson.toJsonTree(fullRequest).getAsJsonObject());

                        // uploads data with proper document id
                        ProxyRedirectApiService.getDatabaseService().postDocument(firebaseRestApiToken.getIdToken(),"tracking", response, data).enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response2) {
                                if (response2.isSuccessful())
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
                                else
                                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: request failed: " + response2.code()));
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(t.getMessage()));
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(errorMessage));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("Error: firebase token error "+errorCode));
            }
        });
    }

    @Override
    public void uploadRecoverPassword(String user, RecoverPasswordRequest recoverPasswordRequest, NetworkCallback callback) {
        if (user.startsWith("@dev@")) {
            // Example: "@dev@" followed by an email splits into an empty string and that email, so
            // index 1 is the email. The prefix must be followed by text, because the bare prefix
            // splits into an empty array and index 1 then throws.
            recoverPasswordRequest.setEmail(user.split("@dev@")[1]);
            recoverPasswordRequest.setBaseUrl("https://dev.app.example/");
        }
        else if (user.startsWith("@pilot@")) {
            recoverPasswordRequest.setEmail(user.split("@pilot@")[1]);
            recoverPasswordRequest.setBaseUrl("https://pilot.app.example/");
        }
        else {
            recoverPasswordRequest.setEmail(user);
            recoverPasswordRequest.setBaseUrl("https://app.example/");
        }
        // The language defaults to "en" and switches to "zh" under the same zh_CN system-locale
        // test that getLanguagesDictionary uses.
        recoverPasswordRequest.setLanguageCode("en");

        if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).size() > 0 && ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString().contains("zh_CN"))
            recoverPasswordRequest.setLanguageCode("zh");

        // getApi receives the original user string, prefix included, not the stripped email.
        ProxyRedirectApiService.getApi(user).postRecoverPassword(recoverPasswordRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful())
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
                else
                    new Handler(Looper.getMainLooper()).post(() ->callback.onFailed("Error: response body is null: " + response.code()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                new Handler(Looper.getMainLooper()).post(()-> callback.onFailed(t.getMessage()));
            }
        });
    }

    /**
     * Returns the search Call without running it. The caller must enqueue or execute it and
     * handles threading itself.
     */
    @Override
    public Call<SearchWorkflowsResult> getSearchRequestCallback(SearchRequest searchRequest) {
        return ProxyRedirectApiService.getSearchService().postNewSearch(searchRequest);
    }

    /**
     * Lists the current user's skills in the organization through UserSkillsTokenCallback. A new
     * list is passed each time, so results of earlier calls are not repeated.
     */
    @Override
    public void getUserSkills(String organization, ListUserSkillsNetworkCallback callback) {
        // UserSkillsTokenCallback runs the search, and UserSkillsSearchCallback fills this raw
        // list with UserSkill objects before reporting it.
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new UserSkillsTokenCallback(this, organization, new ArrayList<>(), callback));
    }

    /**
     * Loads the "playlists" document with id playlistId through PlaylistTokenCallback.
     */
    @Override
    public void getUserPlaylist(String playlistId, ListUserPlaylistNetworkCallback callback) {
        // The token callback keeps this manager so that the document callback can parse the
        // playlist with the manager's Gson.
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new PlaylistTokenCallback(this, playlistId, callback));
    }
}
