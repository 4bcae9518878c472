/*
 * Shared accessor contract that lets notification code treat users and groups alike.
 */
package com.solnevex.peppertalk;

import java.util.List;

public interface Participant {
	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getImageUrl();

	void setImageUrl(String imageUrl);

	List<String> getMembers();

	void setMembers(List<String> members);

	String getOwner();

	void setOwner(String owner);
}
