package com.fenvano.models;

/**
 * One transcribed sentence; startTime is in seconds from the start of the step.
 */
public class Transcriptions {

    private String sentence;
    private Double startTime;

    public String getSentence() {
        return sentence;
    }

    public Double getStartTime() {
        return startTime;
    }
}
