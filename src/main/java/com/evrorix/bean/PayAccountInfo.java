/*
 * Holds one withdrawal account as plain mutable fields, with one getter and one setter per field.
 * Nothing here checks the values. accountType must be a valid index wherever it selects from a
 * type array. isDefault uses 1 for the default account, and an unset instance holds 0, which does
 * not mean default.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 提现账户（服务器对象，键与字段同名）。
 */
public class PayAccountInfo implements Serializable {

	/**
	 * Kept at 1. Changing it makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/** 账户类型，作为类型数组的下标 */
	private int accountType;
	/** 账号 */
	private String accountID;
	/** 户名 */
	private String accountName;
	private String bankName;
	/** 开户行地址 */
	private String bankAddress;
	/** 1 默认账户 */
	private int isDefault;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
