/*
 * Holds one material line as a name, a whole-number count and a float unit price. No total is
 * computed here.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单用料（服务器列表项）。
 */
public class MaterialModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** 数量 */
	private int count;
	/** 单价 */
	private float price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
