/*
 * Carries the reply to publishing content: an outcome status, a message text, a delta string, and
 * two identifiers, bakar_id and comment_id.
 */
package com.galrabex.api.dto;

public class PublishMessageResponse {
	private String delta;
	/**
	 * Both id fields are kept as plain strings; nothing here parses them into numbers.
	 */
	private String bakar_id;
	private String comment_id;
	private Status status;
	private String message;

    public String getDelta() {
        return delta;
    }
    public void setDelta(String delta) {
        this.delta = delta;
    }
    
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    public String getBakar_id() {
        return bakar_id;
    }
    public void setBakar_id(String bakar_id) {
        this.bakar_id = bakar_id;
    }
    public String getComment_id() {
        return comment_id;
    }
    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
    
    
}
