/*
 * Carries a message-detail reply: an outcome status, a delta string and a list of MessageDetail
 * entries. The list field is named info, and getInfo and setInfo hand over that same reference.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.MessageDetail;

import java.util.List;

public class MessageDetailResponse {
	private String delta;
	private Status status;
	private List<MessageDetail> info;
	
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
    public List<MessageDetail> getInfo() {
        return info;
    }
    public void setInfo(List<MessageDetail> info) {
        this.info = info;
    }

}
