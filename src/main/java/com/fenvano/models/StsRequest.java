package com.fenvano.models;

/**
 * Body of the STS token request: {token, data: {organization, idToken, role}}. Data is an inner
 * class, so it is created as requestBody.new Data().
 */
public class StsRequest {

    private String token;
    private Data data;

    public void setToken(String token) {
        this.token = token;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String organization;
        private String idToken;
        private String role;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setIdToken(String idToken) {
            this.idToken = idToken;
        }

        public void setRole(String role) {
            this.role = role;
        }
    }
}
