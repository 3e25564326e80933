/*
 * Mirrors one row of the local userInfo table. The sixteen fields are declared in the same order
 * as the table's sixteen columns, each with a plain getter and setter. String fields default to
 * null. flag defaults to 0, meaning not logged in. status and userType default to 0, which is none
 * of their documented codes, so an unfilled instance does not look like any real user type.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 当前登录用户（本地表 userInfo 的一行，由 DBOperation.getUserInfo 读出）。
 * phone 与 tel 是两列：界面只读 tel。
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed at 1. Changing it breaks deserialization of instances already written with this value.
	 */
	private static final long serialVersionUID = 1L;

	/** 手机号码 */
	private String phone;
	/** 密码 */
	private String pwd;
	/** 姓名 */
	private String name;
	/** 昵称 */
	private String nickname;
	/** 电话 */
	private String tel;
	/** QQ */
	private String qq;
	/** Email */
	private String email;
	/** 性别 */
	private String sex;
	/** 生日 */
	private String birthday;
	/** 注册时间 */
	private String registTime;
	/** 用户标识 */
	private String userId;
	/** 是否登陆 1 是 0 否 */
	private int flag;
	/** 状态 1 普通用户 4 服务商 */
	private int status;
	/** 用户名 */
	private String userAccount;
	/** 用户类型 1 中介用户 2 普通用户 3 服务商 4 认证中介 5 认证服务商 */
	private int userType;
	/** 支付相关标志 */
	private int paymentInter;

	/**
	 * Separate from tel. Both are stored as their own columns, so setting one never updates the
	 * other.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRegistTime() {
		return registTime;
	}

	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Kept as an int, not a boolean, so it maps directly onto the integer flag column.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getPaymentInter() {
		return paymentInter;
	}

	public void setPaymentInter(int paymentInter) {
		this.paymentInter = paymentInter;
	}
}
