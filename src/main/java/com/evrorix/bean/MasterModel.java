/*
 * Holds the assigned worker's details on an order: photo, phone, verification and deposit flags,
 * deposit amount and completed count.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 订单详情里接单师傅的资料（服务器列表项，键与字段同名）。
 */
public class MasterModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String headImage;
	private String tel;
	/** 1 已实名 */
	private int isRName;
	/** 1 已交保证金 */
	private int hasEarnest;
	/** 保证金 */
	private float earnestMoney;
	/** 成交单数 */
	private int countSuc;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getIsRName() {
		return isRName;
	}

	public void setIsRName(int isRName) {
		// 1 marks a verified real name, and the unset default 0 reads as not verified.
		this.isRName = isRName;
	}

	public int getHasEarnest() {
		return hasEarnest;
	}

	public void setHasEarnest(int hasEarnest) {
		// hasEarnest and earnestMoney are set apart, so the flag and the amount are never checked
		// against each other here.
		this.hasEarnest = hasEarnest;
	}

	public float getEarnestMoney() {
		return earnestMoney;
	}

	public void setEarnestMoney(float earnestMoney) {
		this.earnestMoney = earnestMoney;
	}

	public int getCountSuc() {
		return countSuc;
	}

	public void setCountSuc(int countSuc) {
		this.countSuc = countSuc;
	}
}
