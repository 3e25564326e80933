/*
 * Holds one server message: id, text, time and two int codes, as plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 服务器消息列表项（getmessagelist）。
 */
public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String message;
	private String addDate;
	/** 关联对象 */
	private int joinID;
	/** 类型 */
	private int typeID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	/**
	 * An instance that was never filled reports 0 for both joinID and typeID.
	 */
	public int getJoinID() {
		return joinID;
	}

	public void setJoinID(int joinID) {
		this.joinID = joinID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
}
