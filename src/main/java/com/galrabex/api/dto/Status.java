/*
 * The two outcome values held by each response class's status field.
 */
package com.galrabex.api.dto;

public enum Status {
	success, fail;

}
