package com.fenvano.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * STS answer: the OSS bucket and endpoints plus temporary credentials, in the shape
 * {ossBucketName, endpoint, accelerateEndpoint, sts: {Credentials: {AccessKeyId, AccessKeySecret,
 * SecurityToken, Expiration}}}. Expiration is parsed by the Gson date format of the STS service.
 */
public class StsResponse {

    private String ossBucketName;
    private String endpoint;
    private String accelerateEndpoint;
    private Sts sts;

    public String getOssBucketName() {
        return ossBucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccelerateEndpoint() {
        return accelerateEndpoint;
    }

    public Sts getSts() {
        return sts;
    }

    public static class Sts {

        @SerializedName("Credentials")
        private Credentials credentials;

        public Credentials getCredentials() {
            return credentials;
        }
    }

    public static class Credentials {

        @SerializedName("AccessKeyId")
        private String accessKeyId;

        @SerializedName("AccessKeySecret")
        private String accessKeySecret;

        @SerializedName("SecurityToken")
        private String securityToken;

        @SerializedName("Expiration")
        private Date expirationDate;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public Date getExpirationDate() {
            return expirationDate;
        }
    }
}
