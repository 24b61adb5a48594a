/*
 * Declares the Retrofit endpoints the app calls and, as static factories, builds a client for each
 * backend host. Each factory picks a base URL in one of two ways. One compares the current app
 * environment's project id with the dev, prod and pilot project ids, in that order. The other
 * checks a passed string for a '@dev@' or '@pilot@' prefix. It then builds a fresh Retrofit
 * instance and returns a proxy of this same interface. Endpoint paths are relative, so each
 * resolves against whichever base URL the factory that made the client chose.
 */
package com.fenvano.services;

import com.fenvano.enums.FirebaseSDKAppEnvironment;
import com.fenvano.models.CheckIdpRequest;
import com.fenvano.models.EmployeeObjectRequest;
import com.fenvano.models.GeoResponse;
import com.fenvano.models.GsUrlObject;
import com.fenvano.models.HlsObject;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.RecoverPasswordRequest;
import com.fenvano.models.SearchRequest;
import com.fenvano.models.SearchWorkflowsResult;
import com.fenvano.models.StsRequest;
import com.fenvano.models.StsResponse;
import com.fenvano.models.ValidateOAuthRequest;
import com.fenvano.models.ViewObjectRequest;
import com.fenvano.util.DeepHowApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * One interface serves every host, so any client from these factories exposes all endpoints. A
 * call only reaches the host that client's base URL names.
 */
public interface ApiService {
    // Base URLs of the backend services per environment
    public static final String ADMIN_SERVER_DEV = "https://admin-dot-player-dev.uc.r.appspot.example/";
    public static final String ADMIN_SERVER_PILOT = "https://admin-dot-player-pilot.uc.r.appspot.example/";
    public static final String ADMIN_SERVER_PROD = "https://admin-dot-player-prod.uc.r.appspot.example/";
    public static final String SIGN_URL_DEV = "https://sign-dot-player-dev.appspot.example/";
    public static final String SIGN_URL_PILOT = "https://sign-dot-player-pilot.appspot.example/";
    public static final String SIGN_URL_PROD = "https://sign-dot-player-prod.uc.r.appspot.example/";
    public static final String SEARCH_SERVER_DEV = "https://search-dot-player-dev.appspot.example/";
    public static final String SEARCH_SERVER_PILOT = "https://search-dot-player-pilot.uc.r.appspot.example/";
    public static final String SEARCH_SERVER_PROD = "https://search-dot-player-prod.uc.r.appspot.example/";
    /**
     * Not tied to an environment. On the getGoogleStorageService client the two JSON file
     * endpoints resolve beneath it, e.g. STORAGE_BASE_URL followed by 'dh-settings.json'.
     */
    public static final String STORAGE_BASE_URL = "https://storage.googleapis.com/player-public/";
    public static final String LOCATION_BASE_URL = "http://ip-api.com/";
    public static final String VIDEO_HLS_DEV = "https://video-dot-player-dev.appspot.example/";
    public static final String VIDEO_HLS_PILOT = "https://video-dot-player-pilot.uc.r.appspot.example/";
    public static final String VIDEO_HLS_PROD = "https://video-dot-player-prod.uc.r.appspot.example/";
    public static final String POST_LIKE_VIEW_DEV = "https://views-likes-dot-player-dev.appspot.example/";
    public static final String POST_LIKE_VIEW_PILOT = "https://views-likes-dot-player-pilot.uc.r.appspot.example/";
    public static final String POST_LIKE_VIEW_PROD = "https://views-likes-dot-player-prod.uc.r.appspot.example/";
    /**
     * These end in 'sso/' rather than at the host, so a relative endpoint lands beneath it:
     * 'validate-oauth' becomes .../sso/validate-oauth. Retrofit requires a base URL to end with
     * '/', which every constant here does.
     */
    public static final String SSO_VALIDATOR_DEV = "https://admin-dot-player-dev.appspot.example/sso/";
    public static final String SSO_VALIDATOR_PILOT = "https://admin-dot-player-pilot.uc.r.appspot.example/sso/";
    public static final String SSO_VALIDATOR_PROD = "https://admin-dot-player-prod.uc.r.appspot.example/sso/";

