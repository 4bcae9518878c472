/*
 * Reply to a flag request, filled by field name from JSON: a status, a text info and a delta.
 */
package com.galrabex.api.dto;

public class FlagResponse {
	private String delta;
	private Status status;
	private String info;

    public String getDelta() {
        return delta;
    }
    public Status getStatus() {
        return status;
    }
    public String getInfo() {
        return info;
    }
}
