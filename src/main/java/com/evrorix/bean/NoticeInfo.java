/*
 * Holds one system notice row: id, title, time, type, publisher, group and target ids, order id,
 * content, and visibility and read flags. All of it is plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 系统通知（本地表 message 的一行）；type 对应列 types，delete 对应列 isdelete。
 */
public class NoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 标题 */
	private String title;
	/** 时间 */
	private String time;
	/** 类型 */
	private int type;
	/** 发布人标识 */
	private int addUserID;
	/** 发布人 */
	private String addUser;
	/**
	 * groupID and toID are independent ints that default to 0.
	 */
	private int groupID;
	private int toID;
	/** 相关订单 */
	private int orderID;
	/** 内容 */
	private String content;
	/** 1 可见 0 已删除 */
	private int delete;
	/** 1 未读 0 已读 */
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAddUserID() {
		return addUserID;
	}

	public void setAddUserID(int addUserID) {
		this.addUserID = addUserID;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public int getToID() {
		return toID;
	}

	public void setToID(int toID) {
		this.toID = toID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDelete() {
		return delete;
	}

	/**
	 * 1 keeps the notice visible and 0 marks it deleted, so an instance whose delete was never set
	 * reads as deleted.
	 */
	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * 1 means unread and 0 means read, so a new instance starts as read until this is set.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
