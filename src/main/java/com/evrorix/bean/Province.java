/*
 * Serializable holder for a province's id, its name and its list of City objects. The list
 * reference is stored exactly as passed to setCitys and stays null until it is set.
 */
package com.evrorix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市（PullCitys 解析）。
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private List<City> citys;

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

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
