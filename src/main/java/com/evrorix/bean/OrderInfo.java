/*
 * Serializable record for one order: ids, city and street, client details and floor, product
 * names, images and logo, distance as two strings, a quote count and an isQuote flag, and type
 * codes with their display names. Fields are declared between the accessors rather than at the
 * top; Java resolves them regardless of position, so moving them changes nothing. Each setter
 * stores its argument unchecked.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityID;
	private String addDate;
	/**
	 * 与我相关的订单状态，0新订单，1可见，2无效
	 */
	private int status;
	private int classID;
	/**
	 * A separate int from status; neither setter checks values, so the codes documented for status
	 * are not enforced.
	 */
	private int state;

	private int id;
	private String productNames;
	private String productSubNames;

	/**
	 * hasTran and isQuote are Strings rather than booleans, so callers compare their text.
	 */
	private String hasTran;
	private String cityname;
	// 客户种类名称
	private String classIDName;
	// 当前用户是否已对该店面报价
	private String isQuote;

	/**
	 * The getcAddress and setcAddress spelling makes JavaBeans introspection report the property
	 * as cAddress, matching the field.
	 */
	private String cAddress;

	private String clientFloor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	public String getProductSubNames() {
		return productSubNames;
	}

	public void setProductSubNames(String productSubNames) {
		this.productSubNames = productSubNames;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getHasTran() {
		return hasTran;
	}

	public void setHasTran(String hasTran) {
		this.hasTran = hasTran;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getcAddress() {
		return cAddress;
	}

	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
	}

	public String getClientFloor() {
		return clientFloor;
	}

	public void setClientFloor(String clientFloor) {
		this.clientFloor = clientFloor;
	}

	/**
	 * Returns clientInfo, which is declared just below; field position does not affect access from
	 * methods.
	 */
	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	private String clientInfo;

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(String orderDetail) {
		this.orderDetail = orderDetail;
	}

	public String getDistanceM() {
		return distanceM;
	}

	public void setDistanceM(String distanceM) {
		this.distanceM = distanceM;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	private String orderID;
	/**
	 * distanceStr and distanceM are both Strings filled independently; nothing here converts
	 * between them or keeps them consistent.
	 */
	private String distanceStr;

	private String distanceM;
	/**
	 * 订单类型，如5：预算类
	 */
	private int orderClass;
	private String orderDetail;

	public String getShowImgs() {
		return showImgs;
	}

	public void setShowImgs(String showImgs) {
		this.showImgs = showImgs;
	}

	private String showImgs;

	public int getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	/**
	 * Capitalised field; setQuoteNum can assign it without this. because the parameter quoteNum
	 * differs in case, and the bean property is still quoteNum.
	 */
	private int QuoteNum;

	public int getQuoteNum() {
		return QuoteNum;
	}

	public void setQuoteNum(int quoteNum) {
		QuoteNum = quoteNum;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getIsQuote() {
		return isQuote;
	}

	public void setIsQuote(String isQuote) {
		this.isQuote = isQuote;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	private String street;
	private String productLogo;

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getClassIDName() {
		return classIDName;
	}

	public void setClassIDName(String classIDName) {
		this.classIDName = classIDName;
	}

	public String getOrderClassName() {
		return orderClassName;
	}

	public void setOrderClassName(String orderClassName) {
		this.orderClassName = orderClassName;
	}

	/**
	 * orderClassName sits beside orderClass and classIDName beside classID; each pair is set
	 * separately, so a name matches its code only if the caller sets both.
	 */
	private String orderClassName;
	private String cName;

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	private String searchValue;
	private String productImages;

	public String getProductImages() {
		return productImages;
	}

	public void setProductImages(String productImages) {
		this.productImages = productImages;
	}

}
