/*
 * Campus list reply: a status plus the CampusSelect entries in info, filled by field name from
 * JSON.
 */
package com.galrabex.api.dto;

import com.galrabex.bean.CampusSelect;

import java.util.List;

public class AllCampusResponse {
	private Status status;
	private List<CampusSelect> info;

    public Status getStatus() {
        return status;
    }
    public List<CampusSelect> getInfo() {
        return info;
    }
}
