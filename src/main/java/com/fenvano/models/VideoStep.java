package com.fenvano.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One step of a workflow ("steps" document). duration is in seconds, videos maps a quality
 * ("360", "720", ...) to a URL, transcriptions maps to "transcriptions" document ids, imageMap and
 * diagram are document ids (an empty diagram means none).
 */
public class VideoStep {

    private String id;
    private String title;
    private Integer duration;
    private String poster;
    private String diagram;
    private Map<String, String> videos;
    private List<Subtitle> subtitles;
    private Map<String, String> transcriptions;
    private String imageMap;

    /**
     * Filled on the client by the in-video search: the parsed sentences and the thumbnail URLs,
     * where a thumbnail's index is the second of the video it shows.
     */
    public transient List<Transcriptions> transcriptionsDetails = new ArrayList<>();
    public transient List<String> thumbnails = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDiagram() {
        return diagram;
    }

    public Map<String, String> getVideos() {
        return videos;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public Map<String, String> getTranscriptions() {
        return transcriptions;
    }

    public String getImageMap() {
        return imageMap;
    }

    public List<Transcriptions> getTranscriptionsDetails() {
        return transcriptionsDetails;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }
}
