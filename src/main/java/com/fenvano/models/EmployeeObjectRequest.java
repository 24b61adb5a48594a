package com.fenvano.models;

/**
 * Body of the employee token request (admin/getToken). Nothing in the app builds one yet, so it
 * has no fields.
 */
public class EmployeeObjectRequest {
}
