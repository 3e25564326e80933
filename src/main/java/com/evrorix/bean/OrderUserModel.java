/*
 * Carries one order as flat fields with getter and setter pairs, and no field is derived from
 * another, validated or converted. Money values are floats. Dates, coordinates and distances are
 * strings. The state codes mainStatus, status and state are stored apart, so any combination is
 * accepted and keeping them consistent rests with whoever sets them.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 用户的订单（服务器对象，键与字段同名，由 JsonData 按字段名反射填充）。
 * 状态见 status：0 编辑，1 报价中，2 师傅确认，3 待付上门费，4 待服务，5 服务中，6/7 待评价，8/10 完成；
 * mainStatus：0 进行中，10 完成，其它已关闭。hasTran>0 为物流订单。
 */
public class OrderUserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The int id and the String orderID are separate fields with no link kept between them.
	 */
	private int id;
	/** 订单号 */
	private String orderID;
	private String title;
	/**
	 * addDate, overDate and promiseDate are kept as text, and nothing here parses or compares
	 * them.
	 */
	private String addDate;
	private String overDate;
	/** 预约时间 */
	private String promiseDate;
	private int mainStatus;
	private int status;
	private int state;
	private String statusArr;
	private int orderType;
	private int orderClass;
	private String orderClassName;
	private int classID;
	private String classIDName;
	private String classCName;
	private int cityID;
	/**
	 * lng and lat are strings, so distance or map use has to parse them. Empty or null values are
	 * stored as they are.
	 */
	private String lng;
	private String lat;
	private String address;
	/** 客户姓名 */
	private String cName;
	/** 客户电话 */
	private String ctel;
	/** 客户手机 */
	private String cPhone;
	/** 客户地址 */
	private String cAddress;
	/** 楼层 */
	private String clientFloor;
	private String clientInfo;
	private String otherContact;
	private String userTel;
	private String adminTel;
	private String companyTel;
	private String orderDetail;
	private String bizMemo;
	/**
	 * bizPrice, instalPrice and showUserPrice are three separate floats, and none is computed from
	 * the others here.
	 */
	private float bizPrice;
	private float instalPrice;
	private float showUserPrice;
	/** 上门费 */
	private float productCodes;
	private String productNames;
	private String productSubNames;
	private String productLogo;
	private String productImages;
	private int productCount;
	private String showImgs;
	private String attImages;
	/** >0 物流订单 */
	private int hasTran;
	/**
	 * hubID, tranOrderID and tranCount are filled only as the source provides. Nothing here makes
	 * them depend on hasTran.
	 */
	private int hubID;
	private String tranOrderID;
	private int tranCount;
	private String tranSendDate;
	private String receiptName;
	private String receiptTel;
	private String receiptCode;
	/**
	 * distanceStr and distanceM are both strings set separately, so one can be filled while the
	 * other is null.
	 */
	private String distanceStr;
	private String distanceM;
	/**
	 * masterID defaults to 0 and masterName to null until set.
	 */
	private int masterID;
	private String masterName;
	/** 报价人数 */
	private int quoteNum;
	private int commentEval;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getOverDate() {
		return overDate;
	}

	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}

	public String getPromiseDate() {
		return promiseDate;
	}

	public void setPromiseDate(String promiseDate) {
		this.promiseDate = promiseDate;
	}

	/**
	 * Per the class note, 0 is in progress, 10 is done and anything else is closed, so 3 and -1
	 * both read as closed. An unset instance gives 0.
	 */
	public int getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	/**
	 * Several codes share a stage in the class note: 6 and 7 both await review, and 8 and 10 both
	 * count as done, while 9 is not listed. An unset instance reads 0, the editing stage.
	 */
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

	public String getStatusArr() {
		return statusArr;
	}

	public void setStatusArr(String statusArr) {
		this.statusArr = statusArr;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
	}

	public String getOrderClassName() {
		return orderClassName;
	}

	public void setOrderClassName(String orderClassName) {
		this.orderClassName = orderClassName;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public String getClassIDName() {
		return classIDName;
	}

	public void setClassIDName(String classIDName) {
		this.classIDName = classIDName;
	}

	public String getClassCName() {
		return classCName;
	}

	public void setClassCName(String classCName) {
		this.classCName = classCName;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The lower-case c after get keeps the bean property name as cName. java.beans.Introspector
	 * derives cName from getcName, but would derive CName from getCName.
	 */
	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	/**
	 * getCtel follows the usual pattern because the field ctel has no capital second letter.
	 */
	public String getCtel() {
		return ctel;
	}

	public void setCtel(String ctel) {
		this.ctel = ctel;
	}

	public String getcPhone() {
		return cPhone;
	}

	public void setcPhone(String cPhone) {
		this.cPhone = cPhone;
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

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getOtherContact() {
		return otherContact;
	}

	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getAdminTel() {
		return adminTel;
	}

	public void setAdminTel(String adminTel) {
		this.adminTel = adminTel;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(String orderDetail) {
		this.orderDetail = orderDetail;
	}

	public String getBizMemo() {
		return bizMemo;
	}

	public void setBizMemo(String bizMemo) {
		this.bizMemo = bizMemo;
	}

	public float getBizPrice() {
		return bizPrice;
	}

	public void setBizPrice(float bizPrice) {
		this.bizPrice = bizPrice;
	}

	public float getInstalPrice() {
		return instalPrice;
	}

	public void setInstalPrice(float instalPrice) {
		this.instalPrice = instalPrice;
	}

	public float getShowUserPrice() {
		return showUserPrice;
	}

	public void setShowUserPrice(float showUserPrice) {
		this.showUserPrice = showUserPrice;
	}

	/**
	 * Despite the name, this holds a float amount (the visit fee per the field note), such as
	 * 30.0, not a code string.
	 */
	public float getProductCodes() {
		return productCodes;
	}

	public void setProductCodes(float productCodes) {
		this.productCodes = productCodes;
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

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getProductImages() {
		return productImages;
	}

	public void setProductImages(String productImages) {
		this.productImages = productImages;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public String getShowImgs() {
		return showImgs;
	}

	public void setShowImgs(String showImgs) {
		this.showImgs = showImgs;
	}

	public String getAttImages() {
		return attImages;
	}

	public void setAttImages(String attImages) {
		this.attImages = attImages;
	}

	/**
	 * Any value above 0 marks a logistics order, so 1 and 2 both do. 0, which is the unset value,
	 * and negatives do not.
	 */
	public int getHasTran() {
		return hasTran;
	}

	public void setHasTran(int hasTran) {
		this.hasTran = hasTran;
	}

	public int getHubID() {
		return hubID;
	}

	public void setHubID(int hubID) {
		this.hubID = hubID;
	}

	public String getTranOrderID() {
		return tranOrderID;
	}

	public void setTranOrderID(String tranOrderID) {
		this.tranOrderID = tranOrderID;
	}

	public int getTranCount() {
		return tranCount;
	}

	public void setTranCount(int tranCount) {
		this.tranCount = tranCount;
	}

	public String getTranSendDate() {
		return tranSendDate;
	}

	public void setTranSendDate(String tranSendDate) {
		this.tranSendDate = tranSendDate;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public String getReceiptTel() {
		return receiptTel;
	}

	public void setReceiptTel(String receiptTel) {
		this.receiptTel = receiptTel;
	}

	public String getReceiptCode() {
		return receiptCode;
	}

	public void setReceiptCode(String receiptCode) {
		this.receiptCode = receiptCode;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public String getDistanceM() {
		return distanceM;
	}

	public void setDistanceM(String distanceM) {
		this.distanceM = distanceM;
	}

	public int getMasterID() {
		return masterID;
	}

	public void setMasterID(int masterID) {
		this.masterID = masterID;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	/**
	 * The count is stored as received and is not computed from any list here.
	 */
	public int getQuoteNum() {
		return quoteNum;
	}

	public void setQuoteNum(int quoteNum) {
		this.quoteNum = quoteNum;
	}

	public int getCommentEval() {
		return commentEval;
	}

	public void setCommentEval(int commentEval) {
		this.commentEval = commentEval;
	}
}
