package com.solnevex.peppertalk.io;

import com.google.gson.annotations.SerializedName;

/**
 * Bodies of the chat server's token calls.
 */
class PepperModel {

    /**
     * The body of add_user.
     */
    static class User {
        @SerializedName("username")
        String userId;
        @SerializedName("password")
        String password;

        void setUserId(String userId) {
            this.userId = userId;
        }

        void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * A client token. startTime is set when it arrives; expires_in counts seconds from then, and
     * a token without it does not expire.
     */
    static class AccessToken {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("token_type")
        String tokenType;
        @SerializedName("expires_in")
        long expiresIn;
        @SerializedName("start_time")
        long startTime;

        String getAccessToken() {
            return accessToken;
        }

        boolean isExpired() {
            return expiresIn > 0 && System.currentTimeMillis() >= startTime + expiresIn * 1000;
        }
    }

    /**
     * A user token, issued for the user named by resource_owner.
     */
    static class UserAccessToken extends AccessToken {
        @SerializedName("resource_owner")
        String resourceOwner;

        String getResourceOwner() {
            return resourceOwner;
        }
    }
}
