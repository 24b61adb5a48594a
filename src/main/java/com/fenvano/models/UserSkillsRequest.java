package com.fenvano.models;

/**
 * Body of the skill parts progress request: {organization, user}; user is the auth user id.
 */
public class UserSkillsRequest {

    private String organization;
    private String user;

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
