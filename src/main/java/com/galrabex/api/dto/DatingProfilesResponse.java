/*
 * Carries a dating-profile reply: status, message, delta, a list of DatingProfiles, and a shared
 * flag whose getter only ever returns yes or no.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.DatingProfiles;

import java.util.List;

public class DatingProfilesResponse {
	private String delta;
	private String has_shared;
	private Status status;
	private String message;
	private List<DatingProfiles> info;
	
    public String getDelta() {
        return delta;
    }
    public void setDelta(String delta) {
        this.delta = delta;
    }
    
    /**
     * Normalizes the flag in place. Null, or any text other than exactly yes (for example Yes or
     * true), is overwritten with no. The field itself therefore changes on the first read, and
     * later reads return the same value.
     */
    public String getHas_shared() {
    	if(has_shared != null)
    	{
    		if(!has_shared.equals("yes"))
    			has_shared="no";
    	}
    	else
    		has_shared="no";
        return has_shared;
    }
    public void setHas_shared(String has_shared) {
        this.has_shared = has_shared;
    }
    
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    public List<DatingProfiles> getInfo() {
        return info;
    }
    public void setInfo(List<DatingProfiles> info) {
        this.info = info;
    }

}
