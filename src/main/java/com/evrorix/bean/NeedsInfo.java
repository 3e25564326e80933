/*
 * Holds one browsing history row: id, image, title, address, content and time, all as plain
 * accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 浏览记录（本地表 history 的一行）；adrress 的拼写与调用方一致，对应列 address。
 */
public class NeedsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 图片 */
	private String smallImgUrl;
	private String title;
	/** 地址 */
	private String adrress;
	private String content;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The bean property derived from this accessor pair is adrress, the same as the field name.
	 */
	public String getAdrress() {
		return adrress;
	}

	public void setAdrress(String adrress) {
		this.adrress = adrress;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
