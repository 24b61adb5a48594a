/*
 * Builds an OSS client from short-lived STS credentials and hands it to callers through callbacks,
 * refreshing it when the credentials expire. A getAlicloudClient call answers at once while the
 * token is valid; otherwise it queues the callback and starts a refresh. The refresh fetches a
 * Firebase ID token, sends it with the user's organization and role to the STS service, and then
 * either swaps the keys on the existing client or builds a new client on a background task. Every
 * outcome clears initializingSdk and drains the queued callbacks with the client or a numeric
 * error code, and setUser must have been called first for a refresh to succeed.
 */
package com.fenvano.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.fenvano.enums.ChinaApiAppEnvironment;
import com.fenvano.listeners.OnAlicloudClientInitialized;
import com.fenvano.listeners.OnFirebaseTokenValidated;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.FirebaseRestApiToken;
import com.fenvano.models.StsRequest;
import com.fenvano.models.StsResponse;
import com.fenvano.services.ApiService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlicloudOSSManager {

    private static final String TAG = AlicloudOSSManager.class.getSimpleName();

    /**
     * Callbacks waiting on the refresh in progress; each completion path notifies them and then
     * replaces the list with an empty one.
     */
    private List<OnAlicloudClientInitialized> callbacks;
    private OSS alicloudClient;
    private Context applicationContext;
    private String bucketName;
    private String ossDomain;
    private String ossAccelerateDomain;
    /**
     * True while a refresh is in flight; it stops a second refresh from starting, and every
     * success or failure path clears it.
     */
    private boolean initializingSdk;
    /**
     * Holds the construction time until the first STS response overwrites it with the credentials'
     * expiration.
     */
    private Date tokenExpirationDate;
    private ChinaApiAppEnvironment environment;
    private DeepHowUser user;

    public AlicloudOSSManager(Context applicationContext, ChinaApiAppEnvironment environment) {
        this.applicationContext = applicationContext;
        this.initializingSdk = false;
        this.tokenExpirationDate = new Date();
        this.environment = environment;
        this.callbacks = new ArrayList<>();
    }

    public String getDatabaseBaseUrl() {
        // Each endpoint getter puts the same proxy host and port in front of a domain chosen by
        // the environment.
        return "https://api-proxy.example:2096/" + environment.getDatabaseDomain();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setUser(DeepHowUser user) {
        this.user = user;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Only meaningful after a successful STS response sets bucketName and ossDomain; before that
     * both are null and the string contains the text null.
     */
    public String getFormattedEndpoint() {
        return "https://" + bucketName + "." + ossDomain;
    }

    public String getSTSBaseEndpoint() {
        return "https://api-proxy.example:2096/" + environment.getStsDomain();
    }

    public String getLikeViewEndpoint() {
        return "https://api-proxy.example:2096/" + environment.getLikeViewDomain();
    }

    public String getSearchEndpoint() {
        return "https://api-proxy.example:2096/" + environment.getSearchDomain();
    }

    /**
     * Warms up the client ahead of first use and registers no callback; it does nothing if a
     * client exists or a refresh is already running.
     */
    public void initializeAlicloudClient() {
        if (alicloudClient == null && !initializingSdk) {
            initializeAlicloudOSSClient(true);
        }
    }

    /**
     * Three cases: a valid client is returned at once; an expired token queues the callback and
     * refreshes the credentials in place; with no client yet the callback is queued and a new
     * instance is built. A null callback is ignored and starts nothing.
     */
    public void getAlicloudClient(OnAlicloudClientInitialized callback) {
        if (callback != null) {
            if (alicloudClient != null) {
                if(tokenIsExpired()) {
                    callbacks.add(callback);
                    if (!initializingSdk) {
                        Log.d(TAG, "STS token expired, obtaining new token");
                        initializeAlicloudOSSClient(false);
                    }
                }
                else {
                    callback.onSuccess(alicloudClient);
                }
            }
            else {
                callbacks.add(callback);
                if (!initializingSdk) {
                    initializeAlicloudOSSClient(true);
                }
            }
        }
    }

    /**
     * Null counts as expired; otherwise the token counts as expired only once its expiration is
     * strictly before now, so a token expiring this exact millisecond is still used.
     */
    private boolean tokenIsExpired() {
        if(tokenExpirationDate == null) {
            return true;
        }
        Date now = new Date();
        return tokenExpirationDate.before(now);
    }

    /**
     * Stores the client and notifies the queued callbacks in the order they registered, skipping
     * null entries.
     */
    public void initializationSuccessful(OSS alicloudClient) {
        Log.d(TAG, "AlicloudOSS Initialization successful");
        this.alicloudClient = alicloudClient;
        initializingSdk = false;
        for (OnAlicloudClientInitialized callback : callbacks) {
            if (callback != null) {
                callback.onSuccess(this.alicloudClient);
            }
        }
        callbacks = new ArrayList<>();
    }

    /**
     * The refresh path sends these codes: 0 for an empty or unexpected STS body, 1 for an STS call
     * failure, 2 when no user is set, 4 when the ID-token fetch reports error 2 and 3 for its
     * other errors, and 5 when the client build returns null or is cancelled.
     */
    public void initializationFailed(int error) {
        Log.d(TAG, "AlicloudOSS Initialization error: " + error);
        initializingSdk = false;
        for (OnAlicloudClientInitialized callback : callbacks) {
            callback.onFailed(error);
        }
        callbacks = new ArrayList<>();
    }

    /**
     * The synchronized flag check lets only one caller start a refresh; the network callbacks run
     * later, after this method has returned. Passing false for newOSSInstance asks to reuse the
     * existing client by swapping its credentials.
     */
    private synchronized void initializeAlicloudOSSClient(final boolean newOSSInstance) {
        if (initializingSdk) {
            return;
        }
        initializingSdk = true;
        DeepHowApplication.getFirebaseRestApiManager().getIdToken(new OnFirebaseTokenValidated() {
            @Override
            public void onSuccess(FirebaseRestApiToken newToken) {
                if (user != null) {
                    StsRequest requestBody = new StsRequest();
                    requestBody.setToken(environment.getRequestToken());
                    requestBody.setData(requestBody.new Data());
                    requestBody.getData().setOrganization(user.getOrganization());
                    requestBody.getData().setIdToken(newToken.getIdToken());
                    requestBody.getData().setRole(user.getRole());
                    ApiService.getStsService().getSecurityToken(requestBody).enqueue(new Callback<StsResponse>() {
                        @Override
                        public void onResponse(Call<StsResponse> call, Response<StsResponse> response) {
                            // Accepts only a body whose runtime class is exactly StsResponse, not
                            // a subclass.
                            if (response.body() != null && response.body().getClass().equals(StsResponse.class)) {
                                bucketName = response.body().getOssBucketName();
                                ossDomain = response.body().getEndpoint();
                                ossAccelerateDomain = "https://" + response.body().getAccelerateEndpoint() + "/";
                                StsResponse.Credentials credentials = response.body().getSts().getCredentials();
                                String securityToken = credentials.getSecurityToken();
                                String accessKeySecret = credentials.getAccessKeySecret();
                                String accessKeyId = credentials.getAccessKeyId();
                                // Stored before any client is built, so the next getAlicloudClient
                                // call checks against this expiry.
                                tokenExpirationDate = response.body().getSts().getCredentials().getExpirationDate();
                                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                                // Falls back to building a new client when an in-place update was
                                // asked for but no client exists yet.
                                if (!newOSSInstance && alicloudClient != null) {
                                    updateCredentialProvider(credentialProvider);
                                }
                                else {
                                    new LoadOSSClient().execute(credentialProvider);
                                }
                            } else {
                                Log.d(TAG, String.valueOf(response));
                                initializationFailed(0);
                            }
                        }

                        @Override
                        public void onFailure(Call<StsResponse> call, Throwable t) {
                            initializationFailed(1);
                        }
                    });
                }
                else {
                    initializationFailed(2);
                }
            }

            @Override
            public void onFailed(int error) {
                if (error == 2) {
                    initializationFailed(4);
                }
                else {
                    initializationFailed(3);
                }
            }
        });
    }

    /**
     * Swaps the keys on the existing client so callers keep the same instance; it needs a non-null
     * alicloudClient, which the refresh path checks before calling it.
     */
    public void updateCredentialProvider(OSSCredentialProvider credentialProvider) {
        Log.d(TAG, "STS Token updated. AlicloudOSS credential provider updated");
        initializingSdk = false;
        alicloudClient.updateCredentialProvider(credentialProvider);
        for(OnAlicloudClientInitialized callback : callbacks) {
            callback.onSuccess(alicloudClient);
        }
        callbacks = new ArrayList<>();
    }
    /**
     * Builds the OSSClient off the main thread; onPostExecute and onCancelled then report back on
     * the main thread.
     */
    private class LoadOSSClient extends AsyncTask<OSSCredentialProvider, Void, OSS> {

        @Override
        protected OSS doInBackground(OSSCredentialProvider... params) {
            // An empty argument list yields null, which onPostExecute reports as error 5.
            if (params.length <= 0) {
                return null;
            }
            return new OSSClient(getApplicationContext(), ossAccelerateDomain, params[0]);
        }

        @Override
        protected void onPostExecute(OSS result) {
            super.onPostExecute(result);
            if (result == null) {
                initializationFailed(5);
            }
            else {
                initializationSuccessful(result);
            }
        }

        @Override
        protected void onCancelled(OSS result) {
            super.onCancelled(result);
            initializationFailed(5);
        }
    }
}
