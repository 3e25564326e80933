/*
 * Holds one proposal on an order: ids of the proposal, order, sender and receiver, type, state
 * code and its separate text, sender name, price, message and time.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单互动提议（服务器列表项，键与字段同名）。
 */
public class InteractiveModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int orderID;
	/** 提议类型 */
	private int typeID;
	/** 0 待处理 */
	private int state;
	/**
	 * stateName is kept beside state and is not derived from it, so the two change only through
	 * their own setters.
	 */
	private String stateName;
	/** 发起人 */
	private int sendUserID;
	private String sendUserName;
	/** 接收人 */
	private int receiveUserID;
	private float price;
	private String text;
	private String addDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getState() {
		return state;
	}

	/**
	 * 0 means pending, and a fresh instance also holds 0, so it reads as pending until a value is
	 * set.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getSendUserID() {
		return sendUserID;
	}

	/**
	 * sendUserID and receiveUserID default to 0 when not set.
	 */
	public void setSendUserID(int sendUserID) {
		this.sendUserID = sendUserID;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public int getReceiveUserID() {
		return receiveUserID;
	}

	public void setReceiveUserID(int receiveUserID) {
		this.receiveUserID = receiveUserID;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
}