    /**
     * Both fixed headers are attached to each request built from this method, in addition to the
     * JSON body written by the Gson converter.
     */
    @Headers({"Content-Type: application/json", "x-dh-message-type: VideoSignedURL"})
    @POST("access")
    Call<JsonObject> getHlsLink (@Body HlsObject link);

    /**
     * Returns the raw ResponseBody with no converter parsing, so the caller reads it and has to
     * close it.
     */
    @POST("sign")
    Call<ResponseBody> getSignedUrl(@Body GsUrlObject gsUrlObject);

    @POST("admin/getToken")
    Call<JsonObject> getEmployeeFirebaseToken(@Body EmployeeObjectRequest employeeObjectRequest);

    @POST("like")
    Call<JsonObject> postNewLike(@Body LikeObjectRequest likeObjectRequest);

    @POST("view")
    Call<JsonObject> postNewView(@Body ViewObjectRequest viewObjectRequest);

    @POST("search")
    Call<SearchWorkflowsResult> postNewSearch(@Body SearchRequest searchRequest);

    /**
     * Also returns a raw ResponseBody, which the caller has to read and close.
     */
    @POST("reset/forgot")
    Call<ResponseBody> postRecoverPassword(@Body RecoverPasswordRequest recoverPasswordRequest);

    @POST("validate-oauth")
    Call<JsonObject> postValidateOAuth(@Body ValidateOAuthRequest validateOAuthRequest);

    @POST("check-idp")
    Call<JsonObject> postCheckIdp(@Body CheckIdpRequest checkIdpRequest);

    /**
     * Parsed by the Gson that getStsService configures, so any Date fields in StsResponse follow
     * its date pattern.
     */
    @POST("secret/ali/sts/token")
    Call<StsResponse> getSecurityToken(@Body StsRequest stsRequest);

    /**
     * Takes no body or parameters. On the getGeoApiService client it resolves to LOCATION_BASE_URL
     * followed by 'json'.
     */
    @GET("json")
    Call<GeoResponse> getLocation();

    /**
     * On the getGoogleStorageService client this resolves to STORAGE_BASE_URL followed by
     * 'dh-dictionary.json'.
     */
    @GET("dh-dictionary.json")
    Call<JsonObject> getLanguagesDictionary();

    @GET("dh-settings.json")
    Call<JsonObject> getSupportedLanguages();

