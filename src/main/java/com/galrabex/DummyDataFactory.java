/*
 * Returns a new Campus with fixed campus and user id strings on each call.
 */
package com.galrabex;

import com.galrabex.bean.Campus;

public class DummyDataFactory {

	static public Campus getCampus(){
		Campus campus = new Campus();
		campus.setCampus_id("2");
		campus.setUser_id("6");
		return campus;
	}
	
}
