/*
 * Holds one money entry of an order (id, text, time, signed amount) with plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单资金记录（服务器列表项，键与字段同名）。
 */
public class CUOrderAmountLogModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 说明 */
	private String text;
	/** 时间 */
	private String addDate;
	/** 金额，负数为支出 */
	private float amount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public float getAmount() {
		return amount;
	}

	/**
	 * -15.5 records an outflow of 15.5. The setter does no sign check.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
}
