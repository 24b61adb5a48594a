package com.fenvano.models;

/**
 * A subtitle track of a step: language code and VTT URL. languageName is set on the client from
 * the languages dictionary. A Subtitle with no language stands for "off".
 */
public class Subtitle {

    private String language;
    private String url;
    private String languageName;

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
