/*
 * Serializable holder for an account, two password strings and the int fields remeber and flag;
 * each setter stores its argument as given, and unset fields stay null or 0.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class AccountMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	private String account;
	private String password;
	private String passwordmd5;
	private int remeber;
	private int flag;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Named getPwd while the setter is setPassword, so bean introspection sees a read-only pwd
	 * property and a write-only password property rather than one pair.
	 */
	public String getPwd() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRemeber() {
		return remeber;
	}

	public void setRemeber(int remeber) {
		this.remeber = remeber;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPasswordmd5() {
		return passwordmd5;
	}

	public void setPasswordmd5(String passwordmd5) {
		this.passwordmd5 = passwordmd5;
	}

}
