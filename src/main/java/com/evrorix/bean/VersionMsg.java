/*
 * Holds the latest version the server reports. An unset instance has versionCode 0, and
 * versionName and updateLog are null, so callers should fill it before comparing.
 */
package com.evrorix.bean;

import java.io.Serializable;

/**
 * 服务器上的最新版本（getversion）。
 */
public class VersionMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String versionName;
	/** 更新说明 */
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
}
