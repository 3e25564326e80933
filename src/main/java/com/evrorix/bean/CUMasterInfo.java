/*
 * Holds a worker's profile: identity, company and verification flags, rating, order count, service
 * text, location and contact strings. All of it is plain fields with getter and setter pairs and
 * no logic.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 师傅资料（服务器对象，键为下划线风格，与字段同名）。
 */
public class CUMasterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A record that was never filled reports uid 0 and null for every string.
	 */
	private int uid;
	private String username;
	private String company_name;
	/** 1 公司 */
	private int is_company;
	/** 1 已实名 */
	private int is_real;
	/** 头像 */
	private String head_img;
	/** 好评率 */
	private float score;
	/** 成交单数 */
	private int success_orders_num;
	/** 服务项目 */
	private String service;
	/** 简介 */
	private String worder_remarks;
	private String province;
	private String city;
	private String address;
	private String phone;
	private String email;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public int getIs_company() {
		return is_company;
	}

	/**
	 * Only 1 is given a meaning (company). 0, which is also what an unset instance holds, and any
	 * other value fall outside that note.
	 */
	public void setIs_company(int is_company) {
		this.is_company = is_company;
	}

	public int getIs_real() {
		return is_real;
	}

	/**
	 * 1 marks a verified real name, so the default 0 reads as not verified.
	 */
	public void setIs_real(int is_real) {
		this.is_real = is_real;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public float getScore() {
		return score;
	}

	/**
	 * Stored as received, with no range or scale enforced here.
	 */
	public void setScore(float score) {
		this.score = score;
	}

	public int getSuccess_orders_num() {
		return success_orders_num;
	}

	public void setSuccess_orders_num(int success_orders_num) {
		this.success_orders_num = success_orders_num;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getWorder_remarks() {
		return worder_remarks;
	}

	public void setWorder_remarks(String worder_remarks) {
		this.worder_remarks = worder_remarks;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * Province, city and address are kept as separate strings, and nothing here joins them.
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
