/*
 * Setter-only request body; the serializer reads the private fields directly, so nothing here
 * exposes them, and any field left unset stays null.
 */
package com.fenvano.models;

/**
 * Body of a password reset: {token, email, baseUrl, languageCode}.
 */
public class RecoverPasswordRequest {

    private String token;
    private String email;
    private String baseUrl;
    private String languageCode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
