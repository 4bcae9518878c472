/*
 * Reply to the dating-profile calls, filled by field name from JSON. SettingsActivity stores a
 * non-empty delta as the new access value and treats the first entry of info as the user's own
 * profile.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.DatingUserProfile;

import java.util.List;

public class DatingUserProfileResponse {
	private String delta;
	private Status status;
	private String message;
	private List<DatingUserProfile> info;

    public String getDelta() {
        return delta;
    }
    public Status getStatus() {
        return status;
    }
    public String getMessage() {
        return message;
    }
    public List<DatingUserProfile> getInfo() {
        return info;
    }
}
