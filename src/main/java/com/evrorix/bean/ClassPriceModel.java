/*
 * Holds one price entry: ids and index, name, spec and unit text, two prices, warranty text and a
 * sort key. All of it is plain accessors.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 价格分类（本地表 classPrice 的一行）。
 */
public class ClassPriceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id, classID and parentID are three independent ints, and the class keeps no link between
	 * them.
	 */
	private int id;
	private int classID;
	private int parentID;
	private String classIndex;
	private String name;
	/** 规格 */
	private String standard;
	/** 单位 */
	private String unit;
	/**
	 * requestPrice and sendPrice are separate floats, and neither is derived from the other here.
	 */
	private float requestPrice;
	private float sendPrice;
	/** 保修 */
	private String warranty;
	/** 排序 */
	private int orderID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(String classIndex) {
		this.classIndex = classIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getRequestPrice() {
		return requestPrice;
	}

	public void setRequestPrice(float requestPrice) {
		this.requestPrice = requestPrice;
	}

	public float getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(float sendPrice) {
		this.sendPrice = sendPrice;
	}

	public String getWarranty() {
		return warranty;
	}

	public void setWarranty(String warranty) {
		this.warranty = warranty;
	}

	public int getOrderID() {
		return orderID;
	}

	/**
	 * Sort key per the field note. Equal values are kept as they are and no tie order is set here.
	 */
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
}
