/*
 * Mutable data holder for one analytics record of a workflow viewing: event lists, timing values,
 * per-step entries, and user, organization, device and location details, each read and replaced
 * through a getter and setter pair. The list and map fields start empty, so callers can append to
 * what a getter returns without a null check. Those appends change this object directly, because
 * every getter hands back the live collection rather than a copy. The Double and String fields
 * start null until a setter assigns them.
 */
package com.fenvano.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFullRequest {

    private List<String> onChangeRez = new ArrayList<>();
    private List<String> onChangeStepFromMenu = new ArrayList<>();
    /**
     * Boxed Double, so an unset value stays null rather than reading as 0.0.
     */
    private Double onEnter;
    private Double onExit;
    /**
     * Each event is a String-to-String map, and the list keeps the order in which entries were
     * added.
     */
    private List<Map<String, String>> onNext = new ArrayList<>();
    private List<Map<String, String>> onPrevious = new ArrayList<>();
    private List<String> onSubtitles = new ArrayList<>();
    private Double playedDuration;
    /**
     * Per-step records keyed by string; getSteps returns this same map, so putting an entry there
     * adds it to this object.
     */
    private Map<String, AnalyticsStepsRequest> steps = new HashMap<>();
    /**
     * An ordered list of strings; nothing in this class ties its contents to the keys of steps.
     */
    private List<String> stepsArray = new ArrayList<>();
    private String email;
    private String id;
    private Double lastUpdated;
    private String organization;
    private String uid;
    private String workflowId;
    private UploadDevice deviceInfo;
    private Location location;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Double lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<String> getOnChangeRez() {
        return onChangeRez;
    }

    /**
     * Replaces the list reference outright, so a later getOnChangeRez returns the passed list
     * itself; passing null makes it return null.
     */
    public void setOnChangeRez(List<String> rez) {
        this.onChangeRez = rez;
    }

    public List<String> getOnChangeStepFromMenu() {
        return onChangeStepFromMenu;
    }

    public void setOnChangeStepFromMenu(List<String> stepFromMenuList) {
        this.onChangeStepFromMenu = stepFromMenuList;
    }

    public Double getOnEnter() {
        return onEnter;
    }

    public void setOnEnter(Double onEnter) {
        this.onEnter = onEnter;
    }

    public Double getOnExit() {
        return onExit;
    }

    public void setOnExit(Double onExit) {
        this.onExit = onExit;
    }

    public List<Map<String, String>> getOnNext() {
        return onNext;
    }

    public void setOnNext(List<Map<String, String>> onNext) {
        this.onNext = onNext;
    }

    public List<Map<String, String>> getOnPrevious() {
        return onPrevious;
    }

    public void setOnPrevious(List<Map<String, String>> onPrevious) {
        this.onPrevious = onPrevious;
    }

    public List<String> getOnSubtitles() {
        return onSubtitles;
    }

    public void setOnSubtitles(List<String> onSubtitles) {
        this.onSubtitles = onSubtitles;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public Double getPlayedDuration() {
        return playedDuration;
    }

    public void setPlayedDuration(Double playedDuration) {
        this.playedDuration = playedDuration;
    }

    public Map<String, AnalyticsStepsRequest> getSteps() {
        return steps;
    }

    public void setSteps(Map<String, AnalyticsStepsRequest> steps) {
        this.steps = steps;
    }

    public List<String> getStepsArray() {
        return stepsArray;
    }

    public void setStepsArray(List<String> stepsArray) {
        this.stepsArray = stepsArray;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public UploadDevice getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(UploadDevice deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