    /**
     * Reads the current environment's project id once per comparison and checks it against dev,
     * then prod, then pilot, and the first match picks the sign host. If none match, baseUrl stays
     * empty. The builder cannot parse an empty base URL and throws IllegalArgumentException.
     */
    static ApiService getSignUrlService(){
        String baseUrl = "";
        if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.dev.firebaseOptions.getProjectId()))
            baseUrl = SIGN_URL_DEV;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.prod.firebaseOptions.getProjectId()))
            baseUrl = SIGN_URL_PROD;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.pilot.firebaseOptions.getProjectId()))
            baseUrl = SIGN_URL_PILOT;

        // Gson is added before Scalars, and Retrofit consults converter factories in the order
        // they were added.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Uses the fixed storage URL with no environment check, so every environment gets the same
     * host.
     */
    static ApiService getGoogleStorageService() {
        return new Retrofit.Builder()
                .baseUrl(STORAGE_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    static ApiService getEmployeeFirebaseTokenService(String projectId) {
        String baseUrl = "";

        if (projectId.startsWith("@dev@"))
            baseUrl = ADMIN_SERVER_DEV;
        else if (projectId.startsWith("@pilot@"))
            baseUrl = ADMIN_SERVER_PILOT;
        else
            baseUrl = ADMIN_SERVER_PROD;

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Same prefix rule and admin hosts as getEmployeeFirebaseTokenService, producing an
     * identically configured client.
     */
    static ApiService getRecoverPasswordService(String projectId) {
        String baseUrl = "";

        if (projectId.startsWith("@dev@"))
            baseUrl = ADMIN_SERVER_DEV;
        else if (projectId.startsWith("@pilot@"))
            baseUrl = ADMIN_SERVER_PILOT;
        else
            baseUrl = ADMIN_SERVER_PROD;


        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Same dev, prod, pilot comparison as getSignUrlService, here choosing a search host. An
     * unmatched project id again leaves the base URL empty.
     */
    static ApiService getSearchService(){
        String baseUrl = "";
        if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.dev.firebaseOptions.getProjectId()))
            baseUrl = SEARCH_SERVER_DEV;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.prod.firebaseOptions.getProjectId()))
            baseUrl = SEARCH_SERVER_PROD;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.pilot.firebaseOptions.getProjectId()))
            baseUrl = SEARCH_SERVER_PILOT;

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Chooses the video host by the same project-id comparison. It uses Retrofit's default OkHttp
     * client, so no custom timeouts apply.
     */
    static ApiService getStepsHls(){
        String baseUrl = "";
        if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.dev.firebaseOptions.getProjectId()))
            baseUrl = VIDEO_HLS_DEV;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.prod.firebaseOptions.getProjectId()))
            baseUrl = VIDEO_HLS_PROD;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.pilot.firebaseOptions.getProjectId()))
            baseUrl = VIDEO_HLS_PILOT;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    /**
     * Chooses the like/view host by the same dev, prod, pilot comparison, also with the default
     * client.
     */
    static ApiService postLikeOrView(){
        String baseUrl = "";
        if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.dev.firebaseOptions.getProjectId()))
            baseUrl = POST_LIKE_VIEW_DEV;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.prod.firebaseOptions.getProjectId()))
            baseUrl = POST_LIKE_VIEW_PROD;
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.pilot.firebaseOptions.getProjectId()))
            baseUrl = POST_LIKE_VIEW_PILOT;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    /**
     * Fixed host with no environment check; getLocation on this client requests LOCATION_BASE_URL
     * followed by 'json'.
     */
    static ApiService getGeoApiService() {
        return new Retrofit.Builder()
                .baseUrl(LOCATION_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * The base URL is read from the OSS manager each time this runs, so it reflects that manager's
     * endpoint at call time. It must end with '/' or Retrofit rejects it.
     */
    static ApiService getStsService (){
        String baseUrl = DeepHowApplication.getAlicloudOSSManager().getSTSBaseEndpoint();

        // Date fields are read and written with this pattern, which carries no time zone or
        // fractional seconds.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        // Connect, read and write each time out after 20 seconds, twice OkHttp's 10-second
        // defaults.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService.class);
    }

    // The environment is taken from the prefix of the given value
    static ApiService getSSOEmailValidatorService(String email) {
        // '@dev@' and '@pilot@' prefixes pick those SSO hosts. Any other value, such as an address
        // without a prefix, goes to prod, and a null email throws NullPointerException.
        String baseUrl = "";

        if (email.startsWith("@dev@"))
            baseUrl = SSO_VALIDATOR_DEV;
        else if (email.startsWith("@pilot@"))
            baseUrl = SSO_VALIDATOR_PILOT;
        else
            baseUrl = SSO_VALIDATOR_PROD;

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    // The environment is taken from the current app environment
    static ApiService getSSOOAuthValidatorService() {
        // Unlike getSSOEmailValidatorService, an unmatched project id does not default to prod.
        // baseUrl stays empty and the builder below throws.
        String baseUrl = "";

        if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.dev.firebaseOptions.getProjectId())) {
            baseUrl = SSO_VALIDATOR_DEV;
        }
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.prod.firebaseOptions.getProjectId())) {
            baseUrl = SSO_VALIDATOR_PROD;
        }
        else if (DeepHowApplication.getCurrentAppEnvironment().getProjectId()
                .equals(FirebaseSDKAppEnvironment.pilot.firebaseOptions.getProjectId())) {
            baseUrl = SSO_VALIDATOR_PILOT;
        }

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
