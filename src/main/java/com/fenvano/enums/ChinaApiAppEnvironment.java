package com.fenvano.enums;

/**
 * Per-environment path prefixes of the services behind the API proxy, plus the keys sent to them.
 * Each domain ends in "/" because it completes a Retrofit base URL.
 */
public enum ChinaApiAppEnvironment {
    dev("player-dev.appspot.example/"),
    pilot("player-pilot.uc.r.appspot.example/"),
    prod("player-prod.uc.r.appspot.example/");

    private final String host;

    ChinaApiAppEnvironment(String host) {
        this.host = host;
    }

    public String getDatabaseDomain() {
        return "database-dot-" + host;
    }

    public String getStsDomain() {
        return "sts-dot-" + host;
    }

    public String getLikeViewDomain() {
        return "views-likes-dot-" + host;
    }

    public String getSearchDomain() {
        return "search-dot-" + host;
    }

    public String getVideoHlsDomain() {
        return "video-dot-" + host;
    }

    public String getRequestToken() {
        return "YOUR_STS_REQUEST_TOKEN";
    }

    public String getFirebaseApiKey() {
        return "YOUR_FIREBASE_API_KEY";
    }
}
