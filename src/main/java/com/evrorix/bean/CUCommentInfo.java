/*
 * Holds one review of a worker, with reviewer details, time, text and a score code, as plain
 * accessors with no checks.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 师傅的评价（服务器列表项，键与字段同名）。
 */
public class CUCommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 头像 */
	private String head_img;
	private String nickname;
	private String username;
	private String title;
	/** 评价时间 */
	private String pj_time;
	/** 评价内容 */
	private String pj_content;
	/** 1 好评 2 中评 3 差评 */
	private int score;

	public String getHead_img() {
		return head_img;
	}

	/**
	 * The accessors keep the underscore names, so bean property names come out as head_img,
	 * pj_time and pj_content, the same as the fields.
	 */
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPj_time() {
		return pj_time;
	}

	public void setPj_time(String pj_time) {
		this.pj_time = pj_time;
	}

	public String getPj_content() {
		return pj_content;
	}

	public void setPj_content(String pj_content) {
		this.pj_content = pj_content;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Accepts any int. Only 1, 2 and 3 carry the meanings noted on the field, and a fresh instance
	 * holds 0, which matches none of them.
	 */
	public void setScore(int score) {
		this.score = score;
	}
}
