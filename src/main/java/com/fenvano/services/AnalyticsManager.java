/*
 * Collects one viewing session's analytics into a single AnalyticsFullRequest held by a private
 * singleton, then uploads it. resetAndAddGeneralData replaces the request and fills in user,
 * organization, device, location and entry time. The public add methods then append events to it,
 * and setOnExitAndSendData stamps the exit time and sends the request through the communications
 * manager. Per-step events only take effect once createStepMapIfNeeded has created that step's
 * entry. Sending leaves the request in place until the next reset. Times are
 * System.currentTimeMillis values stored as doubles.
 */
package com.fenvano.services;

import android.os.Build;
import android.util.Log;

import com.fenvano.BuildConfig;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.models.AnalyticsFullRequest;
import com.fenvano.models.AnalyticsStepsRequest;
import com.fenvano.models.Location;
import com.fenvano.models.UploadDevice;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {

    /**
     * Log tag for upload results.
     */
    private static final String ANALYTICS_LOGS = "ANALYTICS_LOGS";

    /**
     * The sole instance is created eagerly; all state lives in its request field, reached only
     * through the static methods.
     */
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private AnalyticsFullRequest request = new AnalyticsFullRequest();

    private AnalyticsManager() {}

    public static void resetAndAddGeneralData() {
        INSTANCE.request = new AnalyticsFullRequest();
        addGeneralAnalyticsData();
    }

    public static void setOnExitAndSendData() {
        // Exit and last-updated come from two separate clock reads, so they can differ slightly.
        INSTANCE.request.setOnExit((double) System.currentTimeMillis());
        INSTANCE.request.setLastUpdated((double) System.currentTimeMillis());
        // The upload is asynchronous, and the callback only logs the returned document ID or the
        // error message.
        DeepHowApplication.getCommunicationsManager().uploadAnalyticsData(INSTANCE.request, new StringNetworkCallback() {
            @Override
            public void onSuccess(String document_id) {
                Log.d(ANALYTICS_LOGS, "Logs document ID: " + document_id);
            }

            @Override
            public void onFailed(String error_message) {
                Log.d(ANALYTICS_LOGS, "Analytics Request: " + error_message);
            }
        });
    }

    private static void addGeneralAnalyticsData() {
        // User data comes from Helper.getUser, which is called once for each field.
        INSTANCE.request.setEmail(Helper.getUser(DeepHowApplication.getAppContext()).getEmail());
        INSTANCE.request.setUid(Helper.getUser(DeepHowApplication.getAppContext()).getId());
        INSTANCE.request.setOrganization(Helper.getSavedString(DeepHowApplication.getAppContext(), "user_organisation"));
        // Entry time is taken here, so a reset also restarts the session clock.
        INSTANCE.request.setOnEnter((double) System.currentTimeMillis());
        setUploadDevice();
        setLocation();
    }

    private static void setUploadDevice() {
        UploadDevice device = new UploadDevice();
        // os gets the Android release string, version gets the SDK level as text, and build gets
        // this app's version name.
        device.setOs(Build.VERSION.RELEASE);
        device.setHardware(Build.MANUFACTURER);
        device.setBuild(BuildConfig.VERSION_NAME);
        device.setVersion(String.valueOf(Build.VERSION.SDK_INT));

        INSTANCE.request.setDeviceInfo(device);
    }

    private static void setLocation() {
        Location location = new Location();
        location.setIp(Helper.getSavedString(DeepHowApplication.getAppContext(), "SAVED_IP"));
        location.setLatitude(Helper.getSavedString(DeepHowApplication.getAppContext(), "SAVED_LATITUDE"));
        location.setLongitude(Helper.getSavedString(DeepHowApplication.getAppContext(), "SAVED_LONGITUDE"));
        // Location uses the previously saved strings, and the method is always recorded as ip.
        location.setMethod("ip");

        INSTANCE.request.setLocation(location);
    }

    public static void setWorkflowId(String id) {
        INSTANCE.request.setWorkflowId(id);
    }

    public static void addChangedRez(String rez) {
        // The list from the getter is appended to in place and then set back on the request.
        List<String> newList = INSTANCE.request.getOnChangeRez();
        newList.add(rez);
        INSTANCE.request.setOnChangeRez(newList);
    }

    public static void addChangedStepFromMenu(String menu) {
        List<String> newList = INSTANCE.request.getOnChangeStepFromMenu();
        newList.add(menu);
        INSTANCE.request.setOnChangeStepFromMenu(newList);
    }

    /**
     * Each step change is stored as a map with keys current and next, so the call order gives the
     * navigation history.
     */
    public static void addOnNext(String current, String next) {
        List<Map<String, String>> newList = INSTANCE.request.getOnNext();
        Map<String, String> innerMap = new HashMap<>();
        innerMap.put("current", current);
        innerMap.put("next", next);
        newList.add(innerMap);
        INSTANCE.request.setOnNext(newList);
    }

    public static void addOnPrevious(String current, String previous) {
        List<Map<String, String>> newList = INSTANCE.request.getOnPrevious();
        Map<String, String> innerMap = new HashMap<>();
        innerMap.put("current", current);
        innerMap.put("previous", previous);
        newList.add(innerMap);
        INSTANCE.request.setOnPrevious(newList);
    }

    public static void addSubtitles(String language) {
        List<String> newList = INSTANCE.request.getOnSubtitles();
        newList.add(language);
        INSTANCE.request.setOnSubtitles(newList);
    }

    /**
     * Adds to the session-wide total. A null total counts as 0, so a first call with 12.5 stores
     * 12.5.
     */
    private static void addPlayedDuration(Double duration) {
        Double totalDuration = INSTANCE.request.getPlayedDuration();
        totalDuration = totalDuration == null ? 0d : totalDuration;
        totalDuration += duration;
        INSTANCE.request.setPlayedDuration(totalDuration);
    }

    public static void addPlayedSteps(String id) {
        List<String> stepsArray = INSTANCE.request.getStepsArray();
        // Consecutive repeats are collapsed: the ids A, A, B, A give [A, B, A].
        if (stepsArray.size() == 0) {
            stepsArray.add(id);
            INSTANCE.request.setStepsArray(stepsArray);
        } else {
            String lastId = stepsArray.get(stepsArray.size() - 1);
            if (!lastId.equals(id)) {
                stepsArray.add(id);
                INSTANCE.request.setStepsArray(stepsArray);
            }
        }
    }

    public static void createStepMapIfNeeded(String id, Integer stepDuration) {
        Map<String, AnalyticsStepsRequest> newMap = INSTANCE.request.getSteps();

        // Returning early keeps an existing step's recorded events and duration instead of
        // resetting them.
        AnalyticsStepsRequest existingStepRequest = newMap.get(id);
        if (existingStepRequest != null) return;

        AnalyticsStepsRequest stepRequest = new AnalyticsStepsRequest();
        stepRequest.setLastUpdated((double) System.currentTimeMillis());
        stepRequest.setStepDuration((double) stepDuration);

        newMap.put(id, stepRequest);
        INSTANCE.request.setSteps(newMap);
    }

    public static void addStepPause(String id) {
        // Events for a step without an entry are dropped silently, as in the other per-step
        // methods.
        AnalyticsStepsRequest request = INSTANCE.request.getSteps().get(id);
        if (request != null) {
            List<Double> newList = request.getOnPause();
            newList.add((double) System.currentTimeMillis());
            request.setOnPause(newList);
            request.setLastUpdated((double) System.currentTimeMillis());
        }
    }

    public static void addStepPlay(String id) {
        AnalyticsStepsRequest request = INSTANCE.request.getSteps().get(id);
        if (request != null) {
            List<Double> newList = request.getOnPlay();
            newList.add((double) System.currentTimeMillis());
            request.setOnPlay(newList);
            request.setLastUpdated((double) System.currentTimeMillis());
        }
    }

    public static void addStepForward(String id, Double duration) {
        AnalyticsStepsRequest request = INSTANCE.request.getSteps().get(id);
        if (request != null) {
            List<Double> newList = request.getOnForward();
            // Forward and backward record the amount passed in, not a timestamp; only lastUpdated
            // uses the clock.
            newList.add(duration);
            request.setOnForward(newList);
            request.setLastUpdated((double) System.currentTimeMillis());
        }
    }

    public static void addStepBackward(String id, Double duration) {
        AnalyticsStepsRequest request = INSTANCE.request.getSteps().get(id);
        if (request != null) {
            List<Double> newList = request.getOnBackward();
            newList.add(duration);
            request.setOnBackward(newList);
            request.setLastUpdated((double) System.currentTimeMillis());
        }
    }

    public static void addStepPlayedDuration(String id, Double duration) {
        // The session total grows even when the step has no entry, while the per-step total
        // changes only when it does. Two calls of 5.0 on a known step raise both totals by 10.0.
        addPlayedDuration(duration);
        AnalyticsStepsRequest request = INSTANCE.request.getSteps().get(id);
        if (request != null) {
            Double totalDuration = request.getPlayedDuration();
            totalDuration = totalDuration == null ? 0d : totalDuration;
            totalDuration += duration;
            request.setPlayedDuration(totalDuration);
            request.setLastUpdated((double) System.currentTimeMillis());
        }
    }
}
