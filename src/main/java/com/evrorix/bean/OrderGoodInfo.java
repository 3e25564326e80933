/*
 * Plain, non-Serializable holder for one product's details: names, model number, pricing, brands,
 * size, images, business name, structure, material, date, number, bulk, adding user and class.
 * Every field, flags and ids included, is a String, so callers convert and compare values as text;
 * accessors store and return them unchanged.
 */
package com.evrorix.bean;

public class OrderGoodInfo {

	private String productName;
	private String productModelNo;
	private String pricingMethod;
	private String brandNames;
	private String productSize;
	/**
	 * imgUrl and smallImgUrl are set separately; nothing derives one from the other.
	 */
	private String imgUrl;
	private String smallImgUrl;
	/**
	 * The field starts with a capital letter, yet getBusinessName and setBusinessName still expose
	 * the bean property businessName; the setter assigns without this. because the parameter's
	 * lower-case b keeps the names apart.
	 */
	private String BusinessName;
	private String productStructure;
	private String productMeterial;
	/**
	 * Date kept as text with no parsing; its format comes from whoever fills the bean.
	 */
	private String addDate;
	private String productNumber;
	private String productBulk;
	private String addUser;
	private String userType;
	/**
	 * A String here while CUProductModel holds classID as an int, so copying between the two needs
	 * parsing or formatting.
	 */
	private String classID;
	private String classCName;
	/**
	 * isDelete and isAudit are Strings, so their getters are getIsDelete and getIsAudit and the
	 * bean properties keep the is prefix, unlike boolean isX fields.
	 */
	private String isDelete;
	private String info;
	private String isAudit;

	public String getPricingMethod() {
		return pricingMethod;
	}

	public void setPricingMethod(String pricingMethod) {
		this.pricingMethod = pricingMethod;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getClassCName() {
		return classCName;
	}

	public void setClassCName(String classCName) {
		this.classCName = classCName;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public String getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(String isAudit) {
		this.isAudit = isAudit;
	}

	public String getProductMeterial() {
		return productMeterial;
	}

	public void setProductMeterial(String productMeterial) {
		this.productMeterial = productMeterial;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public String getProductStructure() {
		return productStructure;
	}

	public void setProductStructure(String productStructure) {
		this.productStructure = productStructure;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getProductBulk() {
		return productBulk;
	}

	public void setProductBulk(String productBulk) {
		this.productBulk = productBulk;
	}

	public String getBusinessName() {
		return BusinessName;
	}

	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	public String getBrandNames() {
		return brandNames;
	}

	public void setBrandNames(String brandNames) {
		this.brandNames = brandNames;
	}

	public String getProductModelNo() {
		return productModelNo;
	}

	public void setProductModelNo(String productModelNo) {
		this.productModelNo = productModelNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
