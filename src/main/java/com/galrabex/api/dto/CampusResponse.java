/*
 * Carries a campus-list reply: an outcome status, a list of Campus entries, a message text, the
 * user's points, a nickname and a delta string. It only stores what it is given, and each getter
 * returns its field unchanged.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.Campus;

import java.util.List;

public class CampusResponse {
	private String delta;
	private Status status;
	private List<Campus> info;
	private String message;
	private String nickname;
	private int mypoints;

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
    public List<Campus> getInfo() {
        return info;
    }
    public void setInfo(List<Campus> info) {
        this.info = info;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
    
    /**
     * This accessor pair is named DbNickName while its backing field is nickname; both methods
     * read and write that one field.
     */
    public void setDbNickName(String nickname) {
        this.nickname = nickname;
    }
    
    public String getDbNickName() {
        return nickname;
    }

	public int getMypoints() {
		return mypoints;
	}

	public void setMypoints(int mypoints) {
		this.mypoints = mypoints;
	}
}
