package com.fenvano.models;

/**
 * Request body declared by ApiService; nothing in the app fills it in yet, so it has no fields.
 */
public class ValidateOAuthRequest {
}
