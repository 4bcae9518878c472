/*
 * Read-only holder for one post's detail reply. It has no setters, so every value comes from
 * parsing the backend's JSON by field name.
 */
package com.galrabex.bean;

import java.util.Date;
import java.util.List;

/**
 * A bakar with its comments, as the detail reply gives it. upvote and downvote are the asking
 * user's own vote (1 = set).
 */
public class MessageDetail {
	private String user_id, nick_name, bakar, image_url, campus_from, campus_to;
	/**
	 * These counters and flags stay 0 when the reply leaves them out, so a missing upvote reads as
	 * no vote.
	 */
	private int votes, totalComments, flag, upvote, downvote, points, isPublic;
	private Date add_date;
	/**
	 * Stays null, not empty, when the reply carries no comments key, so callers should check for
	 * null before iterating.
	 */
	private List<Comment> comments;

	public List<Comment> getComments() {
		return comments;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getBakar() {
		return bakar;
	}

	public int getVotes() {
		return votes;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public int getFlag() {
		return flag;
	}

	public int getUpvote() {
		return upvote;
	}

	public int getDownvote() {
		return downvote;
	}

	public int getPoints() {
		return points;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public String getCampus_from() {
		return campus_from;
	}

	public String getCampus_to() {
		return campus_to;
	}

	public Date getAdd_date() {
		return add_date;
	}
}
