/*
 * Serializable response wrapper that starts with state 0, a default no-data message, bakCode "0",
 * types 0 and null data; callers overwrite only the fields they need.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class DataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int state = 0;
	private String message = "暂无信息！NotData";
	private String data;
	private String bakCode = "0";
	private int types = 0;

	/**
	 * Sets state to 0, the value its initializer already gave, so a fresh instance begins in that
	 * state either way.
	 */
	public DataInfo() {
		this.state = 0;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBakCode() {
		return bakCode;
	}

	public void setBakCode(String bakCode) {
		this.bakCode = bakCode;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

}
