/*
 * Serializable record of one user comment: author id and nickname, text, comment id, campus name,
 * an int flag, and the time it was created.
 */
package com.galrabex.bean;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
	private static final long serialVersionUID = -4473030477130183L;

	/**
	 * The constructor's campus_name argument is stored here as comment_campus.
	 */
	private String comment_user_id, comment_nickname, comment, comment_id,comment_campus;
	private Date add_date;
	/**
	 * Not set by the constructor, so it stays 0 until setComment_flag is called.
	 */
	private int comment_flag;
	public static final String COMMENT_TAG="COMMENT_TAG";




	/**
	 * add_date is stamped with the current time at construction, not taken from the caller; use
	 * setAdd_date to replace it with a stored time.
	 */
	public Comment(String comment_user_id, String comment_nickname,
				   String comment, String comment_id, String campus_name) {
		this.comment_user_id = comment_user_id;
		this.comment_nickname = comment_nickname;
		this.comment = comment;
		this.comment_id=comment_id;
		this.comment_campus=campus_name;
		add_date = new Date();

	}

	public String getComment_user_id() {
		return comment_user_id;
	}

	public void setComment_user_id(String comment_user_id) {
		this.comment_user_id = comment_user_id;
	}
	public String getComment_nickname() {
		return comment_nickname;
	}

	public void setComment_nickname(String comment_nickname) {
		this.comment_nickname = comment_nickname;
	}
	public Date getAdd_date() {
		return add_date;
	}

	public void setAdd_date(Date add_date) {
		this.add_date = add_date;
	}


	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getComment_flag() {
		return comment_flag;
	}

	public void setComment_flag(int comment_flag) {
		this.comment_flag = comment_flag;
	}

	public String getComment_id() {
		return comment_id;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_campus() {
		return comment_campus;
	}

	public void setComment_campus(String comment_campus) {
		this.comment_campus = comment_campus;
	}
}
