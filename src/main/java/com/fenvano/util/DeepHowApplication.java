/*
 * Runs once per process start: it initializes Realm, reads the saved ENVIRONMENT string and builds
 * the environment-bound services. These are an AlicloudOSSManager, a FirebaseRestApiManager and a
 * FirebaseApp, held in static fields that the static getters return. "dev" and "pilot" select
 * those environments, and any other value selects prod. The set*Environment methods rebuild the
 * same three pieces at runtime and repeat the analytics setup. Every static member here goes
 * through getAppContext, which needs the instance stored in onCreate.
 */
package com.fenvano.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fenvano.database.Database;
import com.fenvano.enums.ChinaApiAppEnvironment;
import com.fenvano.enums.FirebaseSDKAppEnvironment;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.realm.Realm;

public class DeepHowApplication extends Application {

    /**
     * Static so that any class can reach the managers through the getters; each field is replaced
     * as a whole when the environment changes.
     */
    private static CommunicationsManager communicationsManager;
    private static AlicloudOSSManager alicloudOSS;
    private static FirebaseRestApiManager firebaseRestApiManager;
    private static FirebaseApp currentApp;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: getAppContext, used by every constructor call below, reads this field.
        application = this;

        Realm.init(this);
        String env = Helper.getSavedString(this, "ENVIRONMENT");

        communicationsManager = new CommunicationsManagerAlicloud(DeepHowApplication.getAppContext());
        // Only the exact strings "dev" and "pilot" match; every other value falls through to prod.
        if (env.equals("dev")) {
            alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.dev);
            firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.dev, Database.getInstance(getAppContext()));
        } else if (env.equals("pilot")) {
            alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.pilot);
            firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.pilot, Database.getInstance(getAppContext()));
        } else {
            alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.prod);
            firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.prod, Database.getInstance(getAppContext()));
        }
        // The started environment's app: getCurrentAppEnvironment reads it until a set*Environment
        // replaces it. FirebaseApp keeps its apps process-wide, so an earlier one is deleted first.
        clearCurrentApp();
        // The nested ternary repeats the dev/pilot/prod choice above, so the SDK app and the REST
        // manager target the same environment.
        currentApp = FirebaseApp.initializeApp(this, (env.equals("dev") ? FirebaseSDKAppEnvironment.dev : env.equals("pilot") ? FirebaseSDKAppEnvironment.pilot : FirebaseSDKAppEnvironment.prod).firebaseOptions);
        // Called after construction so the chosen environment's manager loads its saved token and,
        // if that token has expired, starts a refresh.
        firebaseRestApiManager.initialize();

        setupFlurry("YOUR_FLURRY_API_KEY");
    }

    /**
     * Deletes the held app, if any, so a new one can be initialized; each caller reassigns
     * currentApp right after this.
     */
    private static void clearCurrentApp() {
        if (currentApp != null) {
            currentApp.delete();
        }
    }

    /**
     * Starts the analytics agent on the application context; it is called from onCreate and again
     * from each environment switch with the same key argument.
     */
    public static void setupFlurry(String apiKey) {
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(true) // Enable SDK crash reporting
                .withIncludeBackgroundSessionsInMetrics(true) // Log sessions in the background
                .withLogLevel(Log.VERBOSE) // Set explicit log level
                .withPerformanceMetrics(FlurryPerformance.ALL) // Enable performance metrics

                .build(DeepHowApplication.getAppContext(), apiKey);
    }

    public static CommunicationsManager getCommunicationsManager() {
        return communicationsManager;
    }

    /**
     * Valid only after onCreate has stored the instance in application.
     */
    public static Context getAppContext() {
        return DeepHowApplication.application.getApplicationContext();
    }

    /**
     * The options of the environment started in onCreate, or of the last set*Environment.
     */
    public static FirebaseOptions getCurrentAppEnvironment() {
        return currentApp.getOptions();
    }

    public static AlicloudOSSManager getAlicloudOSSManager() {
        return alicloudOSS;
    }

    public static FirebaseRestApiManager getFirebaseRestApiManager() {
        return firebaseRestApiManager;
    }

    /**
     * Builds new dev managers, then deletes the old FirebaseApp and creates the dev one; the
     * previous manager objects are simply replaced.
     */
    public static void setDevEnvironment() {
        alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.dev);
        firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.dev, Database.getInstance(getAppContext()));

        clearCurrentApp();
        currentApp = FirebaseApp.initializeApp(DeepHowApplication.getAppContext(), FirebaseSDKAppEnvironment.dev.firebaseOptions);
        setupFlurry("YOUR_FLURRY_API_KEY");
    }

    /**
     * Same sequence as setDevEnvironment, with prod settings.
     */
    public static void setProdEnvironment() {
        alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.prod);
        firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.prod, Database.getInstance(getAppContext()));

        clearCurrentApp();
        currentApp = FirebaseApp.initializeApp(DeepHowApplication.getAppContext(), FirebaseSDKAppEnvironment.prod.firebaseOptions);
        setupFlurry("YOUR_FLURRY_API_KEY");
    }

    /**
     * Same sequence as setDevEnvironment, with pilot settings.
     */
    public static void setPilotEnvironment() {
        alicloudOSS = new AlicloudOSSManager(DeepHowApplication.getAppContext(), ChinaApiAppEnvironment.pilot);
        firebaseRestApiManager = new FirebaseRestApiManager(ChinaApiAppEnvironment.pilot, Database.getInstance(getAppContext()));

        clearCurrentApp();
        currentApp = FirebaseApp.initializeApp(DeepHowApplication.getAppContext(), FirebaseSDKAppEnvironment.pilot.firebaseOptions);
        setupFlurry("YOUR_FLURRY_API_KEY");
    }

    /**
     * Set in onCreate and read by getAppContext; null before onCreate runs.
     */
    private static DeepHowApplication application;

    /**
     * Extension renderers are switched off, so players built with this factory use only the
     * built-in renderers.
     */
    public RenderersFactory buildRenderersFactory() {
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    }
}
