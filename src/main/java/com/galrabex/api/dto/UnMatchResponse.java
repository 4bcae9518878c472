/*
 * Carries the reply to an unmatch request: just an outcome status and a delta string, both null
 * until set.
 */
package com.galrabex.api.dto;

public class UnMatchResponse {
	private String delta;
	private Status status;
	
    public String getDelta() {
        return delta;
    }
    public void setDelta(String delta) {
        this.delta = delta;
    }
    public Status getStatus() {
        return this.status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }

}
