package com.galrabex.bean;

import android.text.TextUtils;

import com.galrabex.api.dto.Status;

import java.util.List;

/**
 * A campus entry of the campus replies, also kept as the session campus (campus_id, name, address,
 * user_id). status fail with no message comes with campus_select, the campuses to choose from.
 */
public class Campus {
	private String campus_id, user_id, name, address;
	private Status status;
	private String message;
	private List<CampusSelect> campus_select;
	private String detach_time, last_validation_time;
	private int isPValidated;

	public Campus() {
	}

	public String getCampus_id() {
		return campus_id;
	}

	public void setCampus_id(String campus_id) {
		this.campus_id = campus_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<CampusSelect> getCampus_select() {
		return campus_select;
	}

	public String getDetach_time() {
		return detach_time;
	}

	public String getLast_validation_time() {
		return last_validation_time;
	}

	public int getIsPValidated() {
		return isPValidated;
	}

	/**
	 * A stored session campus is usable when it has both its campus id and the user id.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(campus_id) && !TextUtils.isEmpty(user_id);
	}
}
