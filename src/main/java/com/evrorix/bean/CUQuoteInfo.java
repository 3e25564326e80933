/*
 * Holds one worker's quote on an order: the ids of the quote, order, worker and ordering user,
 * worker contact details, price, message and three independent state codes. All of it is plain
 * accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单的师傅报价（服务器列表项，键与字段同名）。
 */
public class CUQuoteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int orderID;
	/** 报价的师傅 */
	private int userID;
	/** 下单用户 */
	private int orderUserID;
	private String userName;
	private String userTel;
	private String headImage;
	private String addDate;
	/** 报价 */
	private float price;
	/** 留言 */
	private String text;
	/** 1 已接单 */
	private int state;
	/** 2 待确认 */
	private int status;
	/** >0 已处理 */
	private int isOver;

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

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getOrderUserID() {
		return orderUserID;
	}

	public void setOrderUserID(int orderUserID) {
		this.orderUserID = orderUserID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * The float price is stored as given, and 0 or negative values are accepted.
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * state and status are separate ints that are never tied together here, so a quote can hold
	 * state 1 and status 2 at the same time.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsOver() {
		return isOver;
	}

	/**
	 * The field note treats any positive value as handled, so 1 and 3 both count. 0, the unset
	 * value, and negatives do not.
	 */
	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
}
