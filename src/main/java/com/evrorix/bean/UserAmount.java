/*
 * Serializable snapshot of a user's balance, points, level, deposit, verification flags, identity
 * card data, credit and display fields. Most members are plain accessors, but getAmount derives
 * amount from userAmount, hasEarnest and earnestMoney each time it is read, so the stored amount
 * field only reflects the last call to getAmount or setAmount.
 */
package com.evrorix.bean;

import java.io.Serializable;

public class UserAmount implements Serializable {

	private static final long serialVersionUID = 1L;

	private float userAmount;
	private float useAmount;
	private float amount;// 显示用总额，该用户可用额度

	private float userIntegral;
	private float useIntegral;
	private int userLevelID;
	/**
	 * 0没有保证金，1有保证金
	 */
	private int hasEarnest;
	private float earnestMoney;// 保证金

	public float getUserAmount() {
		return userAmount;
	}

	public void setUserAmount(float userAmount) {
		this.userAmount = userAmount;
	}

	public float getUseAmount() {
		return useAmount;
	}

	public void setUseAmount(float useAmount) {
		this.useAmount = useAmount;
	}

	public float getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(float userIntegral) {
		this.userIntegral = userIntegral;
	}

	public float getUseIntegral() {
		return useIntegral;
	}

	public void setUseIntegral(float useIntegral) {
		this.useIntegral = useIntegral;
	}

	public int getUserLevelID() {
		return userLevelID;
	}

	public void setUserLevelID(int userLevelID) {
		this.userLevelID = userLevelID;
	}

	public int getHasEarnest() {
		return hasEarnest;
	}

	public void setHasEarnest(int hasEarnest) {
		this.hasEarnest = hasEarnest;
	}

	public float getEarnestMoney() {
		return earnestMoney;
	}

	public void setEarnestMoney(float earnestMoney) {
		this.earnestMoney = earnestMoney;
	}

	public int getIsTelValid() {
		return IsTelValid;
	}

	public void setIsTelValid(int isTelValid) {
		IsTelValid = isTelValid;
	}

	public int getIsEmailValid() {
		return IsEmailValid;
	}

	public void setIsEmailValid(int isEmailValid) {
		IsEmailValid = isEmailValid;
	}

	public int getIsRName() {
		return IsRName;
	}

	public void setIsRName(int isRName) {
		IsRName = isRName;
	}

	/**
	 * Capitalised fields; their setters assign without this. because each parameter differs in
	 * case, and the bean properties remain isTelValid, isEmailValid and isRName.
	 */
	private int IsTelValid;
	private int IsEmailValid;
	private int IsRName;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCardImages() {
		return cardImages;
	}

	public void setCardImages(String cardImages) {
		this.cardImages = cardImages;
	}

	private String addtime;
	private String cardID;
	private String cardImages;

	public String getUserCreditID() {
		return UserCreditID;
	}

	public void setUserCreditID(String userCreditID) {
		UserCreditID = userCreditID;
	}

	private String UserCreditID;

	public String getShowCityID() {
		return showCityID;
	}

	public void setShowCityID(String showCityID) {
		this.showCityID = showCityID;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	public String getCreditNum() {
		return creditNum;
	}

	public void setCreditNum(String creditNum) {
		this.creditNum = creditNum;
	}

	private String showCityID;
	private String showDate;
	private String creditNum;

	private float reputably;

	public float getReputably() {
		return reputably;
	}

	public void setReputably(float reputably) {
		this.reputably = reputably;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getMemberServiceStart() {
		return memberServiceStart;
	}

	public void setMemberServiceStart(int memberServiceStart) {
		this.memberServiceStart = memberServiceStart;
	}

	public String getSpreadID() {
		return spreadID;
	}

	public void setSpreadID(String spreadID) {
		this.spreadID = spreadID;
	}

	private int isRecommend;
	private int memberServiceStart;
	private String spreadID;

	/**
	 * Starts from userAmount, subtracts earnestMoney only when hasEarnest is 1 and earnestMoney is
	 * above 0, clamps the result at 0 and writes it into amount before returning it. Example:
	 * userAmount 100, hasEarnest 1, earnestMoney 30 gives 70; earnestMoney 150 gives -50, clamped
	 * to 0; with hasEarnest 0 the result is 100. useAmount plays no part.
	 */
	public float getAmount() {
		this.amount = this.getUserAmount();
		if (this.getHasEarnest() == 1
				&& this.getEarnestMoney() > 0)

			this.amount = this.amount - this.getEarnestMoney();
		// Also catches a negative userAmount when no deposit is subtracted, so the result is never
		// below 0.
		if (this.amount < 0) {
			this.amount = 0;
		}
		return this.amount;
	}

	/**
	 * The value stored here is overwritten the next time getAmount runs, but serialization writes
	 * the field as it stands, so a serialized copy carries whatever was last set or computed.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}

}
