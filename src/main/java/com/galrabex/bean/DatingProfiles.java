package com.galrabex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Another user's dating card, as potential match or match. match_action "1" means that user
 * already liked this one; distance "0" means the same campus, else kilometres.
 */
public class DatingProfiles implements Serializable {
	private static final long serialVersionUID = -4473030477130184L;

	private String user_id, name, age, gender, college, city, description, dp, match_action, distance;
	private Date last_login_time;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getCollege() {
		return college;
	}

	public String getCity() {
		return city;
	}

	public String getDescription() {
		return description;
	}

	public String getDp() {
		return dp;
	}

	public String getMatch_action() {
		return match_action;
	}

	public String getDistance() {
		return distance;
	}

	public Date getLast_login_time() {
		return last_login_time;
	}
}
