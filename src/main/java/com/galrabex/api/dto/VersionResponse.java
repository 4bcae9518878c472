/*
 * Carries a version-check reply: the latest version and a launch id as ints, an outcome status and
 * a details text. The int fields default to 0 when never set, so a real 0 cannot be told apart
 * from an absent value.
 */
package com.galrabex.api.dto;

public class VersionResponse {
	private int latest_version;
	private int launch_id;
	private Status status;
	private String version_details;
	
	
	
    public Status getStatus() {
        return status;
    }
    
    public void setStatus(Status status) {
        this.status = status;
    }
	public int getLatest_version() {
		return latest_version;
	}
	public void setLatest_version(int latest_version) {
		this.latest_version = latest_version;
	}
	public String getVersion_details() {
		return version_details;
	}
	public void setVersion_details(String version_details) {
		this.version_details = version_details;
	}
	public int getLaunch_id() {
		return launch_id;
	}
	public void setLaunch_id(int launch_id) {
		this.launch_id = launch_id;
	}
}
