/*
 * Holds a city with its province and its list of counties, as plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 城市及其区县（PullCitys 解析）。
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** 所属省份 */
	private int provID;
	private String provName;
	private List<County> countys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProvID() {
		return provID;
	}

	public void setProvID(int provID) {
		this.provID = provID;
	}

	public String getProvName() {
		return provName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public List<County> getCountys() {
		return countys;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getCountys. A null list is kept as null.
	 */
	public void setCountys(List<County> countys) {
		this.countys = countys;
	}
}
