/*
 * Holds one withdrawal record as plain fields with getter and setter pairs. Nothing is validated
 * or converted, so each value is whatever the parser or caller last set.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 提现记录（服务器列表项，键与字段同名）。
 */
public class CUAmountGetInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization still reads older streams of this class as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/** 申请时间 */
	private String addDate;
	private String bankName;
	/** 流水号 */
	private String payOrderNo;
	/** 金额 */
	private float payPrice;
	/** 状态 */
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getPayOrderNo() {
		return payOrderNo;
	}

	public void setPayOrderNo(String payOrderNo) {
		this.payOrderNo = payOrderNo;
	}

	public float getPayPrice() {
		return payPrice;
	}

	/**
	 * Stores the float as given, and zero or negative amounts are accepted.
	 */
	public void setPayPrice(float payPrice) {
		this.payPrice = payPrice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
