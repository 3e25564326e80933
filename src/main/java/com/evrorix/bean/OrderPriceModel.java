/*
 * Holds one fee line of an order: original and adjusted amounts, category and detail text, class
 * name and a state code.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单费用项（服务器列表项，键与字段同名）。
 */
public class OrderPriceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private float amount;
	/** 调整后的金额 */
	private float lastAmount;
	/** 费用类别 */
	private String info;
	private String detail;
	private String classCName;
	private int state;

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getLastAmount() {
		return lastAmount;
	}

	/**
	 * lastAmount is kept beside amount rather than written over it, so both the original and the
	 * adjusted value stay available.
	 */
	public void setLastAmount(float lastAmount) {
		this.lastAmount = lastAmount;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getClassCName() {
		return classCName;
	}

	public void setClassCName(String classCName) {
		this.classCName = classCName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
