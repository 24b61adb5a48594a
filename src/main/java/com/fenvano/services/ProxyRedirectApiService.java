/*
 * Declares Retrofit endpoints for reaching the backends through proxy domains and, as static
 * factories, builds clients for them. Most factories read their base URL at call time from the
 * Firebase REST API manager or the OSS manager reached through DeepHowApplication. getApi instead
 * picks a fixed proxy URL by a '@dev@' or '@pilot@' prefix. Every factory gives its client
 * 20-second connect, read and write timeouts, and all but getSearchService return a proxy of this
 * interface. Document endpoints carry the caller's token in an 'id-token' header, while the v1
 * account endpoints pass a key as a query parameter.
 */
package com.fenvano.services;

import com.fenvano.models.BatchWriteRequestBody;
import com.fenvano.models.ConditionsRequestBody;
import com.fenvano.models.EmployeeObjectRequest;
import com.fenvano.models.FirebaseCustomLoginRequest;
import com.fenvano.models.FirebaseLoginRequest;
import com.fenvano.models.FirebaseLoginResponse;
import com.fenvano.models.FirebaseRefreshTokenRequest;
import com.fenvano.models.FirebaseRefreshTokenResponse;
import com.fenvano.models.FirebaseUserDataRequest;
import com.fenvano.models.FirebaseUserDataResponse;
import com.fenvano.models.HlsObject;
import com.fenvano.models.LikeObjectRequest;
import com.fenvano.models.PartsFullResponse;
import com.fenvano.models.RecoverPasswordRequest;
import com.fenvano.models.SearchRequest;
import com.fenvano.models.SearchWorkflowsResult;
import com.fenvano.models.UserSkillsRequest;
import com.fenvano.models.ViewObjectRequest;
import com.fenvano.util.DeepHowApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * As in ApiService, one interface covers every proxy host, and a call reaches only the host its
 * factory chose.
 */
public interface ProxyRedirectApiService {
    /**
     * Retrofit URL-encodes both path values before substitution, so a '/' inside docID becomes %2F
     * rather than a new segment. For example, collection 'users' with id 'a1' gives users/a1. A
     * null path value makes Retrofit throw, while a null idToken simply drops the header.
     */
    @GET("{collection}/{id}")
    Call<JsonObject> getDocument(@Header("id-token") String idToken, @Path("collection") String collection, @Path("id") String docID);

    /**
     * The query conditions travel in the JSON body, and the reply is parsed as a bare JSON array.
     */
    @POST("searchDocuments/{collection}")
    Call<JsonArray> searchDocuments(@Header("id-token") String idToken, @Path("collection") String collection, @Body ConditionsRequestBody conditions);

    /**
     * POST and PATCH share this path and body shape. Returning JsonElement lets an object, array
     * or primitive reply parse.
     */
    @POST("{collection}/{id}")
    Call<JsonElement> postDocument(@Header("id-token") String idToken, @Path("collection") String collection, @Path("id") String docID, @Body JsonObject body);
    @PATCH("{collection}/{id}")
    Call<JsonElement> patchDocument(@Header("id-token") String idToken, @Path("collection") String collection, @Path("id") String docID, @Body JsonObject body);

    @GET("generateDocId/{collection}")
    Call<JsonObject> getDocumentId(@Header("id-token") String idToken, @Path("collection") String collection);

    /**
     * count is written into the path as decimal text: collection 'steps' with count 3 gives
     * generateDocIds/steps/3.
     */
    @GET("generateDocIds/{collection}/{count}")
    Call<JsonObject> getDocumentIds(@Header("id-token") String idToken, @Path("collection") String collection, @Path("count") int count);

    /**
     * The whole batch goes in one body; the path names no collection, so the body has to identify
     * its targets.
     */
    @POST("batchWrites")
    Call<JsonElement> batchWrites(@Header("id-token") String idToken, @Body BatchWriteRequestBody bodyRequest);

    @GET("timestamp")
    Call<JsonObject> getTimestamp(@Header("id-token") String idToken);

    /**
     * The playlist id goes in the path, and the user skills request goes in the body.
     */
    @POST("userSkills/parts/{playlistId}")
    Call<PartsFullResponse> getUserSkillsParts(@Header("id-token") String idToken, @Path("playlistId") String playlistId, @Body UserSkillsRequest userSkillsRequest);

    @Headers({"Content-Type: application/json", "x-dh-message-type: VideoSignedURL"})
    @POST("access")
    Call<JsonObject> getHlsLink (@Body HlsObject link);

    /**
     * The bucket segment is part of these paths, whereas ApiService keeps it inside
     * STORAGE_BASE_URL.
     */
    @GET("player-public/dh-dictionary.json")
    Call<JsonObject> getLanguagesDictionary();

