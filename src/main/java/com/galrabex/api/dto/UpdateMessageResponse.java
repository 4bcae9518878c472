/*
 * Reply to a message update, filled by field name from JSON: a status, a message and a delta.
 */
package com.galrabex.api.dto;

public class UpdateMessageResponse {
	private String delta;
	private Status status;
	private String message;

    public String getDelta() {
        return delta;
    }
    public Status getStatus() {
        return status;
    }
    public String getMessage() {
        return message;
    }
}
