/*
 * Carries a match-list reply with two separate lists of DatingProfiles, one of entries to add and
 * one of entries to delete, plus a status and a delta string.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.DatingProfiles;

import java.util.List;

public class DatingMatchResponse {
	private String delta;
	private Status status;
	/**
	 * Neither list is created here, so each stays null until its setter runs.
	 */
	private List<DatingProfiles> add;
	private List<DatingProfiles> delete;

	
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
	public List<DatingProfiles> getAdd() {
		return add;
	}
	public void setAdd(List<DatingProfiles> add) {
		this.add = add;
	}
	public List<DatingProfiles> getDelete() {
		return delete;
	}
	public void setDelete(List<DatingProfiles> delete) {
		this.delete = delete;
	}

}
