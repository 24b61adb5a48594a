/*
 * Groups in-video search matches by step. It holds the step's name, its number, the full
 * VideoStep, and the Transcriptions sentences that matched.
 */
package com.fenvano.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The sentences of one step that match an in-video search. stepNumber is 1-based.
 */
public class SearchResult {

    private String stepName;
    private int stepNumber;
    private VideoStep completeStep;
    /**
     * Starts empty, so it is not null after construction. The getter returns this same list, so
     * adding to what getMatchingTranscriptions returns fills the result.
     */
    public List<Transcriptions> matchingTranscriptions = new ArrayList<>();

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public VideoStep getCompleteStep() {
        return completeStep;
    }

    public void setCompleteStep(VideoStep completeStep) {
        this.completeStep = completeStep;
    }

    public List<Transcriptions> getMatchingTranscriptions() {
        return matchingTranscriptions;
    }
}