    @GET("player-public/dh-settings.json")
    Call<JsonObject> getSettings();

    @POST("search")
    Call<SearchWorkflowsResult> postNewSearch(@Body SearchRequest searchRequest);

    @POST("admin/getToken")
    Call<JsonObject> getEmployeeFirebaseToken(@Body EmployeeObjectRequest employeeObjectRequest);

    /**
     * The key goes in the 'key' query parameter: a key k yields
     * v1/accounts:signInWithPassword?key=k. A null key omits the parameter.
     */
    @POST("v1/accounts:signInWithPassword")
    Call<FirebaseLoginResponse> getToken(@Query("key") String key, @Body FirebaseLoginRequest loginRequest);

    @POST("v1/accounts:signInWithCustomToken")
    Call<FirebaseLoginResponse> getTokenWithCustomToken(@Query("key") String key, @Body FirebaseCustomLoginRequest customLoginRequest);

    /**
     * Same key query rule as the sign-in calls; the refresh request is sent as the JSON body.
     */
    @POST("v1/token")
    Call<FirebaseRefreshTokenResponse> getRefreshedtoken(@Query("key") String key, @Body FirebaseRefreshTokenRequest refreshRequest);

    @POST("v1/accounts:lookup")
    Call<FirebaseUserDataResponse> getUserData(@Query("key") String key, @Body FirebaseUserDataRequest userDataRequest);

    @POST("reset/forgot")
    Call<ResponseBody> postRecoverPassword(@Body RecoverPasswordRequest recoverPasswordRequest);

    /**
     * Returns JsonElement where ApiService's version returns JsonObject, so a reply that is not an
     * object still parses.
     */
    @POST("like")
    Call<JsonElement> postNewLike(@Body LikeObjectRequest likeObjectRequest);

    @POST("view")
    Call<JsonElement> postNewView(@Body ViewObjectRequest viewObjectRequest);

    /**
     * The storage domain is read from the Firebase REST API manager on every call, so each call
     * builds a new client and Retrofit instance.
     */
    static ProxyRedirectApiService getGoogleStorageService() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getFirebaseRestApiManager().getProxyStorageDomain())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * Token domain from the same manager; the v1 token refresh endpoint is meant to be resolved
     * against it.
     */
    static ProxyRedirectApiService getTokenService() {

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getFirebaseRestApiManager().getProxyTokenDomain())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * Login domain from the same manager, against which the v1 accounts endpoints resolve with
     * their key query parameter.
     */
    static ProxyRedirectApiService getLoginService() {

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getFirebaseRestApiManager().getProxyLoginDomain())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * The video domain comes from the Firebase REST API manager, with the same 20-second timeouts
     * as the other proxy clients.
     */
    static ProxyRedirectApiService getStepsHls(){

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getFirebaseRestApiManager().getVideoHlsDomain())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * The admin host becomes the first path segment under the proxy on port 2096. With no prefix,
     * 'admin/getToken' resolves to .../admin-dot-player-prod.uc.r.appspot.example/admin/getToken.
     * A null projectId throws NullPointerException at startsWith.
     */
    static ProxyRedirectApiService getApi(String projectId) {
        String baseUrl = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        // Admin server reached through the proxy, environment taken from the prefix
        if (projectId.startsWith("@dev@"))
            baseUrl = "https://googleapis-com.proxy.example:2096/admin-dot-player-dev.appspot.example/";
        else if (projectId.startsWith("@pilot@"))
            baseUrl = "https://googleapis-com.proxy.example:2096/admin-dot-player-pilot.uc.r.appspot.example/";
        else
            baseUrl = "https://googleapis-com.proxy.example:2096/admin-dot-player-prod.uc.r.appspot.example/";

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * The like/view endpoint is read from the OSS manager at call time and must end with '/' for
     * Retrofit to accept it.
     */
    static ProxyRedirectApiService postLikeOrView(){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getAlicloudOSSManager().getLikeViewEndpoint())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ProxyRedirectApiService.class);
    }

    /**
     * Lenient Gson accepts slightly malformed JSON, such as unquoted names or single-quoted
     * strings, when parsing database replies.
     */
    static ProxyRedirectApiService getDatabaseService (){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(DeepHowApplication.getAlicloudOSSManager().getDatabaseBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ProxyRedirectApiService.class);
    }

    /**
     * Builds an ApiService, not a ProxyRedirectApiService, so callers get ApiService's methods
     * against the OSS search endpoint. It pairs lenient Gson with the same Gson-then-Scalars
     * converter order as ApiService's search client.
     */
    static ApiService getSearchService(){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        String baseUrl = DeepHowApplication.getAlicloudOSSManager().getSearchEndpoint();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
