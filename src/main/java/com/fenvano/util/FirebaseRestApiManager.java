/*
 * Holds one Firebase REST sign-in token for one environment, obtains it by email/password or
 * custom-token login through ProxyRedirectApiService, saves it through Database and refreshes it
 * when it has expired. initialize restores a saved token. getIdToken hands out a valid token, or
 * queues its caller in callbacks while a single refresh runs; refreshTokenSuccess or
 * refreshTokenFailed then answers that queue and empties it. Both login methods cancel a pending
 * refresh and swap in an empty queue. obtainingToken and refreshTokenCall are the refresh state
 * these paths share.
 */
package com.fenvano.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvano.database.Database;
import com.fenvano.enums.ChinaApiAppEnvironment;
import com.fenvano.listeners.OnFirebaseTokenValidated;
import com.fenvano.models.FirebaseCustomLoginRequest;
import com.fenvano.models.FirebaseLoginRequest;
import com.fenvano.models.FirebaseLoginResponse;
import com.fenvano.models.FirebaseRefreshTokenRequest;
import com.fenvano.models.FirebaseRefreshTokenResponse;
import com.fenvano.models.FirebaseRestApiToken;
import com.fenvano.models.FirebaseUserDataRequest;
import com.fenvano.models.FirebaseUserDataResponse;
import com.fenvano.services.ProxyRedirectApiService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseRestApiManager {

    private static final String TAG = "FirebaseRestApiManager";

    private ChinaApiAppEnvironment environment;
    private Database database;
    /**
     * The refresh request in progress, kept so that a login can cancel it; set back to null when
     * the refresh ends.
     */
    private Call refreshTokenCall;
    /**
     * Stops a second refresh from starting while one is pending.
     */
    private boolean obtainingToken;
    /**
     * Callers waiting on the current refresh; each is answered once, then the list is replaced.
     */
    private List<OnFirebaseTokenValidated> callbacks;
    /**
     * Null means signed out, which authenticated and getUserId report.
     */
    private FirebaseRestApiToken token;

    public FirebaseRestApiManager(ChinaApiAppEnvironment environment, Database database) {
        this.environment = environment;
        this.database = database;
        this.obtainingToken = false;
        this.callbacks = new ArrayList<>();
    }

    /**
     * Restores the token saved in Database. An expired one starts a refresh at once with no
     * waiting callers, and later getIdToken calls join that refresh; with no saved token the
     * manager stays signed out.
     */
    public void initialize() {
        FirebaseRestApiToken userToken = this.database.getFirebaseRestApiToken();
        if (userToken != null) {
            this.token = userToken;
            if (this.token.tokenIsExpired()) {
                if (!obtainingToken) {
                    Log.d(TAG, "Firebase Rest Api IdToken expired, obtaining new token");
                    this.refreshToken();
                }
            } else {
                Log.d(TAG, "Firebase Rest Api Initialized successfully with saved token");
                Log.d(TAG, "Firebase Rest Api Token expiration date:" + Helper.formattedDate(token.getExpirationDateSeconds()));
            }
        }
    }

    public String getUserId() {
        if (token != null) {
            return token.getUserId();
        }
        return "";
    }

    public boolean authenticated() {
        return token != null;
    }

    /**
     * The work is posted to the main looper, so the queue is changed and callers are answered on
     * one thread, and the callback never runs within this call. Valid token: onSuccess. Expired
     * token: the caller is queued and a refresh starts unless one is pending. No token:
     * onFailed(2).
     */
    public void getIdToken(OnFirebaseTokenValidated callback) {
        new Handler(Looper.getMainLooper()).post(() -> {

            if (callback == null) {
                return;
            }
            if (this.token != null) {
                if (this.token.tokenIsExpired()) {
                    this.callbacks.add(callback);
                    if (!obtainingToken) {
                        Log.d(TAG, "Firebase Rest Api IdToken expired, obtaining new token");
                        this.refreshToken();
                    }
                } else {
                    callback.onSuccess(this.token);
                }
            } else {
                Log.d(TAG, "Firebase Token not found");
                callback.onFailed(2);
            }
        });
    }

    /**
     * requestTime is taken in seconds before sending, so the expiry computed from it comes no
     * later than the server's.
     */
    public synchronized void logIn(String email, String password, OnFirebaseTokenValidated callback) {

        if (this.refreshTokenCall != null) {
            this.refreshTokenCall.cancel();
        }

        this.callbacks = new ArrayList<>();

        FirebaseLoginRequest request = new FirebaseLoginRequest(email, password);
        long requestTime = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        ProxyRedirectApiService
                .getLoginService()
                .getToken(this.environment.getFirebaseApiKey(), request)
                .enqueue(new Callback<FirebaseLoginResponse>() {
                    @Override
                    public void onResponse(Call<FirebaseLoginResponse> call, Response<FirebaseLoginResponse> response) {

                        // Success needs a non-null body of exactly this class; a null body
                        // (Retrofit gives one for non-2xx replies) yields 4, and a transport
                        // failure yields 1.
                        if (response.body() != null && response.body().getClass().equals(FirebaseLoginResponse.class)) {
                            logInSuccess(response.body(), requestTime, callback);
                        } else {
                            Log.d(TAG, String.valueOf(response));
                            logInError(4, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<FirebaseLoginResponse> call, Throwable t) {
                        logInError(1, callback);
                    }
                });
    }

    /**
     * Same setup as logIn, but a successful response first goes through getUserData, whose lookup
     * overwrites its localId before logInSuccess stores the token.
     */
    public synchronized void logInWithCustomToken(String customToken, OnFirebaseTokenValidated callback) {

        if (this.refreshTokenCall != null) {
            this.refreshTokenCall.cancel();
        }

        this.callbacks = new ArrayList<>();

        FirebaseCustomLoginRequest request = new FirebaseCustomLoginRequest(customToken);
        long requestTime = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        ProxyRedirectApiService
                .getLoginService()
                .getTokenWithCustomToken(this.environment.getFirebaseApiKey(), request)
                .enqueue(new Callback<FirebaseLoginResponse>() {
                    @Override
                    public void onResponse(Call<FirebaseLoginResponse> call, Response<FirebaseLoginResponse> response) {

                        if (response.body() != null && response.body().getClass().equals(FirebaseLoginResponse.class)) {
                            FirebaseLoginResponse loginResponse = response.body();
                            getUserData(loginResponse, requestTime, callback);
                        } else {
                            Log.d(TAG, String.valueOf(response));
                            logInError(4, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<FirebaseLoginResponse> call, Throwable t) {
                        logInError(1, callback);
                    }
                });
    }

    /**
     * The expiry in epoch seconds is request time plus reported duration, e.g. 1000 + 3600 = 4600.
     * The token replaces the field, is saved with createFirebaseRestApiToken and goes only to this
     * caller, not to the refresh queue.
     */
    private void logInSuccess(FirebaseLoginResponse response, long requestTime, OnFirebaseTokenValidated callback) {

        Log.d(TAG, "Firebase Rest Api login success");

        long expirationDate = requestTime + response.getDurationSeconds();
        Log.d(TAG, "Firebase Rest Api Token expiration date:" + Helper.formattedDate(expirationDate));

        this.token = new FirebaseRestApiToken(response.getLocalId(), response.getIdToken(), response.getRefreshToken(), expirationDate);
        this.database.createFirebaseRestApiToken(this.token);

        callback.onSuccess(this.token);
    }

    /**
     * Looks up the account for the new id token and copies the first user's localId into the login
     * response; an empty user list counts as failure 6 and a transport failure as 5.
     */
    public void getUserData(FirebaseLoginResponse firebaseLoginResponse, long requestTime, OnFirebaseTokenValidated callback) {

        FirebaseUserDataRequest request = new FirebaseUserDataRequest(firebaseLoginResponse.getIdToken());
        ProxyRedirectApiService
                .getLoginService()
                .getUserData(this.environment.getFirebaseApiKey(), request)
                .enqueue(new Callback<FirebaseUserDataResponse>() {
                    @Override
                    public void onResponse(Call<FirebaseUserDataResponse> call, Response<FirebaseUserDataResponse> response) {

                        if (response.body() != null &&
                                response.body().getClass().equals(FirebaseUserDataResponse.class) &&
                                response.body().getUsers().size() > 0) {

                            firebaseLoginResponse.setLocalId(response.body().getUsers().get(0).getLocalId());
                            logInSuccess(firebaseLoginResponse, requestTime, callback);

                        } else {
                            Log.d(TAG, String.valueOf(response));
                            logInError(6, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<FirebaseUserDataResponse> call, Throwable t) {
                        t.printStackTrace();
                        logInError(5, callback);
                    }
                });
    }

    private void logInError(int result, OnFirebaseTokenValidated callback) {
        Log.d(TAG, "Firebase Rest Api login error: " + result);
        callback.onFailed(result);
    }

    /**
     * Clears the in-flight state and fails every queued caller with the same code. The stored
     * token is kept, so a later getIdToken sees it expired again and retries.
     */
    private void refreshTokenFailed(int onFailedCode) {

        Log.d(TAG, "Firebase Rest Api token refresh error: " + onFailedCode);
        this.obtainingToken = false;

        for (OnFirebaseTokenValidated tokenValidated : this.callbacks) {
            tokenValidated.onFailed(onFailedCode);
        }
        this.callbacks = new ArrayList<>();
        this.refreshTokenCall = null;
    }

    /**
     * The new token keeps the old user id and realm id, which is carried into
     * updateFirebaseRestApiToken, together with the new id and refresh tokens and an expiry of
     * requestTime plus the duration.
     */
    private void refreshTokenSuccess(FirebaseRefreshTokenResponse response, long requestTime) {

        Log.d(TAG, "Firebase Rest Api token refresh successful");

        FirebaseRestApiToken newToken = new FirebaseRestApiToken(this.token.getUserId(), response.getIdToken(), response.getRefreshToken(), requestTime + response.getDurationSeconds());
        newToken.setRealmId(this.token.getRealmId());
        this.database.updateFirebaseRestApiToken(newToken);
        this.token = newToken;

        Log.d(TAG, "Firebase Rest Api Token expiration date:" + Helper.formattedDate(this.token.getExpirationDateSeconds()));

        // The flag is cleared before the queued callers get the new token, and the queue is
        // replaced only after all of them have been answered.
        this.obtainingToken = false;
        for (OnFirebaseTokenValidated tokenValidated : this.callbacks) {
            tokenValidated.onSuccess(this.token);
        }
        this.callbacks = new ArrayList<>();
        this.refreshTokenCall = null;
    }

    /**
     * Reads the refresh token from token, so it is only reached while token is non-null; the time
     * is taken before sending, as in logIn.
     */
    private synchronized void refreshToken() {

        if (this.obtainingToken) {
            return;
        }

        this.obtainingToken = true;
        FirebaseRefreshTokenRequest request = new FirebaseRefreshTokenRequest(this.token.getRefreshToken());
        long requestDate = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        this.refreshTokenCall = ProxyRedirectApiService
                .getTokenService()
                .getRefreshedtoken(this.environment.getFirebaseApiKey(), request);
        this.refreshTokenCall.enqueue(new Callback<FirebaseRefreshTokenResponse>() {
            @Override
            public void onResponse(Call<FirebaseRefreshTokenResponse> call, Response<FirebaseRefreshTokenResponse> response) {

                // A null or differently typed body gives 3; onFailure, which Retrofit also calls
                // when the call is cancelled, gives 0.
                if (response.body() != null && response.body().getClass().equals(FirebaseRefreshTokenResponse.class)) {
                    refreshTokenSuccess(response.body(), requestDate);

                } else {
                    refreshTokenFailed(3);
                }
            }

            @Override
            public void onFailure(Call<FirebaseRefreshTokenResponse> call, Throwable t) {
                refreshTokenFailed(0);
                Log.d(TAG, "Error: " + t.getMessage());
            }
        });
    }


    /**
     * Fixed proxy prefix followed by this environment's HLS domain part.
     */
    public String getVideoHlsDomain() {
        return  "https://hls.proxy.example:2096/" + this.environment.getVideoHlsDomain();
    }

    /**
     * Removes the saved token record and clears the field, so authenticated turns false.
     */
    public void logout() {
        database.deleteFirebaseRestApiToken(this.token);
        this.token = null;
    }

    /**
     * The proxy bases below are fixed and the same for every environment.
     */
    public String getProxyLoginDomain() {
        return "https://identitytoolkit.proxy.example/";
    }

    public String getProxyStorageDomain() {
        return "https://storage.proxy.example/";
    }

    public String getProxyTokenDomain() {
        return "https://securetoken.proxy.example/";
    }

}
