/*
 * Plain holder for one launched request and the case built from it: launcher and date, logo and
 * image links, a check number, form file, linked need id and title, an order status, and boolean
 * flags tracking upload, case generation and the two confirmations. Unlike several sibling beans
 * it does not implement Serializable; accessors pass values straight through, with booleans
 * starting false and ints 0.
 */
package com.evrorix.bean;

public class InviteInfo {

	private int id;
	private String launchUser;
	/**
	 * 发起时间
	 */
	private String addDate;
	private String caseLogo;
	private String smallImgUrl;
	private String checkNum;
	private String formFile;
	/**
	 * For boolean fields named isX the accessors drop the prefix, as in isUpImgOver and
	 * setUpImgOver, so JavaBeans tooling exposes properties upImgOver, generateCase and upOrder.
	 */
	private boolean isUpImgOver;// 图片是否已上传
	private boolean isGenerateCase;// 图片是否已生成案例
	private boolean isUpOrder;// 是否上传完订单
	private int needId;
	private String title;
	/**
	 * An int with no range check in its setter; callers decide which codes it holds.
	 */
	private int orderStatus;// 与我相关的订单状态
	/**
	 * Set independently of launchConf; nothing here enforces an order between the two
	 * confirmations.
	 */
	private boolean requestConf;// 是否被请求方确认
	private boolean launchConf;// 是否被发起方结案
	/**
	 * 案例载体
	 */
	private String caseImages;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLaunchUser() {
		return launchUser;
	}

	public void setLaunchUser(String launchUser) {
		this.launchUser = launchUser;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getCaseLogo() {
		return caseLogo;
	}

	public void setCaseLogo(String caseLogo) {
		this.caseLogo = caseLogo;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public int getNeedId() {
		return needId;
	}

	public void setNeedId(int needId) {
		this.needId = needId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isRequestConf() {
		return requestConf;
	}

	public void setRequestConf(boolean requestConf) {
		this.requestConf = requestConf;
	}

	public boolean isLaunchConf() {
		return launchConf;
	}

	public void setLaunchConf(boolean launchConf) {
		this.launchConf = launchConf;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public boolean isUpOrder() {
		return isUpOrder;
	}

	public void setUpOrder(boolean isUpOrder) {
		this.isUpOrder = isUpOrder;
	}

	public String getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}

	public String getFormFile() {
		return formFile;
	}

	public void setFormFile(String formFile) {
		this.formFile = formFile;
	}

	public String getCaseImages() {
		return caseImages;
	}

	public void setCaseImages(String caseImages) {
		this.caseImages = caseImages;
	}

	public boolean isUpImgOver() {
		return isUpImgOver;
	}

	public void setUpImgOver(boolean isUpImgOver) {
		this.isUpImgOver = isUpImgOver;
	}

	public boolean isGenerateCase() {
		return isGenerateCase;
	}

	public void setGenerateCase(boolean isGenerateCase) {
		this.isGenerateCase = isGenerateCase;
	}
}
