/*
 * Holds one account money entry (id, description, time, signed amount) with plain accessors and no
 * logic.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 账户资金记录（服务器列表项，键与字段同名）。
 */
public class CUAmountLogInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 说明 */
	private String addFor;
	/** 时间 */
	private String addTime;
	/** 金额，负数为支出 */
	private float amount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddFor() {
		return addFor;
	}

	public void setAddFor(String addFor) {
		this.addFor = addFor;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * The sign carries the direction: -20 records 20 going out and 20 records 20 coming in, and
	 * the setter keeps whatever sign it gets.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
}
