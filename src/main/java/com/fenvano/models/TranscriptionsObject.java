package com.fenvano.models;

/**
 * A "transcriptions" document. sentences is JSON text of a Transcriptions array, which the caller
 * parses itself.
 */
public class TranscriptionsObject {

    private String sentences;

    public String getSentences() {
        return sentences;
    }
}
