package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A "users" document. id is the auth user id. The roles map is read separately by the
 * communications manager and is not kept here.
 */
public class DeepHowUser implements Parcelable {

    private String id;
    private String organization;
    private String email;
    private String displayName;
    private String avatar;
    private String role;

    public DeepHowUser() {
    }

    public String getId() {
        return id;
    }

    public String getOrganization() {
        return organization;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole() {
        return role;
    }

    /**
     * Parcelable implementation
     */
    protected DeepHowUser(Parcel in) {
        id = in.readString();
        organization = in.readString();
        email = in.readString();
        displayName = in.readString();
        avatar = in.readString();
        role = in.readString();
    }

    public static final Creator<DeepHowUser> CREATOR = new Creator<DeepHowUser>() {
        @Override
        public DeepHowUser createFromParcel(Parcel in) {
            return new DeepHowUser(in);
        }

        @Override
        public DeepHowUser[] newArray(int size) {
            return new DeepHowUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(organization);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(avatar);
        dest.writeString(role);
    }
}
