/*
 * Serializable record for one product entry: int ids for the entry, its user, its class and
 * business class, two int fields canLift and wantInstall, and text for name, logo, model number,
 * pricing, size, material, structure, brands, images, date and class names. Every accessor reads
 * or writes one field directly with no validation or conversion, so ints start at 0 and strings at
 * null until something fills them.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class CUProductModel implements Serializable {

	/**
	 * Fixed serialization id; Java checks it on deserialization, so changing it makes already
	 * serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int userID;
	private int classID;
	private int businessClassID;
	/**
	 * Stored as a plain int; no setter restricts it to particular values, and the same holds for
	 * wantInstall.
	 */
	private int canLift;
	private String classNameIndex;
	private String productName;
	private String productLogo;
	private String productModelNo;
	private String pricingMethod;
	private String productNumber;
	private String productSize;
	/**
	 * A String, unlike the int id fields above, so any numeric use needs parsing by the caller;
	 * productMeterial beside it is set independently and nothing keeps the two in step.
	 */
	private String productMeterialID;
	private String productMeterial;
	private String productStructure;
	private String brandNames;
	private String productImages;
	/**
	 * Held as text with no parsing, so its format is whatever the code filling the bean supplies.
	 */
	private String addDate;
	private int wantInstall;
	private String classCName;
	private String cName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public int getBusinessClassID() {
		return businessClassID;
	}

	public void setBusinessClassID(int businessClassID) {
		this.businessClassID = businessClassID;
	}

	public String getClassNameIndex() {
		return classNameIndex;
	}

	public void setClassNameIndex(String classNameIndex) {
		this.classNameIndex = classNameIndex;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getProductModelNo() {
		return productModelNo;
	}

	public void setProductModelNo(String productModelNo) {
		this.productModelNo = productModelNo;
	}

	public String getPricingMethod() {
		return pricingMethod;
	}

	public void setPricingMethod(String pricingMethod) {
		this.pricingMethod = pricingMethod;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	public String getProductMeterialID() {
		return productMeterialID;
	}

	public void setProductMeterialID(String productMeterialID) {
		this.productMeterialID = productMeterialID;
	}

	public String getProductMeterial() {
		return productMeterial;
	}

	public void setProductMeterial(String productMeterial) {
		this.productMeterial = productMeterial;
	}

	public String getProductStructure() {
		return productStructure;
	}

	public void setProductStructure(String productStructure) {
		this.productStructure = productStructure;
	}

	public String getBrandNames() {
		return brandNames;
	}

	public void setBrandNames(String brandNames) {
		this.brandNames = brandNames;
	}

	public String getProductImages() {
		return productImages;
	}

	public void setProductImages(String productImages) {
		this.productImages = productImages;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public int getWantInstall() {
		return wantInstall;
	}

	public void setWantInstall(int wantInstall) {
		this.wantInstall = wantInstall;
	}

	public int getCanLift() {
		return canLift;
	}

	public void setCanLift(int canLift) {
		this.canLift = canLift;
	}

	public String getClassCName() {
		return classCName;
	}

	public void setClassCName(String classCName) {
		this.classCName = classCName;
	}

	/**
	 * The lowercase c after get makes JavaBeans introspection name this property cName, matching
	 * the field; a getter named getCName would map to CName instead.
	 */
	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

}
