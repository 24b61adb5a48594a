/*
 * Per-step analytics holder, used as the value type of AnalyticsFullRequest's steps map: four
 * event lists of Double values and three nullable Double timing fields, each with a getter and
 * setter. The lists start empty and the getters return the live list, so a caller adding a value
 * to getOnPlay() records it on this object.
 */
package com.fenvano.models;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsStepsRequest {
    private Double lastUpdated;
    private List<Double> onBackward = new ArrayList<Double>();
    private List<Double> onForward = new ArrayList<Double>();
    private List<Double> onPause = new ArrayList<Double>();
    private List<Double> onPlay = new ArrayList<Double>();
    /**
     * Boxed, so it reads as null until a setter assigns it.
     */
    private Double playedDuration;
    private Double stepDuration;

    public Double getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Double lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<Double> getOnBackward() {
        return onBackward;
    }

    /**
     * Swaps in the given list by reference; passing null makes later getOnBackward calls return
     * null.
     */
    public void setOnBackward(List<Double> onBackward) {
        this.onBackward = onBackward;
    }

    public List<Double> getOnForward() {
        return onForward;
    }

    public void setOnForward(List<Double> onForward) {
        this.onForward = onForward;
    }

    public List<Double> getOnPause() {
        return onPause;
    }

    public void setOnPause(List<Double> onPause) {
        this.onPause = onPause;
    }

    public List<Double> getOnPlay() {
        return onPlay;
    }

    public void setOnPlay(List<Double> onPlay) {
        this.onPlay = onPlay;
    }

    public Double getPlayedDuration() {
        return playedDuration;
    }

    public void setPlayedDuration(Double playedDuration) {
        this.playedDuration = playedDuration;
    }

    public Double getStepDuration() {
        return stepDuration;
    }

    public void setStepDuration(Double stepDuration) {
        this.stepDuration = stepDuration;
    }
}
