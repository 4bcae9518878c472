/*
 * Serializable post model with a text body, optional image URL, source and target campus, and
 * counters. Besides plain accessors, it tracks this user's own vote on the post and keeps the net
 * vote total in step with it.
 */
package com.galrabex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class Message
 */
public class Message implements Serializable{
	private static final long serialVersionUID = -4473030479307130183L;

	public static final String MESSAGE_TAG="MESSAGE";
	private String bakar_id, user_id, nickname, bakar, image_url;
	private String campus_from, campus_to;
	private Date add_date;
	/**
	 * upvote and downvote are 0/1 flags for this user's vote, with at most one set by the voting
	 * methods; votes is the net total, and isPublic is an int.
	 */
	private int votes, comments, isPublic, flag, upvote, downvote, points;

	public Message() {
	}

	/**
	 * Sets only the ids, nickname and text and stamps add_date with now; all counters start at 0.
	 */
	public Message(String bakar_id, String user_id, String nickname, String bakar) {
		this.bakar_id = bakar_id;
		this.user_id = user_id;
		this.nickname = nickname;
		this.bakar = bakar;
		add_date = new Date();
	}

	// Modifications at client side
	public Message(String bakar_id, String user_id, int ispublic) {
		this.bakar_id = bakar_id;
		this.user_id = user_id;
		isPublic = ispublic;
		add_date = new Date();
	}

	/**
	 * Unlike the shorter constructors, add_date comes from the caller here, so a stored post keeps
	 * its own time.
	 */
	public Message(String bakar_id, String user_id, String nickname, String bakar, int votes, int comments, int flag,
	int upvote, int downvote, int points, String image_url, int isPublic,
	String campus_from, String campus_to, Date add_date) {
		this.bakar_id = bakar_id;
		this.user_id = user_id;
		this.nickname = nickname;
		this.bakar = bakar;
		this.votes = votes;
		this.comments = comments;
		this.add_date = add_date;
		this.flag = flag;
		this.upvote = upvote;
		this.downvote = downvote;
		this.points = points;
		this.image_url = image_url;
		this.isPublic = isPublic;
		this.campus_from = campus_from;
		this.campus_to = campus_to;

	}

	public String getBakar_id() {
		return bakar_id;
	}

	public void setBakar_id(String bakar_id) {
		this.bakar_id = bakar_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Date getAdd_date() {
		return add_date;
	}

	public void setAdd_date(Date add_date) {
		this.add_date = add_date;
	}

	public String getBakar() {
		return bakar;
	}

	public void setBakar(String bakar) {
		this.bakar = bakar;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	/**
	 * True only when the flag is exactly 1; any other value reads as false.
	 */
	public boolean getUpvote() {
		return (upvote == 1) ? true : false;
	}

	public void setUpvote(int upvote) {
		this.upvote = upvote;
	}

	public boolean getDownvote() {
		return (downvote == 1) ? true : false;
	}

	

	public void setDownvote(int downvote) {
		this.downvote = downvote;
	}

	/**
	 * Local count only; nothing here persists it.
	 */
	public void incrementCommentCount() {
		this.comments = this.comments + 1;
	}

	/**
	 * A repeat upvote is a no-op. Switching from a downvote adds 2 to undo the −1 and apply +1, so
	 * votes 5 with a downvote becomes 7; with no earlier vote it becomes 6.
	 */
	public void upvote() {
		if (this.upvote == 1) {
			return;
		}

		if (this.downvote == 1) {
			this.votes = this.votes + 2;
		} else {
			this.votes = this.votes + 1;
		}

		this.upvote = 1;
		this.downvote = 0;
	}

	/**
	 * Mirror of upvote: a repeat is a no-op, and switching from an upvote subtracts 2, so votes 5
	 * with an upvote becomes 3.
	 */
	public void downvote() {
		if (this.downvote == 1) {
			return;
		}

		if (this.upvote == 1) {
			this.votes = this.votes - 2;
		} else {
			this.votes = this.votes - 1;
		}

		this.downvote = 1;
		this.upvote = 0;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}


	public String getCampus_from() {
		return campus_from;
	}

	public void setCampus_from(String campus_from) {
		this.campus_from = campus_from;
	}

	public String getCampus_to() {
		return campus_to;
	}

	public void setCampus_to(String campus_to) {
		this.campus_to = campus_to;
	}

}
