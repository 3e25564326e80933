/*
 * Serializable record of work and current locations and working state: addresses with their
 * coordinates, an avatar link, a work range, on-duty and order-taking codes, service type, tag,
 * summary, start and end city ids, a category, a delivery area and its type, and two boolean
 * flags. Fields and accessors are interleaved; each accessor stores or returns one field
 * unchecked.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class UserLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	private String workAddress;
	private String thisAddress;
	/**
	 * Coordinates are boxed Double, so each getter returns null until set, and unboxing that null
	 * into a double throws NullPointerException.
	 */
	private Double workLat;
	private Double workLng;
	private Double thisLat;
	private Double thisLng;
	private String gravaterUrl;
	private String workRange;

	public String getThisAddress() {
		return thisAddress;
	}

	public void setThisAddress(String thisAddress) {
		this.thisAddress = thisAddress;
	}

	public Double getThisLat() {
		return thisLat;
	}

	public void setThisLat(Double thisLat) {
		this.thisLat = thisLat;
	}

	public Double getThisLng() {
		return thisLng;
	}

	public void setThisLng(Double thisLng) {
		this.thisLng = thisLng;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public Double getWorkLat() {
		return workLat;
	}

	public void setWorkLat(Double workLat) {
		this.workLat = workLat;
	}

	public Double getWorkLng() {
		return workLng;
	}

	public void setWorkLng(Double workLng) {
		this.workLng = workLng;
	}

	public String getGravaterUrl() {
		return gravaterUrl;
	}

	public void setGravaterUrl(String gravaterUrl) {
		this.gravaterUrl = gravaterUrl;
	}

	public String getWorkRange() {
		return workRange;
	}

	public void setWorkRange(String workRange) {
		this.workRange = workRange;
	}

	/**
	 * An int with no range check; workType below is a separate int, and nothing ties the two.
	 */
	private int state;// 是否开启上班状态。

	/**
	 * Reads ishaved, declared further down; the isIshaved name makes the bean property ishaved.
	 */
	public boolean isIshaved() {
		return ishaved;
	}

	public void setIshaved(boolean ishaved) {
		this.ishaved = ishaved;
	}

	/**
	 * 城际搬家服务为0，市内搬家服务为1，市内搬家+城际搬家为2
	 */
	private String serviceType;

	/**
	 * serviceType is a String, so the 0, 1 and 2 codes in its comment are compared as text.
	 */
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 城际搬家:标签 为空是无
	 */
	private String tag;

	/**
	 * 城际搬家:标签 为空是无
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 城际搬家:标签 为空是无
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	private int workType;// "0代表开启接单状态，等待信息推送中... 1代表正在配送中"

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	/**
	 * 城际搬家:消息摘要
	 */
	private String summery;// 消息摘要

	/**
	 * 城际搬家:消息摘要
	 */
	public String getSummery() {
		return summery;
	}

	/**
	 * 城际搬家:消息摘要
	 */
	public void setSummery(String summery) {
		this.summery = summery;
	}

	/**
	 * 是否开启跟车状态
	 */
	private boolean ishaved;

	/**
	 * City ids are ints that default to 0 when never set.
	 */
	private int startCityId;
	private int endCityId;
	private String smallCate;

	/**
	 * 当前配送区域
	 */
	private String area;
	/**
	 * 1清洗,2搬家
	 */
	private int areaType;
	/**
	 * 是否是师傅的东家
	 */
	private boolean isBoss;

	/**
	 * JavaBeans tooling sees this boolean as property boss, since isBoss and setBoss drop the is
	 * prefix of the field name.
	 */
	public boolean isBoss() {
		return isBoss;
	}

	public void setBoss(boolean isBoss) {
		this.isBoss = isBoss;
	}

	public int getStartCityId() {
		return startCityId;
	}

	public void setStartCityId(int startCityId) {
		this.startCityId = startCityId;
	}

	public int getEndCityId() {
		return endCityId;
	}

	public void setEndCityId(int endCityId) {
		this.endCityId = endCityId;
	}

	public String getSmallCate() {
		return smallCate;
	}

	public void setSmallCate(String smallCate) {
		this.smallCate = smallCate;
	}

	public int getAreaType() {
		return areaType;
	}

	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
