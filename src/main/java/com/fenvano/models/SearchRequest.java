package com.fenvano.models;

/**
 * Body of a workflow search: {text, locale, token, organization, index, published, group}. group
 * is left out when no workspace is chosen.
 */
public class SearchRequest {

    private String text;
    private String locale;
    private String token;
    private String organization;
    private String index;
    private boolean published;
    private String group;

    public void setText(String text) {
        this.text = text;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
