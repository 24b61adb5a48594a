package com.fenvano.models;

import java.util.List;
import java.util.Map;

/**
 * Fields shared by the workflow variants. They are not private because the $$Parcelable wrappers
 * of the subclasses read and write them directly, in a fixed order; a field added here must be
 * added to both wrappers too. Each subclass declares its own publishedDate, timestamp and
 * publicVal, so they must not appear here.
 */
public abstract class WorkflowVideo {

    UploadDevice uploadDevice;
    String imageMap;
    String autoStepStatus;
    List<String> keywords;
    Boolean stepsCreated;
    String videoS3;
    String description;
    Integer errorCode;
    Map<String, String> videos;
    String video;
    String title;
    boolean userHasLiked;
    String frameCaptureStatus;
    String speechStatus;
    List<String> translations;
    String videoGsURL;
    Map<String, String> originVideos;
    String convertStatus;
    String id;
    String audio;
    String group;
    String stepsStatus;
    String redirect;
    Boolean transcriptReviewed;
    String updatedBy;
    String previous;
    Author author;
    Map<String, String> transcriptions;
    String audioGsURL;
    Boolean published;
    String videosToAliStatus;
    Boolean hasMultiVideo;
    String languageCode;
    List<String> steps;
    Boolean processed;
    Integer videoDuration;
    String createdBy;
    String organization;
    String videoRef;
    String poster;
    String status;

    /**
     * Skill progress (0-100) filled in on the client. transient keeps it out of JSON and out of
     * the Parcel layout.
     */
    transient Integer progress;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getVideo() {
        return video;
    }

    public List<String> getSteps() {
        return steps;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public Author getAuthor() {
        return author;
    }

    public boolean isUserHasLiked() {
        return userHasLiked;
    }

    public void setUserHasLiked(boolean userHasLiked) {
        this.userHasLiked = userHasLiked;
    }

    public String getGroup() {
        return group;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
