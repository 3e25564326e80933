/*
 * Holds one logistics hub: id, name, phone and address, as plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 物流网点（服务器 hublist 列表项）。
 */
public class CUhubModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	/**
	 * The phone is kept as a String, so leading zeros and separators survive as received.
	 */
	private String companyTel;
	private String address;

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

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
