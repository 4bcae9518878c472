/*
 * Serializable holder for one campus's name, address and id, all kept as strings behind
 * CS-prefixed accessors, plus a fixed string tag for use as a key.
 */
package com.galrabex.bean;

import java.io.Serializable;

public class CampusSelect implements Serializable {
	private static final long serialVersionUID = -4473030477130183L;

	private String name, address, campus_id;
	public static final String CAMPUS_SELECT_TAG="CAMPUS_SELECT_TAG";

	public String getCSAddress() {
		return address;
	}

	public void setCSAddress(String address) {
		this.address = address;
	}

	public String getCSName() {
		return name;
	}

	public void setCSName(String name) {
		this.name = name;
	}


	public CampusSelect() {

	}

	public String getCSCampus_id() {
		return campus_id;
	}

	public void setCSCampus_id(String campus_id) {
		this.campus_id = campus_id;
	}
}
