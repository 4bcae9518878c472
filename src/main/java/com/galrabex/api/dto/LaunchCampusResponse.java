/*
 * Reply listing LaunchCampus entries in info together with a status, filled by field name from
 * JSON.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.LaunchCampus;

import java.util.List;

public class LaunchCampusResponse {
	private Status status;
	private List<LaunchCampus> info;

    public Status getStatus() {
        return status;
    }
    public List<LaunchCampus> getInfo() {
        return info;
    }
}
