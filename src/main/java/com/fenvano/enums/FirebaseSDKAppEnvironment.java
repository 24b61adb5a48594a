package com.fenvano.enums;

import com.google.firebase.FirebaseOptions;

/**
 * Firebase app options per environment. The project id is what the API services compare to pick
 * their host.
 */
public enum FirebaseSDKAppEnvironment {
    dev("player-dev"),
    pilot("player-pilot"),
    prod("player-prod");

    public final FirebaseOptions firebaseOptions;

    FirebaseSDKAppEnvironment(String projectId) {
        this.firebaseOptions = new FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApplicationId("1:0:android:0")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .build();
    }
}
