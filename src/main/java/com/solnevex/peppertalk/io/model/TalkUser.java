package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.User;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the local store keeps it, with a phone number beside the User fields.
 */
public class TalkUser extends User {
    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
