/*
 * Serializable pairing of an int campus id and an int launch id with a campus name, plus a fixed
 * tag string.
 */
package com.galrabex.bean;

import java.io.Serializable;

public class LaunchCampus implements Serializable {
	private static final long serialVersionUID = -4473030477130183L;

	/**
	 * Held as an int here, while CampusSelect keeps its campus id as a string.
	 */
	private int campus_id;
	private int launch_id;
	private String name;
	public static final String LaunchCampus_TAG = "LAUNCH_CAMPUS_TAG";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LaunchCampus() {
	}

	public int getCampus_id() {
		return campus_id;
	}

	public void setCampus_id(int campus_id) {
		this.campus_id = campus_id;
	}

	public int getLaunch_id() {
		return launch_id;
	}

	public void setLaunch_id(int launch_id) {
		this.launch_id = launch_id;
	}
}
