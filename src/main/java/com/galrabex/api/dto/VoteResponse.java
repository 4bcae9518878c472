/*
 * Bare reply of a status and a delta; SettingsActivity also reads logout replies with it.
 */
package com.galrabex.api.dto;

public class VoteResponse {
	private String delta;
	private Status status;

    public String getDelta() {
        return delta;
    }
    public Status getStatus() {
        return status;
    }
}
